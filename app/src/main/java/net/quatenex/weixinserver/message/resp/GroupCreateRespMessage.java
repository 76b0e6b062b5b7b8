/*
 * The success byte is always written, but the two ids are written only when groupId is set. On
 * reading, valueOf takes the ids only if at least 64 bytes follow the success byte, so a short
 * failure body parses without running past its end.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * Command 0x1501. Answer to GroupCreateMessage: a success byte (1 = success), then groupId and
 * groupMemberHash as 32 bytes each. A failed answer may stop after the success byte.
 */
public class GroupCreateRespMessage extends AbstractMessage {

	private boolean success;

	private String groupId;

	private String groupMemberHash;

	public GroupCreateRespMessage() {
	}

	public GroupCreateRespMessage(boolean success, String groupId, String groupMemberHash) {
		this.success = success;
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
	}

	@Override
	public int getCommand() {
		return 0x1501;
	}

	@Override
	public byte[] getBytes() {
		// Room for the full answer; an id that encodes to more than 32 ISO-8859-1 bytes would
		// overflow it.
		ByteBuffer buf = ByteBuffer.allocate(1 + 32 + 32);
		buf.put(success ? (byte) 1 : (byte) 0);
		if (groupId != null) {
			buf.put(StringUtils.getBytes(groupId, "iso8859-1"));
			buf.put(StringUtils.getBytes(groupMemberHash, "iso8859-1"));
		}
		// Flip and copy return only what was written: a failure with no groupId gives a 1-byte
		// body, and a full answer with two 32-byte ids gives 65 bytes.
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		success = buf.get() == 1;
		// A 1-byte failure body leaves 0 bytes here, so both ids keep their current values, which
		// are null on a fresh object.
		if (buf.remaining() >= 64) {
			groupId = getString(buf, 32);
			groupMemberHash = getString(buf, 32);
		}
		return this;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public String getGroupId() {
		return groupId;
	}

	public void setGroupId(String groupId) {
		this.groupId = groupId;
	}

	public String getGroupMemberHash() {
		return groupMemberHash;
	}

	public void setGroupMemberHash(String groupMemberHash) {
		this.groupMemberHash = groupMemberHash;
	}
}
