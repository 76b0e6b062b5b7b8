/*
 * Serialises the body of command 0x2000 as a 4-byte handle code followed by two 32-byte account id
 * fields, 68 bytes in all, and parses it back in the same order using ISO-8859-1 text.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public class FromHandleFriendRequestMessage extends AbstractMessage {
	private int handleCode;
	private String accountId;
	private String fromAccountId;

    @Override
    public int getCommand() {
        return 0x2000;
    }

    @Override
    public byte[] getBytes() {
        // The buffer holds exactly 68 bytes, so an id that encodes to more than 32 bytes makes put
        // throw BufferOverflowException.
        ByteBuffer byteBuffer = ByteBuffer.allocate(4 + 32 + 32);
        byteBuffer.putInt(handleCode);
        byteBuffer.put(StringUtils.getBytes(accountId, "iso8859-1"));
        byteBuffer.put(StringUtils.getBytes(fromAccountId, "iso8859-1"));
        ((Buffer) byteBuffer).flip();

        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        // A body shorter than 68 bytes makes getInt or get throw BufferUnderflowException. The one
        // 32-byte array is reused for both ids.
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);
        handleCode = byteBuffer.getInt();
        byte[] bytes = new byte[32];
        byteBuffer.get(bytes);
        accountId = StringUtils.newString(bytes, "iso8859-1");
        byteBuffer.get(bytes);
        fromAccountId = StringUtils.newString(bytes, "iso8859-1");
        return this;
    }

    public int getHandleCode() {
        return handleCode;
    }

    public void setHandleCode(int handleCode) {
        this.handleCode = handleCode;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getFromAccountId() {
        return fromAccountId;
    }

    public void setFromAccountId(String fromAccountId) {
        this.fromAccountId = fromAccountId;
    }
}
