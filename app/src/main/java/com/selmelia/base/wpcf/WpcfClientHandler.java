package com.selmelia.base.wpcf;

import org.apache.mina.core.session.IoSession;

/**
 * 客户端业务回调
 */
public interface WpcfClientHandler {

    /**
     * 收到服务器推送的消息
     */
    void receivedMessage(IoSession ioSession, String fromId, String msgId, int command, byte[] bytes, byte msgVersion);

    /**
     * 收到对已发送消息（msgId相同）的响应
     */
    void messageResponsed(String fromId, String msgId, int command, byte[] bytes, byte msgVersion);

    /**
     * 同一个登录id在别处登录，被服务器踢出
     */
    void kickedOutByServer();
}
