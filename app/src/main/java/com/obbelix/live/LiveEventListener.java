package com.obbelix.live;

import android.os.Bundle;

/**
 * LiveManager 的界面消息（在主线程回调）。what 为 LiveManager.msgCodeN，
 * obj / data 的内容见 LiveManager 的说明。
 */
public interface LiveEventListener {

    void onLiveEvent(int what, Object obj, Bundle data);
}
