/*
 * Contract for a voice channel: set a NetworkMonitor.Listener, connect to a server, call by id,
 * pause, resume, destroy, and read call statistics as string pairs.
 */
package com.obbelix.live;

import java.util.HashMap;

/**
 * 答疑语音通道
 */
public interface IAudioLive {

    /**
     * 事件回到 onCallResult / onCallEnter / onAudioConnected / onAudioError
     */
    void setListener(NetworkMonitor.Listener listener);

    void connect(String loginName, String password, String address);

    void call(String callId);

    void pause();

    void resume();

    void destroy();

    /**
     * 通话统计：netQuality、tcEnableAecm 等
     */
    HashMap<String, String> getStatistics();
}
