/*
 * Encodes and decodes a group-creation body in this order: a flag byte, a 32-byte group id present
 * only when the flag is not 1, a two-byte member count followed by member ids read as 32 bytes
 * each, and a two-byte length followed by the UTF-8 group name. getBytes builds that layout from
 * fields set by the constructor or setters. valueOf parses it back into the same instance and
 * returns it. memberCount and groupNameLength are filled only by valueOf, while getBytes derives
 * both values from the list and the name.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.List;

public class GroupCreateMessage extends AbstractMessage{
    private boolean isNew;
    private String groupId;
    private short memberCount;
    private List<String> memberAccountIds;
    private short groupNameLength;
    private String groupName;

    public GroupCreateMessage() {

    }

    /**
     * Leaves memberCount and groupNameLength unset, and getBytes does not read them.
     */
    public GroupCreateMessage(boolean isNew, String groupId, List<String> memberAccountIds,
            String groupName) {
        this.isNew = isNew;
        this.groupId = groupId;
        this.memberAccountIds = memberAccountIds;
        this.groupName = groupName;
    }

    @Override
    public int getCommand() {
        return 5376;
    }

    @Override
    public byte[] getBytes() {
        // Capacity assumes 32 bytes per member id. The extra 150 covers the flag, the 32-byte
        // groupId and two shorts (37 bytes), and the UTF-8 name length is added on top. For
        // example, 3 members give 246 bytes plus the name length.
        byte[] bs = StringUtils.getBytes(groupName, "UTF-8");
        ByteBuffer buf = ByteBuffer.allocate(memberAccountIds.size() * 32 + 150 + bs.length);
        buf.put(isNew?(byte)1:(byte)0);
        // A new group carries no id, so valueOf skips these 32 bytes only when the flag byte is 1.
        if(!isNew){
            buf.put(StringUtils.getBytes(groupId, "iso8859-1"));
        }
        buf.putShort((short)memberAccountIds.size());
        for (String s : memberAccountIds) {
            buf.put(StringUtils.getBytes(s, "iso8859-1"));
        }
        buf.putShort((short)bs.length);
        buf.put(bs);
        // Flip and copy the remaining bytes so the result holds only what was written, not the
        // spare capacity.
        buf.flip();
        bs = new byte[buf.remaining()];
        buf.get(bs);
        return bs;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buf = ByteBuffer.wrap(body);
       // Any flag byte other than 1 is taken as an existing group, so a 32-byte id is expected
       // next.
       isNew = buf.get()==1;
       if(!isNew){
           byte[] bs = new byte[32];
           buf.get(bs);
           groupId = StringUtils.newString(bs, "iso8859-1");
       }
       memberCount = buf.getShort();
       memberAccountIds = new ArrayList<String>();
       for(int i = 0; i < memberCount; i++){
           byte[] bs = new byte[32];
           buf.get(bs);
           memberAccountIds.add(StringUtils.newString(bs, "iso8859-1"));
       }
       groupNameLength = buf.getShort();
       // If the body holds fewer bytes than the declared name length, the get below throws
       // BufferUnderflowException.
       byte[] bs = new byte[groupNameLength];
       buf.get(bs);
       groupName = StringUtils.newString(bs, "UTF-8");
       return this;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }

    public void setMemberAccountIds(List<String> memberAccountIds) {
        this.memberAccountIds = memberAccountIds;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public short getMemberCount() {
        return memberCount;
    }

    public void setMemberCount(short memberCount) {
        this.memberCount = memberCount;
    }

    public short getGroupNameLength() {
        return groupNameLength;
    }

    public void setGroupNameLength(short groupNameLength) {
        this.groupNameLength = groupNameLength;
    }

    public String getGroupId() {
        return groupId;
    }

    public List<String> getMemberAccountIds() {
        return memberAccountIds;
    }

    public String getGroupName() {
        return groupName;
    }
    
}
