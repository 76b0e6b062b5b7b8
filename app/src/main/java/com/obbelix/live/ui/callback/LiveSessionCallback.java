/*
 * Lists the events that the live flow reports to its screen: a session reset, pause and resume
 * around a phone call, audio checks, network trouble, and changes to image message status.
 */
package com.obbelix.live.ui.callback;

/**
 * 直播流程（音频检测、来电、网络）通知直播界面
 */
public interface LiveSessionCallback {

    void onSessionReset();

    /**
     * 来电
     */
    void onCallWaiting();

    /**
     * 通话结束，恢复
     */
    void onPauseResume();

    void onAudioGuideRequested();

    void onAudioCheckDone();

    void onLowVolume();

    void onNetworkUnstable();

    void onImageMessageUpdate(String aid, String question, String domain, int status);
}
