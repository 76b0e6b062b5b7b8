/*
 * Encodes and decodes a friend-request body: three ids of 32 bytes each, the creation time as
 * epoch milliseconds, an int length, then the verification text in UTF-8. The constructor and
 * setVerifyMessage turn the text into content bytes and record their length. getBytes writes the
 * length field and the bytes, and valueOf reads them back and decodes the text.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.Date;

public class ToRequestFriendMessage extends AbstractMessage {

    private String id;
    private String accountId;
    private String fromAccountId;
    private Date creationTime;
    private String verifyMessage;
    private byte[] content;
    private int verifyMessageLength;

    public ToRequestFriendMessage() {
    }

    /**
     * A null verifyMessage leaves content null and the length 0, so getBytes writes a zero length
     * and no text.
     */
    public ToRequestFriendMessage(String id, String accountId, String fromAccountId, Date creationTime, String verifyMessage) {
        this.id = id;
        this.accountId = accountId;
        this.fromAccountId = fromAccountId;
        this.creationTime = creationTime;
        this.verifyMessage = verifyMessage;
        if (verifyMessage != null) {
            this.content = StringUtils.getBytes(verifyMessage, "UTF-8");
        }
        if (content == null) {
            verifyMessageLength = 0;
        } else {
            verifyMessageLength = content.length;
        }
    }

    @Override
    public int getCommand() {
        return 6400;
    }

    @Override
    public byte[] getBytes() {
        // 110 covers three 32-byte ids, the 8-byte time and the 4-byte length (108 bytes), plus
        // the content; flip trims any unused space.
        ByteBuffer byteBuffer = ByteBuffer.allocate(110 + (content == null ? 0 : content.length));
        byteBuffer.put(StringUtils.getBytes(id, "iso8859-1"));
        byteBuffer.put(StringUtils.getBytes(accountId, "iso8859-1"));
        byteBuffer.put(StringUtils.getBytes(fromAccountId, "iso8859-1"));
        byteBuffer.putLong(creationTime.getTime());
        // The length comes from the field, not from content, so the two must agree for valueOf to
        // read the text back.
        byteBuffer.putInt(verifyMessageLength);
        if (content != null) {
            byteBuffer.put(content);
        }
        byteBuffer.flip();
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);
        // The same 32-byte array is refilled for each id, in the order getBytes writes them.
        byte[] bytes = new byte[32];
        byteBuffer.get(bytes);
        id = StringUtils.newString(bytes, "iso8859-1");
        byteBuffer.get(bytes);
        accountId = StringUtils.newString(bytes, "iso8859-1");
        byteBuffer.get(bytes);
        fromAccountId = StringUtils.newString(bytes, "iso8859-1");
        long time = byteBuffer.getLong();
        creationTime = new Date(time);
        verifyMessageLength = byteBuffer.getInt();
        // Rejects a declared length larger than the rest of the body before allocating the array.
        if (verifyMessageLength > byteBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        // A zero length gives an empty array, so verifyMessage is set from zero bytes rather than
        // left null.
        this.content = new byte[verifyMessageLength];
        byteBuffer.get(this.content);
        if (content != null) {
            this.verifyMessage = StringUtils.newString(content, "UTF-8");
        }
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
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

    public Date getCreationTime() {
        return creationTime;
    }

    public void setCreationTime(Date creationTime) {
        this.creationTime = creationTime;
    }

    public String getVerifyMessage() {
        return verifyMessage;
    }

    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;
        // A null argument leaves content as it was, so the length then follows whatever content
        // already holds.
        if (verifyMessage != null) {
            this.content = StringUtils.getBytes(verifyMessage, "UTF-8");
        }
        if (content == null) {
            verifyMessageLength = 0;
        } else {
            verifyMessageLength = content.length;
        }
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Does not update verifyMessageLength; getBytes writes that field as the length, so set it to
     * match.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public int getVerifyMessageLength() {
        return verifyMessageLength;
    }

    public void setVerifyMessageLength(int verifyMessageLength) {
        this.verifyMessageLength = verifyMessageLength;
    }
}
