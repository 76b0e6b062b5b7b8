/*
 * Share post, command 0x2200, that carries text, any number of pictures, optional voice data, a
 * share type, two 32-byte ids and an optional reply target. getBytes measures each variable part,
 * sizes one big-endian ByteBuffer, writes the fields in a fixed order and returns only the bytes
 * written. valueOf reads that same order back and uses readBytes to bound-check each
 * length-prefixed block. Both methods overwrite the length and flag fields, so their getters
 * reflect the last encode or decode.
 */
package net.quatenex.weixinserver.message.share;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.Buffer;
import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.AbstractMessage;

public class NewClassShareMessage extends AbstractMessage {

	private String textContent;

	/**
	 * UTF-8 byte count of textContent; getBytes recomputes it and valueOf fills it.
	 */
	private int textContentLength;

	private int picNum;

	/**
	 * Picture sizes matched by index to picList; entry i is written as the length prefix of
	 * picture i.
	 */
	private List<Integer> picSizeList;

	private List<byte[]> picList;

	private byte[] voiceContent;

	/**
	 * Written and read as its own int, separate from voiceContent; getBytes also adds it to the
	 * allocation size.
	 */
	private int voiceLength;

	private int classShareType;

	private String topId;

	private String replyUserId;

	private String shareId;

	/**
	 * getBytes sets this only when voiceContent is non-null; otherwise it keeps its earlier value.
	 */
	private int voiceContentLength;

	/**
	 * Allocation size from the last getBytes call.
	 */
	int totalSize;

	/**
	 * 1 when a reply user id is present; valueOf reads the reply block only for exactly 1.
	 */
	private byte isReply;

	private int replyUserIdLength;

	public NewClassShareMessage() {
	}

	/**
	 * Sets no replyUserId, so getBytes encodes isReply as 0.
	 */
	public NewClassShareMessage(String textContent, int picNum, List<Integer> picSizeList, List<byte[]> picList, byte[] voiceContent,
			int voiceLength, int classShareType, String topId, String shareId) {
		this.textContent = textContent;
		this.picNum = picNum;
		this.picSizeList = picSizeList;
		this.picList = picList;
		this.voiceContent = voiceContent;
		this.voiceLength = voiceLength;
		this.classShareType = classShareType;
		this.topId = topId;
		this.shareId = shareId;
	}

	/**
	 * Text-only constructor: picNum stays 0 and voiceContent null, so no picture or voice bytes
	 * are written.
	 */
	public NewClassShareMessage(String textContent, int classShareType, String topId, String replyUserId, String shareId) {
		this.textContent = textContent;
		this.classShareType = classShareType;
		this.topId = topId;
		this.replyUserId = replyUserId;
		this.shareId = shareId;
	}

	@Override
	public int getCommand() {

		return 0x2200;
	}

