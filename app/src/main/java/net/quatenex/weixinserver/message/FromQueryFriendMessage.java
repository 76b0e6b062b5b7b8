/*
 * Serialises the body of command 0x2100 as two 32-byte fields, an account id followed by a friend
 * hash, 64 bytes in all, and parses them back in the same order using ISO-8859-1 text.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FromQueryFriendMessage extends AbstractMessage {
	private String accountId;
	private String friendHash;

    @Override
    public byte[] getBytes() {
        // The buffer is exactly 64 bytes, so put throws BufferOverflowException if either field
        // encodes to more than 32 bytes.
        ByteBuffer byteBuffer = ByteBuffer.allocate(32 + 32);
        byteBuffer.put(StringUtils.getBytes(accountId, "iso8859-1"));
        byteBuffer.put(StringUtils.getBytes(friendHash, "iso8859-1"));
        ((Buffer) byteBuffer).flip();

        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        // A body shorter than 64 bytes fails with BufferUnderflowException, and any bytes after
        // the first 64 are ignored.
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);
        byte[] bytes = new byte[32];
        byteBuffer.get(bytes);
        accountId = StringUtils.newString(bytes, "iso8859-1");
        byteBuffer.get(bytes);
        friendHash = StringUtils.newString(bytes, "iso8859-1");
        return this;
    }

    @Override
    public int getCommand() {
        return 0x2100;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFriendHash() {
        return friendHash;
    }

    public void setFriendHash(String friendHash) {
        this.friendHash = friendHash;
    }
}
