/*
 * Serialises a WpcfFrame into one heap buffer holding a 4-byte length, then type, command,
 * version, a fixed 32-byte msgId, two length-prefixed UTF-8 strings and the raw body, the layout
 * WpcfFrameDecoder reads.
 */
package com.selmelia.base.wpcf.codec;

import java.nio.charset.Charset;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolEncoderAdapter;
import org.apache.mina.filter.codec.ProtocolEncoderOutput;

/**
 * 把 {@link WpcfFrame} 编码成带长度前缀的字节
 */
public class WpcfFrameEncoder extends ProtocolEncoderAdapter {

    /**
     * One byte per char, so a 32-char hex id fills the msgId slot exactly.
     */
    static final Charset ID_CHARSET = Charset.forName("ISO-8859-1");

    static final Charset TEXT_CHARSET = Charset.forName("UTF-8");

    @Override
    public void encode(IoSession session, Object message, ProtocolEncoderOutput out) throws Exception {
        WpcfFrame frame = (WpcfFrame) message;
        byte[] msgId = new byte[WpcfFrame.MSG_ID_LENGTH];
        if (frame.getMsgId() != null) {
            // 多余的截掉，不足的补0
            byte[] bs = frame.getMsgId().getBytes(ID_CHARSET);
            System.arraycopy(bs, 0, msgId, 0, Math.min(bs.length, msgId.length));
        }
        byte[] fromId = frame.getFromId() == null ? new byte[0] : frame.getFromId().getBytes(TEXT_CHARSET);
        byte[] contextId = frame.getContextId() == null ? new byte[0] : frame.getContextId().getBytes(TEXT_CHARSET);
        byte[] body = frame.getBody() == null ? new byte[0] : frame.getBody();

        // Excludes the 4-byte prefix; e.g. a 5-byte fromId, null contextId and 10-byte body give
        // 1+4+1+32+2+5+2+0+10 = 57, and 61 bytes are allocated.
        int length = 1 + 4 + 1 + msgId.length + 2 + fromId.length + 2 + contextId.length + body.length;
        IoBuffer buf = IoBuffer.allocate(4 + length);
        buf.putInt(length);
        buf.put(frame.getType());
        buf.putInt(frame.getCommand());
        buf.put(frame.getVersion());
        buf.put(msgId);
        buf.putShort((short) fromId.length);
        buf.put(fromId);
        buf.putShort((short) contextId.length);
        buf.put(contextId);
        buf.put(body);
        // Sets the limit to the written size and the position to 0 so the frame is sent from its
        // start.
        buf.flip();
        out.write(buf);
    }
}
