/*
 * Keeps process-wide SDK state: the application Context, the caller's user id and callback
 * strings, and miguUserId read from server responses. initCommon and requestUserInfo both POST
 * through the shared Volley queue. Each passes a successful key-value list to applyConfig, which
 * sends the live-control JSON to preferences, miguUserId to a field, and purchase data to
 * PayConfig. context must be assigned before these requests run; initCommon returns early without
 * it.
 */
package com.obbelix.common;

import android.content.Context;
import android.provider.Settings;

import com.android.volley.VolleyError;
import com.obbelix.common.api.ApiHelper;
import com.obbelix.common.config.PayConfig;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.http.RequestManager;
import com.obbelix.common.model.ConfigParamList;
import com.obbelix.common.prefs.PreferenceHelper;

import java.util.Map;

/**
 * SDK全局上下文与调用方参数
 */
public class AppContextHolder {

    public static Context context;

    private static String userId;
    private static String callback;
    private static String callbackIntercept;
    private static String miguUserId;

    /**
     * 用户信息请求结果
     */
    public interface UserInfoCallback {
        void onResult(boolean success);
    }

    public static Context getContext() {
        return context;
    }

    public static void setParams(String uid, String cb, String cbIntercept) {
        userId = uid;
        callback = cb;
        callbackIntercept = cbIntercept;
    }

    public static String getUserId() {
        return userId;
    }

    public static String getMiguUserId() {
        return miguUserId;
    }

    /**
     * Returns the Settings.Secure ANDROID_ID, or an empty string when no context is set or the
     * lookup yields null, so callers never receive null.
     */
    public static String getDeviceId() {
        if (context == null) {
            return "";
        }
        String id = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    /**
     * 拉取SDK配置（控制服务器列表等）
     */
    public static void initCommon() {
        // Without a context no request queue can be built, so the call is skipped silently.
        if (context == null) {
            return;
        }
        BeanRequest<ConfigParamList> request = new BeanRequest<ConfigParamList>(
                ApiHelper.getUrl("config/getParams"), ConfigParamList.class,
                new BeanRequest.Listener<ConfigParamList>() {
                    @Override
                    public void onResponse(ConfigParamList bean) {
                        if (bean != null && bean.isSuccess() && bean.getKvList() != null) {
                            applyConfig(bean.getKvList());
                        }
                    }

                    // Errors are ignored, and previously stored config stays in place.
                    @Override
                    public void onError(VolleyError error) {
                    }
                });
        RequestManager.getInstance(context).addRequest(request);
    }

    /**
     * 拉取用户信息（购买页地址、已购数量、咪咕账号）
     */
    public static void requestUserInfo(final UserInfoCallback cb) {
        BeanRequest<ConfigParamList> request = new BeanRequest<ConfigParamList>(
                ApiHelper.getUrl("account/getUserInfo"), ConfigParamList.class,
                new BeanRequest.Listener<ConfigParamList>() {
                    @Override
                    public void onResponse(ConfigParamList bean) {
                        // The callback gets true only when the response parsed, reports success
                        // and carries a kv list; network and parse errors both report false.
                        boolean ok = bean != null && bean.isSuccess() && bean.getKvList() != null;
                        if (ok) {
                            applyConfig(bean.getKvList());
                        }
                        if (cb != null) {
                            cb.onResult(ok);
                        }
                    }

                    @Override
                    public void onError(VolleyError error) {
                        if (cb != null) {
                            cb.onResult(false);
                        }
                    }
                });
        RequestManager.getInstance(context).addRequest(request);
    }

    /**
     * Only keys present in the map are applied, so a missing key leaves the earlier value
     * untouched. Purchase data is written as a unit: if either URL key exists, both URLs and the
     * count are replaced, and an absent URL becomes null.
     */
    private static void applyConfig(Map<String, String> kv) {
        if (kv.containsKey("liveControl")) {
            PreferenceHelper.setLiveControlConfig(kv.get("liveControl"));
        }
        if (kv.containsKey("miguUserId")) {
            miguUserId = kv.get("miguUserId");
        }
        if (kv.containsKey("classUrl") || kv.containsKey("worksUrl")) {
            int count = 0;
            // Integer.parseInt(null) also throws NumberFormatException, so {"classUrl":"x"} with
            // no purchaseCount stores a count of 0.
            try {
                count = Integer.parseInt(kv.get("purchaseCount"));
            } catch (NumberFormatException e) {
                count = 0;
            }
            PayConfig.update(kv.get("classUrl"), kv.get("worksUrl"), count);
        }
    }
}
