/*
 * Carries one group id as a fixed 32-byte ISO-8859-1 body. getBytes encodes it and valueOf reads
 * it back into the same field.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

/**
 * Command 0x1600. Asks for a group's name and members; the body is the 32-byte groupId. Answered
 * by GroupDetailRespMessage.
 */
public class GroupDetailMessage extends AbstractMessage {

    private String groupId;

    /**
     * fromBytes creates the message through this constructor before it calls valueOf.
     */
    public GroupDetailMessage() {
    }

    public GroupDetailMessage(String groupId) {
        this.groupId = groupId;
    }

    @Override
    public int getCommand() {
        return 0x1600;
    }

    @Override
    public byte[] getBytes() {
        // The id is expected to encode to exactly 32 bytes. A longer one overflows the buffer, and
        // a shorter one gives a shorter body that valueOf rejects.
        ByteBuffer buf = ByteBuffer.allocate(32);
        buf.put(StringUtils.getBytes(groupId, "iso8859-1"));
        // The flip limits the copy to the bytes actually written.
        buf.flip();
        byte[] b = new byte[buf.remaining()];
        buf.get(b);
        return b;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buf = ByteBuffer.wrap(body);
        // Fewer than 32 bytes throws BufferUnderflowException through AbstractMessage.getBytes.
        // Any bytes after the first 32 are ignored.
        groupId = getString(buf, 32);
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
