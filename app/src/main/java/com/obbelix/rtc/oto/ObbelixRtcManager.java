/*
 * Builds a small JSON string of the device manufacturer, model and SDK level from
 * android.os.Build. A JSONException is only logged, so the keys put before it still appear in the
 * returned text.
 */
package com.obbelix.rtc.oto;

import android.content.Context;
import android.os.Build;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一对一语音：登录控制服务器时附带的设备信息
 */
public class ObbelixRtcManager {

    public static String getWbInfo(Context context) {
        JSONObject json = new JSONObject();
        try {
            json.put("brand", Build.MANUFACTURER);
            json.put("model", Build.MODEL);
            json.put("sdk", Build.VERSION.SDK_INT);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
