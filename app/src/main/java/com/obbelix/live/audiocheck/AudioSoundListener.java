/*
 * Reports audio-check results: periodic volume and duration values, plus status changes that carry
 * a time, a Status reason and an error code.
 */
package com.obbelix.live.audiocheck;

public interface AudioSoundListener {
    enum Status{
        STATE_ERROR,//录音状态错误
        READ_ERROR,//读取音频流数据错误
        INIT_EXCEPTION,//初始化AudioRecord错误
        RECORDING_EXCEPTION,//开始录音错误
        NO_RECORDING,//没有录音
        LOOP_EXCEPTION,//监测音频音量异常
        NO_SOUND,//没有声音
    }

    void onVolume(int volume);
    void onDuration(long time);
    void onStatusChanged(long time,Status status,int error);
}
