/*
 * Fetches live/getConfig and hands the result to one waiting listener, whichever of the reply and
 * the listener arrives first. finish stores the result and setListener stores the listener, and
 * both call deliver. deliver fires only when a listener is set and a finished result is pending,
 * then clears the listener and the done flag, so a result reaches a listener once. A failed
 * request or an unsuccessful reply is delivered as null. A result exists only after start has been
 * called; a listener registered earlier waits for it.
 */
package com.obbelix.live.ui.launcher;

import android.content.Context;

import com.android.volley.VolleyError;
import com.obbelix.common.api.ApiHelper;
import com.obbelix.common.http.BeanRequest;
import com.obbelix.common.http.RequestManager;
import com.obbelix.live.model.LiveConfigBean;

/**
 * 进入答疑前拉取答疑配置（是否开放、余额、首单），结果交给等待中的页面
 */
public class LiveLauncher {

    public interface Listener {
        /**
         * 请求失败时 bean 为 null
         */
        void onConfig(LiveConfigBean bean);
    }

    /**
     * The single process-wide instance; it keeps only the application context, so this long-lived
     * reference does not hold on to an activity.
     */
    private static LiveLauncher instance;

    private final Context context;
    private Listener listener;
    private boolean loading = false;
    /**
     * True from finish until a listener takes the result, which keeps the result available for a
     * listener that registers later.
     */
    private boolean done = false;
    private LiveConfigBean config;

    private LiveLauncher(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized LiveLauncher getInstance(Context context) {
        if (instance == null) {
            instance = new LiveLauncher(context);
        }
        return instance;
    }

    /**
     * Discards any result that has not been taken, so a listener set while the request runs waits
     * for the new result.
     */
    public void start() {
        loading = true;
        done = false;
        config = null;
        BeanRequest<LiveConfigBean> request = new BeanRequest<LiveConfigBean>(
                ApiHelper.getUrl("live/getConfig"), LiveConfigBean.class,
                new BeanRequest.Listener<LiveConfigBean>() {
                    @Override
                    public void onResponse(LiveConfigBean bean) {
                        // Only a bean with code 0 is passed through; an unsuccessful reply reaches
                        // the listener as null, just like a network error.
                        finish(bean != null && bean.isSuccess() ? bean : null);
                    }

                    @Override
                    public void onError(VolleyError error) {
                        finish(null);
                    }
                });
        RequestManager.getInstance(context).addRequest(request);
    }

    private void finish(LiveConfigBean bean) {
        loading = false;
        done = true;
        config = bean;
        deliver();
    }

    /**
     * 已有结果时立即回调，否则等请求完成
     */
    public void setListener(Listener l) {
        listener = l;
        deliver();
    }

    private void deliver() {
        Listener l = listener;
        if (l != null && done && !loading) {
            // The listener and done are cleared before the callback, so a listener that calls
            // setListener again inside onConfig waits for the next request instead of receiving
            // this result twice.
            listener = null;
            done = false;
            l.onConfig(config);
        }
    }
}
