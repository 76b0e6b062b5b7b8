/*
 * Mutable holder for one frame: a type byte drawn from the TYPE_ constants, an int command, a
 * version byte, a msgId, optional fromId and contextId strings and a raw body. WpcfFrameEncoder
 * writes these fields in exactly this order behind a 4-byte length, and WpcfFrameDecoder reads
 * them back in the same order. Adding or reordering a field therefore means changing both codec
 * classes together.
 */
package com.selmelia.base.wpcf.codec;

/**
 * 一个协议帧，格式见 {@link com.selmelia.base.wpcf.WpcfClient} 顶部的说明
 */
public class WpcfFrame {

    /** 客户端 → 入口服务器：询问业务服务器地址 */
    public static final byte TYPE_ENTRY = 1;
    /** 入口服务器 → 客户端：业务服务器地址 */
    public static final byte TYPE_ENTRY_RESULT = 2;
    /** 客户端 → 服务器：登录 */
    public static final byte TYPE_LOGIN = 3;
    /** 服务器 → 客户端：登录结果 */
    public static final byte TYPE_LOGIN_RESULT = 4;
    /** 心跳 */
    public static final byte TYPE_HEARTBEAT = 5;
    /** 心跳应答 */
    public static final byte TYPE_HEARTBEAT_ACK = 6;
    /** 业务消息（双向） */
    public static final byte TYPE_MESSAGE = 7;
    /** 对某条业务消息的响应（msgId与请求相同） */
    public static final byte TYPE_RESPONSE = 8;
    /** 服务器 → 客户端：同一登录id在别处登录，被踢出 */
    public static final byte TYPE_KICKOUT = 9;

    /** msgId 在帧中固定占的字节数 */
    public static final int MSG_ID_LENGTH = 32;

    private byte type;
    private int command;
    private byte version;
    /**
     * Always occupies MSG_ID_LENGTH bytes on the wire: the encoder cuts longer values and pads
     * shorter ones with zero bytes, and the decoder keeps that zero padding as chars in the
     * rebuilt string.
     */
    private String msgId;
    /**
     * fromId and contextId: null and empty strings are both sent with length 0, and the decoder
     * turns length 0 back into null.
     */
    private String fromId;
    private String contextId;
    /**
     * A null body is sent as zero bytes; after decoding the body is a possibly empty array, never
     * null.
     */
    private byte[] body;

    public WpcfFrame() {
    }

    public WpcfFrame(byte type, int command, byte version, String msgId, String fromId, String contextId, byte[] body) {
        this.type = type;
        this.command = command;
        this.version = version;
        this.msgId = msgId;
        this.fromId = fromId;
        this.contextId = contextId;
        this.body = body;
    }

    public byte getType() {
        return type;
    }

    public void setType(byte type) {
        this.type = type;
    }

    public int getCommand() {
        return command;
    }

    public void setCommand(int command) {
        this.command = command;
    }

    public byte getVersion() {
        return version;
    }

    public void setVersion(byte version) {
        this.version = version;
    }

    public String getMsgId() {
        return msgId;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getContextId() {
        return contextId;
    }

    public void setContextId(String contextId) {
        this.contextId = contextId;
    }

    public byte[] getBody() {
        return body;
    }

    public void setBody(byte[] body) {
        this.body = body;
    }
}
