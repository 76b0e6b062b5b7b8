/*
 * Pulls complete frames out of MINA's accumulated input. It waits until a 4-byte length and that
 * many further bytes are buffered, reads the fields in the encoder's order, and writes one
 * WpcfFrame downstream. Returning true lets the cumulative base class call again for any further
 * frame already in the buffer.
 */
package com.selmelia.base.wpcf.codec;

import org.apache.mina.core.buffer.IoBuffer;
import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.CumulativeProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolDecoderOutput;

/**
 * 从累积的字节中按长度前缀取出完整的 {@link WpcfFrame}
 */
public class WpcfFrameDecoder extends CumulativeProtocolDecoder {

    /**
     * 单帧最大长度（不含长度前缀），超出时 prefixedDataAvailable 抛出异常，会话被关闭
     */
    public static final int MAX_FRAME_LENGTH = 16 * 1024 * 1024;

    /** 类型 + 命令 + 版本 + msgId + 两个长度 */
    private static final int MIN_FRAME_LENGTH = 1 + 4 + 1 + WpcfFrame.MSG_ID_LENGTH + 2 + 2;

    @Override
    protected boolean doDecode(IoSession session, IoBuffer in, ProtocolDecoderOutput out) throws Exception {
        if (!in.prefixedDataAvailable(4, MAX_FRAME_LENGTH)) {
            return false;
        }
        int length = in.getInt();
        int end = in.position() + length;
        // The declared length is skipped before throwing so this frame's bytes are consumed; the
        // minimum is 1+4+1+32+2+2 = 42.
        if (length < MIN_FRAME_LENGTH) {
            in.position(end);
            throw new IllegalStateException("frame too short: " + length);
        }
        WpcfFrame frame = new WpcfFrame();
        frame.setType(in.get());
        frame.setCommand(in.getInt());
        frame.setVersion(in.get());
        byte[] msgId = new byte[WpcfFrame.MSG_ID_LENGTH];
        in.get(msgId);
        frame.setMsgId(new String(msgId, WpcfFrameEncoder.ID_CHARSET));
        frame.setFromId(readString(in, end));
        frame.setContextId(readString(in, end));
        // Whatever is left before end is the body, so a frame with no body yields a zero-length
        // array.
        byte[] body = new byte[end - in.position()];
        in.get(body);
        frame.setBody(body);
        out.write(frame);
        return true;
    }

    private static String readString(IoBuffer in, int end) {
        // Read as unsigned, 0 to 65535, and checked against end before any bytes are taken, so a
        // bad length cannot consume bytes past this frame.
        int len = in.getShort() & 0xffff;
        if (in.position() + len > end) {
            throw new IllegalStateException("string exceeds frame: " + len);
        }
        if (len == 0) {
            return null;
        }
        byte[] bs = new byte[len];
        in.get(bs);
        return new String(bs, WpcfFrameEncoder.TEXT_CHARSET);
    }
}
