/*
 * Encodes a group id and an account id as two fixed 32-byte ISO-8859-1 fields. getBytes writes
 * them in order, and valueOf reads them in the same order.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

/**
 * Command 0x2800. A member leaves a group; the body is groupId then accountId, 32 bytes each.
 */
public class GroupExitMessage extends AbstractMessage {

    private String groupId;

    private String accountId;

    /**
     * Needed by fromBytes, which creates the message this way and then fills it with valueOf.
     */
    public GroupExitMessage() {
    }

    public GroupExitMessage(String groupId, String accountId) {
        this.groupId = groupId;
        this.accountId = accountId;
    }

    @Override
    public int getCommand() {
        return 0x2800;
    }

    @Override
    public byte[] getBytes() {
        // The group id is at bytes 0–31 and the account id at 32–63. Each must encode to exactly
        // 32 bytes: a longer one overflows, and a shorter one shifts the account id and shortens
        // the body.
        ByteBuffer buf = ByteBuffer.allocate(32 + 32);
        buf.put(StringUtils.getBytes(groupId, "iso8859-1"));
        buf.put(StringUtils.getBytes(accountId, "iso8859-1"));
        // The flip sets the limit to the written length so only those bytes are copied out.
        buf.flip();
        byte[] b = new byte[buf.remaining()];
        buf.get(b);
        return b;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buf = ByteBuffer.wrap(body);
        // The read order must match getBytes: group first, then account. A body under 64 bytes
        // throws BufferUnderflowException.
        groupId = getString(buf, 32);
        accountId = getString(buf, 32);
        return this;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }
}
