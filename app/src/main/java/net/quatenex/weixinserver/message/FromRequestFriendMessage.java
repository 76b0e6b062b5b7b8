/*
 * Carries a friend request, command 0x1800, whose body is a 32-byte target account id, a 32-byte
 * sender account id, a 4-byte length, and that many bytes of UTF-8 verification text. The
 * constructor and setVerifyMessage keep verifyMessage, content and contentLength consistent with
 * each other. getBytes sizes its buffer from contentLength, while setContent leaves contentLength
 * unchanged.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

public class FromRequestFriendMessage extends AbstractMessage {
	private String toAccoutId;
	private String fromAccountId;
	private String verifyMessage;
    private byte[] content;
    private int contentLength;

    public FromRequestFriendMessage() {
    }

    /**
     * The text is encoded as UTF-8, so contentLength counts bytes rather than characters: "你好"
     * gives 6 bytes and a 74-byte body.
     */
    public FromRequestFriendMessage(String toAccoutId, String fromAccountId, String verifyMessage) {
        this.toAccoutId = toAccoutId;
        this.fromAccountId = fromAccountId;
        this.verifyMessage = verifyMessage;
        if (verifyMessage != null) {
            content = StringUtils.getBytes(verifyMessage, "UTF-8");
        }
        if (content == null) {
            contentLength = 0;
        } else {
            contentLength = content.length;
        }
    }

    @Override
    public int getCommand() {
        return 0x1800;
    }

    @Override
    public byte[] getBytes() {
        // The size is 32 + 32 + 4 fixed bytes plus the content. The ids are written as ISO-8859-1
        // while the verification text stays UTF-8.
        ByteBuffer byteBuffer = ByteBuffer.allocate(32 + 32 + 4 + contentLength);
        byteBuffer.put(StringUtils.getBytes(toAccoutId, "iso8859-1"));
        byteBuffer.put(StringUtils.getBytes(fromAccountId, "iso8859-1"));
        byteBuffer.putInt(contentLength);
        if (content != null) {
            byteBuffer.put(content);
        }
        ((Buffer) byteBuffer).flip();
        byte[] bytes = new byte[byteBuffer.remaining()];
        byteBuffer.get(bytes);
        return bytes;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer byteBuffer = ByteBuffer.wrap(body);
        byte[] bytes = new byte[32];
        byteBuffer.get(bytes);
        toAccoutId = StringUtils.newString(bytes, "iso8859-1");
        byteBuffer.get(bytes);
        fromAccountId = StringUtils.newString(bytes, "iso8859-1");
        contentLength = byteBuffer.getInt();
        // Checks the declared length against the bytes that remain before allocating, so a
        // negative or inflated length throws BufferUnderflowException instead of creating an
        // oversized array.
        if (contentLength < 0 || contentLength > byteBuffer.remaining()) {
            throw new BufferUnderflowException();
        }
        content = new byte[contentLength];
        byteBuffer.get(content);

        if (content != null) {
            verifyMessage = StringUtils.newString(content, "UTF-8");
        }
        return this;
	}

	public String getToAccoutId() {
		return toAccoutId;
	}

	public void setToAccoutId(String toAccoutId) {
		this.toAccoutId = toAccoutId;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

    public String getVerifyMessage() {
        return verifyMessage;
    }

    /**
     * Re-derives content and contentLength from the new text. A null text leaves content as it
     * was, and contentLength is then recomputed from that existing content.
     */
    public void setVerifyMessage(String verifyMessage) {
        this.verifyMessage = verifyMessage;

        if (verifyMessage != null) {
            content = StringUtils.getBytes(verifyMessage, "UTF-8");
        }
        if (content == null) {
            contentLength = 0;
        } else {
            contentLength = content.length;
        }
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
