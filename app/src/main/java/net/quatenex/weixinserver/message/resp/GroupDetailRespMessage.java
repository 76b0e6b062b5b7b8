/*
 * valueOf reads the fields in exactly the order getBytes writes them. Each length or count is read
 * just before the bytes it governs, so a wrong value shifts every later field. A decoded object
 * always gets a new member list, which is empty when the count is 0.
 */
package net.quatenex.weixinserver.message.resp;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

import net.quatenex.weixinserver.message.AbstractMessage;

/**
 * Command 0x1601. Answer to GroupDetailMessage: groupId and groupMemberHash as 32 bytes each, a
 * short name length and the UTF-8 name, then a short member count and 32 bytes per member id.
 */
public class GroupDetailRespMessage extends AbstractMessage {

	private String groupId;

	private String groupMemberHash;

	private String groupName;

	private List<String> memberAccountIds;

	public GroupDetailRespMessage() {
	}

	public GroupDetailRespMessage(String groupId, String groupMemberHash, String groupName, List<String> memberAccountIds) {
		this.groupId = groupId;
		this.groupMemberHash = groupMemberHash;
		this.groupName = groupName;
		this.memberAccountIds = memberAccountIds;
	}

	@Override
	public int getCommand() {
		return 0x1601;
	}

	@Override
	public byte[] getBytes() {
		// A null name or a null member list goes out as a zero length or count instead of failing.
		byte[] name = groupName == null ? new byte[0] : StringUtils.getBytes(groupName, "UTF-8");
		int count = memberAccountIds == null ? 0 : memberAccountIds.size();
		// Exact size of the body: a 6-byte UTF-8 name and 3 members give 32 + 32 + 2 + 6 + 2 + 96
		// = 170 bytes. Every id, including each member id, must encode to 32 ISO-8859-1 bytes to
		// fill its slot.
		ByteBuffer buf = ByteBuffer.allocate(32 + 32 + 2 + name.length + 2 + count * 32);
		buf.put(StringUtils.getBytes(groupId, "iso8859-1"));
		buf.put(StringUtils.getBytes(groupMemberHash, "iso8859-1"));
		buf.putShort((short) name.length);
		buf.put(name);
		buf.putShort((short) count);
		for (int i = 0; i < count; i++) {
			buf.put(StringUtils.getBytes(memberAccountIds.get(i), "iso8859-1"));
		}
		buf.flip();
		byte[] bs = new byte[buf.remaining()];
		buf.get(bs);
		return bs;
	}

	@Override
	public AbstractMessage valueOf(byte[] body) {
		ByteBuffer buf = ByteBuffer.wrap(body);
		groupId = getString(buf, 32);
		groupMemberHash = getString(buf, 32);
		short nameLength = buf.getShort();
		groupName = StringUtils.newString(getBytes(buf, nameLength), "UTF-8");
		short count = buf.getShort();
		// A new list each time, so a reused object never keeps members from an earlier body.
		memberAccountIds = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			memberAccountIds.add(getString(buf, 32));
		}
		return this;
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

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public List<String> getMemberAccountIds() {
		return memberAccountIds;
	}

	public void setMemberAccountIds(List<String> memberAccountIds) {
		this.memberAccountIds = memberAccountIds;
	}
}
