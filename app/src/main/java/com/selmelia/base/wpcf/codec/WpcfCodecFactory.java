/*
 * Gives MINA one encoder and one decoder, built once per factory and returned for every session
 * whatever session asks, so neither may keep per-session state in its own fields.
 */
package com.selmelia.base.wpcf.codec;

import org.apache.mina.core.session.IoSession;
import org.apache.mina.filter.codec.ProtocolCodecFactory;
import org.apache.mina.filter.codec.ProtocolDecoder;
import org.apache.mina.filter.codec.ProtocolEncoder;

/**
 * 客户端和服务器共用的编解码器
 */
public class WpcfCodecFactory implements ProtocolCodecFactory {

    private final WpcfFrameEncoder encoder = new WpcfFrameEncoder();

    private final WpcfFrameDecoder decoder = new WpcfFrameDecoder();

    @Override
    public ProtocolEncoder getEncoder(IoSession session) throws Exception {
        return encoder;
    }

    @Override
    public ProtocolDecoder getDecoder(IoSession session) throws Exception {
        return decoder;
    }
}
