/*
 * Static entry points the host app calls to open the search, live-class or purchase screens. Each
 * one first stores the application context, app id and caller parameters in shared holders, and
 * only then starts an activity. startSearch also creates the single instance and registers it on
 * the default EventBus, so that a FeedEvent posted by the feed screen reaches onEvent and opens
 * PreLiveActivity. release unregisters that instance and clears it. Because startLive and startPay
 * never register, feed events are handled only between startSearch and release.
 */
package com.obbelix.sdk;

import android.content.Context;
import android.content.Intent;

import com.obbelix.common.AppContextHolder;
import com.obbelix.common.prefs.PreferenceHelper;
import com.obbelix.live.ui.activity.PreLiveActivity;
import com.obbelix.live.ui.launcher.LiveLauncher;
import com.obbelix.payment.activity.BuyClassActivity;
import com.obbelix.search.SearchLauncher;
import com.obbelix.search.event.FeedEvent;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;

/**
 * 第三方调用SDK入口总管类，单例。
 */
public class ObbelixManager {

    /**
     * This is the only EventBus subscriber. It stays null until startSearch runs and becomes null
     * again after release.
     */
    private static ObbelixManager instance;

    /**
     * 先调用startSearch启动点答活动，然后必须调用{@link #release()}清理内存
     *
     * @param context 宿主activity上下文
     * @param uid     调用方用户ID
     */
    public static void startSearch(Context context, String uid, String appId, String callback,
                                   String callbackIntercept) {

        // This runs before the launch so the search screen finds the context, app id and
        // parameters already in place.
        prepareCommon(context, uid, appId, callback, callbackIntercept);

        SearchLauncher.launch(context);

        // The lazy creation and the isRegistered check let startSearch be called repeatedly
        // without registering the same object twice.
        if (instance == null) {
            instance = new ObbelixManager();
        }
        if (!EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().register(instance);
        }
    }


    /**
     * 启动点答上课活动
     *
     * @param context 宿主activity上下文
     * @param uid     调用方用户ID
     */
    public static void startLive(Context context, String uid, String appId, String callback,
                                 String livestatus) {
        // livestatus goes into the same slot that startSearch uses for callbackIntercept.
        prepareCommon(context, uid, appId, callback, livestatus);

        Intent intent = new Intent(context, PreLiveActivity.class);
        // src is 4 for launches from startLive, while onEvent uses 0.
        intent.putExtra("src", 4);
        context.startActivity(intent);

        LiveLauncher.getInstance(context.getApplicationContext()).start();
    }

    /**
     * 启动购买活动
     *
     * @param context 宿主activity上下文
     * @param uid     调用方用户ID
     */
    public static void startPay(Context context, String uid, String appId, String pageStatus,
                                String processStatus) {
        // Unlike prepareCommon, this skips initCommon. pageStatus and processStatus fill the two
        // slots that the other entry points use for their callback values.
        AppContextHolder.context = context.getApplicationContext();
        PreferenceHelper.setAppId(appId);
        AppContextHolder.setParams(uid, pageStatus, processStatus);

        Intent intent = new Intent(context, BuyClassActivity.class);
        intent.putExtra("activity_from", 0);
        context.startActivity(intent);
    }

    /**
     * 通过事件机制响应Feed点击，主要是启动对应Feed上课活动
     */
    @Subscribe
    public void onEvent(FeedEvent event) {
        // The event's activity is what starts the new screen, so an event without one is dropped.
        if (event != null && event.getActivity() != null) {
            // 初始化数据
            Intent intent = new Intent(event.getActivity(), PreLiveActivity.class);
            intent.putExtra("src", 0);
            intent.putExtra("fid", event.getFid());
            intent.putExtra("img_url", event.getImgUrl());

            event.getActivity().startActivity(intent);

            // This relies on the application context that prepareCommon stored during startSearch.
            LiveLauncher.getInstance(AppContextHolder.getContext()).start();
        }
    }

    private static void prepareCommon(Context context, String uid, String appId,
                                      String callback, String callbackIntercept) {
        // Storing the application context means the static holder never keeps a reference to the
        // host activity.
        AppContextHolder.context = context.getApplicationContext();
        PreferenceHelper.setAppId(appId);
        AppContextHolder.setParams(uid, callback, callbackIntercept);
        AppContextHolder.initCommon();
    }

    /**
     * 释放Manager占用的内存，主要是解绑事件
     */
    public static void release() {
        if (EventBus.getDefault().isRegistered(instance)) {
            EventBus.getDefault().unregister(instance);
        }
        // Clearing the field makes the next startSearch build and register a fresh instance.
        instance = null;
    }
}
