/*
 * Holds only the Listener interface, through which a voice channel reports login, room entry,
 * connection, errors and changes in network quality.
 */
package com.obbelix.live;

/**
 * 语音通道与网络状态的事件
 */
public class NetworkMonitor {

    public interface Listener {

        /**
         * Network quality changes: poor, or recovered.
         */
        enum Event {
            NETWORK_POOR,
            NETWORK_RECOVERED
        }

        /**
         * 登录语音服务器结果，retCode 为 1 表示成功
         */
        void onCallResult(int retCode, String statusCodeDes);

        /**
         * 呼叫进入房间结果，retCode 为 1 表示成功
         */
        void onCallEnter(int retCode, String statusCode);

        void onAudioConnected();

        /**
         * 1001-1003 通话异常，1004 网络断开
         */
        void onAudioError(int retCode, String statusCode);

        void onEvent(Event event);
    }
}
