/*
 * Encodes and decodes an image-message body of one type byte followed by a message id read as 32
 * bytes; getBytes writes the fields in that order and valueOf parses them back into this instance.
 */
package net.quatenex.weixinserver.message;

import com.selmelia.base.wpcf.util.StringUtils;

import java.nio.ByteBuffer;

import net.quatenex.weixinserver.entity.ToType;

public class ImageMessage extends AbstractMessage {

    private ToType toType;
    private String msgId;

    public ImageMessage() {
    }

    public ImageMessage(ToType toType, String msgId) {
        this.toType = toType;
        this.msgId = msgId;
    }

    @Override
    public int getCommand() {
        return 5888;
    }

    @Override
    public byte[] getBytes() {
        // 33 is the type byte plus a 32-byte msgId; an id that encodes to more bytes makes the put
        // below throw BufferOverflowException.
        ByteBuffer buf = ByteBuffer.allocate(33);
        buf.put((byte) toType.getValue());
        buf.put(StringUtils.getBytes(msgId, "iso8859-1"));
        buf.flip();
        byte[] b = new byte[buf.remaining()];
        buf.get(b);
        return b;
    }

    @Override
    public AbstractMessage valueOf(byte[] body) {
        ByteBuffer buf = ByteBuffer.wrap(body);
        // The byte is mapped back through ToType.valueOf, mirroring getValue in getBytes.
        toType = ToType.valueOf(buf.get());
        byte[] b = new byte[32];
        buf.get(b);
        msgId = StringUtils.newString(b, "iso8859-1");
        return this;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public ToType getToType() {
        return toType;
    }

    public void setToType(ToType toType) {
        this.toType = toType;
    }

}
