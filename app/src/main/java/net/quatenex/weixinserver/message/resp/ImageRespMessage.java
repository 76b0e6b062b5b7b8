/*
 * Writes and reads the image answer in one fixed order, with valueOf taking back the 32-byte
 * msgId, then the int length, then that many image bytes.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * Command 0x1701. Answer to ImageMessage: the 32-byte msgId of the image, an int length and the
 * image bytes. Large images arrive as SplitedMessage parts.
 */
public class ImageRespMessage extends AbstractMessage {

	private String msgId;

	private byte[] imgBytes;

	public ImageRespMessage() {
	}

	public ImageRespMessage(String msgId, byte[] imgBytes) {
		this.msgId = msgId;
		this.imgBytes = imgBytes;
	}

	@Override
	public int getCommand() {
		return 0x1701;
	}

	@Override
	public byte[] getBytes() {
		// A null image is sent as length 0 with no data, which gives a 36-byte body; a 1000-byte
		// image gives 1036 bytes.
		int length = imgBytes == null ? 0 : imgBytes.length;
		ByteBuffer buf = ByteBuffer.allocate(32 + 4 + length);
		buf.put(StringUtils.getBytes(msgId, "iso8859-1"));
		buf.putInt(length);
		if (imgBytes != null) {
			buf.put(imgBytes);
		}
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		msgId = getString(buf, 32);
		int length = buf.getInt();
		// The length read just before decides how many bytes are taken as the image.
		imgBytes = getBytes(buf, length);
		return this;
	}

	public String getMsgId() {
		return msgId;
	}

	public void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public byte[] getImgBytes() {
		return imgBytes;
	}

	public void setImgBytes(byte[] imgBytes) {
		this.imgBytes = imgBytes;
	}
}
