/*
 * getBytes and valueOf mirror each other: one fills an exactly sized buffer with the byte count
 * and then the encoded text, and the other reads the count first and uses it to take that many
 * bytes, storing the decoded text on this object and returning it.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

/**
 * Command 0x1300. A notice the client shows as a system notification; the body is an int length
 * and the UTF-8 text.
 */
public class ToClientNotifyMsgMessage extends AbstractMessage {

    private String content;

    public ToClientNotifyMsgMessage() {
    }

    public ToClientNotifyMsgMessage(String content) {
        this.content = content;
    }

    @Override
    public int getCommand() {
        return 0x1300;
    }

    @Override
    public byte[] getBytes() {
        // A null content goes out as a zero count with no text, so the body is just four bytes.
        byte[] bs = content == null ? new byte[0] : StringUtils.getBytes(content, "UTF-8");
        ByteBuffer buf = ByteBuffer.allocate(4 + bs.length);
        buf.putInt(bs.length);
        buf.put(bs);
        // The buffer was sized exactly and filled completely, so the whole backing array is the
        // body; for "hi" that is 4 + 2 = 6 bytes.
        return buf.array();
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buf = ByteBuffer.wrap(body);
        int length = buf.getInt();
        content = StringUtils.newString(getBytes(buf, length), "UTF-8");
        return this;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
