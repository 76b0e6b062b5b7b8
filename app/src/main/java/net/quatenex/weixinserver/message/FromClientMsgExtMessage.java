/*
 * Encodes and decodes the body of the client-chosen-id chat message: the full constructor fills
 * the fields for sending, getBytes writes them in wire order, and valueOf reads the same order
 * back into a no-arg instance.
 */
package net.quatenex.weixinserver.message;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

/**
 * Command 0x2900. A chat message whose id is chosen by the client (homework, blessings). The body
 * is the message id and the sender id as 32 bytes each, toType int, toId as 32 bytes, msgType int,
 * contentLength int and the content, then a short format length and the format.
 */
public class FromClientMsgExtMessage extends AbstractMessage {
	private String id;
	private String fromAccountId;
	private int toType;
	private String toId;
	private int msgType;
	private int contentLength;
	private byte[] content;
	private short fileFormatLength;
	private String fileFormat;

	public FromClientMsgExtMessage() {
	}

	public FromClientMsgExtMessage(String id, String fromAccountId, ToType toType, String toId, MsgType msgType,
			byte[] content, String fileFormat) {
		this.id = id;
		this.fromAccountId = fromAccountId;
		this.toType = toType.getValue();
		this.toId = toId;
		this.msgType = msgType.getValue();
		if (content == null) {
			this.contentLength = 0;
		} else {
			this.contentLength = content.length;
		}
		this.content = content;
		this.fileFormat = StringUtils.defaultIfEmpty(fileFormat, "");
		// The length is the character count, so it equals the encoded size only when every
		// character is a single ISO-8859-1 byte.
		this.fileFormatLength = (short) this.fileFormat.length();
	}

	@Override
	public int getCommand() {
		return 0x2900;
	}

	@Override
	public byte[] getBytes() {
		// The fixed fields take 110 bytes; with a 10-byte content and format "jpg" the buffer is
		// 123 bytes. Each id must encode to exactly 32 bytes, as a longer one overflows the
		// buffer.
		ByteBuffer buf = ByteBuffer.allocate(32 + 32 + 4 + 32 + 4 + 4 + contentLength + 2 + fileFormatLength);
		buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(id, "iso8859-1"));
		buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fromAccountId, "iso8859-1"));
		buf.putInt(toType);
		buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(toId, "iso8859-1"));
		buf.putInt(msgType);
		buf.putInt(contentLength);
		if (content != null) {
			buf.put(content);
		}
		buf.putShort(fileFormatLength);
		buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fileFormat, "iso8859-1"));
		// Flip limits the copy to the bytes actually written.
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		this.id = getString(buf, 32);
		this.fromAccountId = getString(buf, 32);
		this.toType = buf.getInt();
		this.toId = getString(buf, 32);
		this.msgType = buf.getInt();
		this.contentLength = buf.getInt();
		// A negative or oversized contentLength makes getBytes throw BufferUnderflowException,
		// which fromBytes turns into a null result.
		this.content = getBytes(buf, contentLength);
		// The short is signed, so a stored length above 32767 reads back negative and getString
		// throws.
		this.fileFormatLength = buf.getShort();
		this.fileFormat = getString(buf, fileFormatLength);
		return this;
	}

	public String getId() {
		return id;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public ToType getToType() {
		// An unrecognised stored code comes back as USER.
		return ToType.valueOf(toType);
	}

	public String getToId() {
		return toId;
	}

	public MsgType getMsgType() {
		return MsgType.valueOf(msgType);
	}

	public int getContentLength() {
		return contentLength;
	}

	public byte[] getContent() {
		return content;
	}

	public String getFileFormat() {
		return fileFormat;
	}
}