	@Override
	public byte[] getBytes() {

		byte[] bs = null;
		try {
			byte[] textBytes = null;
			if (textContent != null) {
				textBytes = textContent.getBytes("UTF-8");
			}
			textContentLength = textBytes == null ? 0 : textBytes.length;
			if (voiceContent != null) {
				voiceContentLength = this.voiceContent.length;
			}
			// Each picture costs a 4-byte size prefix plus its declared size; picSizeList and
			// picList must hold at least picNum entries.
			int picTotal = 0;
			if (picNum > 0) {
				for (int i = 0; i < picNum; i++) {
					picTotal += 4;
					picTotal += picSizeList.get(i);
				}
			}
			byte[] replyUserIdBytes = null;
			// A non-null replyUserId sets the flag and adds a 4-byte length plus its UTF-8 bytes
			// to the size.
			if (replyUserId != null) {
				isReply = 1;
				replyUserIdBytes = StringUtils.getBytes(replyUserId, "UTF-8");
				replyUserIdLength = replyUserIdBytes.length;
				totalSize = textContentLength + 4 + 4 + picTotal + 4 + voiceLength + 4 + voiceContentLength + 4 + 32 + 12 + 32 + 1 + 4
						+ replyUserIdLength;
			} else {
				isReply = 0;
				totalSize = textContentLength + 4 + 4 + picTotal + 4 + voiceLength + 4 + voiceContentLength + 4 + 32 + 12 + 32 + 1;
			}
			// Example: 2 text bytes, no pictures or voice, voiceLength 0 and no reply give
			// 2+4+4+0+4+0+4+0+4+32+12+32+1 = 99, while only 87 bytes are written; the copy after
			// flip keeps just those 87.
			ByteBuffer buf = ByteBuffer.allocate(totalSize);
			buf.putInt(textContentLength);
			if (textContentLength > 0) {
				buf.put(textBytes);
			}
			buf.putInt(picNum);
			if (picNum > 0) {
				for (int i = 0; i < picNum; i++) {
					// The prefix comes from picSizeList but the bytes come from picList, so the
					// two must agree for valueOf to split the pictures correctly.
					buf.putInt(picSizeList.get(i));
					buf.put(picList.get(i));
				}
			}
			buf.putInt(voiceLength);
			buf.putInt(voiceContentLength);
			if (voiceContentLength > 0) {
				buf.put(voiceContent);
			}
			buf.putInt(classShareType);
			// valueOf reads topId and shareId as 32 bytes each, so each must encode to 32 bytes
			// for the fields after them to line up.
			buf.put(StringUtils.getBytes(topId, "UTF-8"));
			buf.put(StringUtils.getBytes(shareId, "UTF-8"));
			buf.put(isReply);
			if (isReply == 1) {
				buf.putInt(replyUserIdLength);
				buf.put(replyUserIdBytes);
			}
			((Buffer) buf).flip();
			bs = new byte[buf.remaining()];
			buf.get(bs);
		} catch (Exception e) {
			log.error("", e);
		}
		// Null when any step above threw; the exception is only logged.
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {

		ByteBuffer buf = ByteBuffer.wrap(body);
		// Fields are read in the order getBytes writes them. A truncated body raises
		// BufferUnderflowException, and a block with length 0 or less is skipped and leaves its
		// field as it was.
		textContentLength = buf.getInt();
		if (textContentLength > 0) {
			byte[] bs = readBytes(buf, textContentLength);
			textContent = StringUtils.newString(bs, "UTF-8");
		}
		picNum = buf.getInt();

		if (picNum > 0) {
			// Each picture needs at least its 4-byte size, so a count above remaining/4 cannot
			// fit. Rejecting it here also keeps the lists from being presized to that count; for
			// example, 20 bytes left allow at most 5.
			if (picNum > buf.remaining() / 4) {
				throw new BufferUnderflowException();
			}
			picSizeList = new ArrayList<Integer>(picNum);
			picList = new ArrayList<byte[]>(picNum);
			for (int i = 0; i < picNum; i++) {
				int picSize = buf.getInt();
				picSizeList.add(picSize);
				// A negative size passes the readBytes check and fails at new byte[] with
				// NegativeArraySizeException.
				byte[] bs = readBytes(buf, picSize);
				picList.add(bs);
			}
		}
		voiceLength = buf.getInt();
		voiceContentLength = buf.getInt();
		if (voiceContentLength > 0) {
			voiceContent = readBytes(buf, voiceContentLength);
		}

		classShareType = buf.getInt();
		// These id fields have a fixed 32-byte width and no length prefix.
		byte[] bs = new byte[32];
		buf.get(bs);
		topId = StringUtils.newString(bs, "UTF-8");

		bs = new byte[32];
		buf.get(bs);
		shareId = StringUtils.newString(bs, "UTF-8");

		isReply = buf.get();
		// Any flag other than 1 means no reply id follows.
		if (isReply == 1) {
			replyUserIdLength = buf.getInt();
			if (replyUserIdLength > 0) {
				bs = readBytes(buf, replyUserIdLength);
				replyUserId = StringUtils.newString(bs, "UTF-8");
			}
		}
		return this;
	}

	/**
	 * Compares the length with the bytes remaining before allocating, so a corrupt length raises
	 * BufferUnderflowException instead of allocating a large array.
	 */
	private static byte[] readBytes(ByteBuffer buf, int length) {
		if (length > buf.remaining()) {
			throw new BufferUnderflowException();
		}
		byte[] bs = new byte[length];
		buf.get(bs);
		return bs;
	}

	public String getTextContent() {
		return textContent;
	}

	public void setTextContent(String textContent) {
		this.textContent = textContent;
	}

	public int getTextContentLength() {
		return textContentLength;
	}

	public void setTextContentLength(int textContentLength) {
		this.textContentLength = textContentLength;
	}

	public int getPicNum() {
		return picNum;
	}

	public void setPicNum(int picNum) {
		this.picNum = picNum;
	}

	public List<Integer> getPicSizeList() {
		return picSizeList;
	}

	public void setPicSizeList(List<Integer> picSizeList) {
		this.picSizeList = picSizeList;
	}

	public List<byte[]> getPicList() {
		return picList;
	}

	public void setPicList(List<byte[]> picList) {
		this.picList = picList;
	}

	public byte[] getVoiceContent() {
		return voiceContent;
	}

	public void setVoiceContent(byte[] voiceContent) {
		this.voiceContent = voiceContent;
	}

	public int getVoiceLength() {
		return voiceLength;
	}

	public void setVoiceLength(int voiceLength) {
		this.voiceLength = voiceLength;
	}

	public int getClassShareType() {
		return classShareType;
	}

	public void setClassShareType(int classShareType) {
		this.classShareType = classShareType;
	}

	public String getTopId() {
		return topId;
	}

	public void setTopId(String topId) {
		this.topId = topId;
	}

	public String getReplyUserId() {
		return replyUserId;
	}

	public void setReplyUserId(String replyUserId) {
		this.replyUserId = replyUserId;
	}

	public int getVoiceContentLength() {
		return voiceContentLength;
	}

	public void setVoiceContentLength(int voiceContentLength) {
		this.voiceContentLength = voiceContentLength;
	}

	public byte getIsReply() {
		return isReply;
	}

	public void setIsReply(byte isReply) {
		this.isReply = isReply;
	}

	public int getReplyUserIdLength() {
		return replyUserIdLength;
	}

	public void setReplyUserIdLength(int replyUserIdLength) {
		this.replyUserIdLength = replyUserIdLength;
	}

	public String getShareId() {
		return shareId;
	}

	public void setShareId(String shareId) {
		this.shareId = shareId;
	}
}
