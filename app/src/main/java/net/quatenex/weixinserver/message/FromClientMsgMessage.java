/*
 * Encodes and decodes the body of command 0x1100 as a fixed sequence of ByteBuffer fields: target
 * type, a 32-byte target id, message type, a length-prefixed content block, a length-prefixed file
 * format that appears only for non-text messages, and an optional 32-byte sender id. getBytes
 * writes the fields in that order and valueOf reads them back in the same order, so the two must
 * change together. Enum arguments are stored as int codes, and the getters turn them back into
 * enums.
 */
package net.quatenex.weixinserver.message;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.MsgType;
import net.quatenex.weixinserver.entity.ToType;

import org.apache.commons.lang.StringUtils;

public class FromClientMsgMessage extends AbstractMessage {
	private int toType;
	private String toId;
	private int msgType;
	private int contentLength;
	private byte[] content;

	private short fileFormatLength;
	private String fileFormat;


	/** 发送消息的用户账号id */
	private String fromAccountId;

    /**
     * contentLength is derived here so that null content encodes as a zero length with no content
     * bytes. fileFormat is made non-null so that getBytes can always measure it.
     */
    public FromClientMsgMessage(String fromAccountId, ToType toType, String toId, MsgType msgType,
            byte[] content, String fileFormat) {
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
        this.fileFormatLength = (short) this.fileFormat.length();
        this.fromAccountId = fromAccountId;
    }


    /**
     * Leaves fromAccountId null, so getBytes writes no trailing sender field, and valueOf applied
     * to that output leaves the field null as well.
     */
    @Deprecated
	public FromClientMsgMessage(ToType toType, String toId, MsgType msgType, byte[] content, String fileFormat) {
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
		this.fileFormatLength = (short)this.fileFormat.length();
	}
	
	public FromClientMsgMessage() {
	}
	
	public int getCommand() {
		return 0x1100;
	}

	/**
	 * The buffer is sized for the largest layout, counting the format and sender fields even when
	 * they are skipped. The flip and the copy into bs then cut the result down to the bytes
	 * actually written.
	 */
	public byte[] getBytes() {
		// toType + toId + msgType + contentLength + content + fileFormatLength + fileFormat + fromAccountId
        ByteBuffer buf = ByteBuffer.allocate(4 + 32 + 4 + 4 + contentLength
                + (2 + fileFormatLength) + 32);

		buf.putInt(toType);
		buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(toId, "iso8859-1"));
		buf.putInt(msgType);
		buf.putInt(contentLength);
		if (content != null) {
			buf.put(content);
		}
		// Text messages carry no file format block, and valueOf applies the same test, so both
		// methods must agree on which message types count as text.
		if (msgType != MsgType.TEXT.getValue()) {
			buf.putShort((short)fileFormat.length());
			buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fileFormat, "iso8859-1"));
		}
		if (fromAccountId != null) {
            buf.put(com.selmelia.base.wpcf.util.StringUtils.getBytes(fromAccountId, "iso8859-1"));
        }
		((Buffer) buf).flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		this.toType = buf.getInt();
		this.toId = this.getString(buf, 32);
		this.msgType = buf.getInt();
		this.contentLength = buf.getInt();
		// Rejects a negative or oversized length before allocating, so a corrupt header fails with
		// BufferUnderflowException instead of reading past the end of the body.
		if (contentLength < 0 || contentLength > buf.remaining()) {
			throw new BufferUnderflowException();
		}

		this.content = this.getBytes(buf, contentLength);

		if (msgType != MsgType.TEXT.getValue()) {
			this.fileFormatLength = buf.getShort();
			this.fileFormat = this.getString(buf, fileFormatLength);

			// The sender id is optional, so it is read only when the body is longer than the fixed
			// fields. For a non-text message with 10 content bytes and a 3-character format, that
			// threshold is 4+32+4+4+10+(3+2) = 59 bytes.
			if (body.length > 4 + 32 + 4 + 4 + contentLength + (fileFormatLength + 2)) {
                this.fromAccountId = this.getString(buf, 32);
            }
		} else {
			// Applies the same test without the format block, so a text message with 10 content
			// bytes needs a body longer than 54 bytes before the sender id is read.
			if (body.length > 4 + 32 + 4 + 4 + contentLength) {
                this.fromAccountId = this.getString(buf, 32);
            }
		}
		return this;
	}

	public MsgType getMsgType() {
		return MsgType.valueOf(msgType);
	}

	public void setMsgType(int msgType) {
		this.msgType = msgType;
	}

	public int getContentLength() {
		return contentLength;
	}

	public void setContentLength(int contentLength) {
		this.contentLength = contentLength;
	}

	public byte[] getContent() {
		return content;
	}

	public void setContent(byte[] content) {
		this.content = content;
	}

	public ToType getToType() {
		return ToType.valueOf(toType);
	}

	public void setToType(int toType) {
		this.toType = toType;
	}

	public String getToId() {
		return toId;
	}

	public void setToId(String toId) {
		this.toId = toId;
	}

	public short getFileFormatLength() {
		return fileFormatLength;
	}

	public void setFileFormatLength(short fileFormatLength) {
		this.fileFormatLength = fileFormatLength;
	}

	public String getFileFormat() {
		return fileFormat;
	}

	public void setFileFormat(String fileFormat) {
		this.fileFormat = fileFormat;
	}

	public String getFromAccountId() {
		return fromAccountId;
	}

	public void setFromAccountId(String fromAccountId) {
		this.fromAccountId = fromAccountId;
	}
}
