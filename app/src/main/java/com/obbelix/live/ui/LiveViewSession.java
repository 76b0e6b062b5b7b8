/*
 * Singleton controller for the live question screen. It owns the inflated view tree, the pager's
 * image list and the order and balance fields, and it outlives each activity that attaches to it.
 * onActivityCreate reads the launch intent and the saved balance, then starts LiveFlowController's
 * three-second audio check; onAudioCheckDone either uploads the question image or calls
 * resetAndStart, which builds an OrderInfo and creates the LiveManager. LiveManager events reach
 * LiveManagerCallback, upload broadcasts reach UploadReceiver, and delayed UI work runs through
 * PopupHandler on the main looper, all calling back into the session's private methods. Exits run
 * through confirmExit and exitLive, and closeSession finishes the activity and calls
 * destroySession, after which getInstance builds a new session.
 */
package com.obbelix.live.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.obbelix.camera.CameraActivity;
import com.obbelix.camera.CameraHelper;
import com.obbelix.common.activity.BaseActivity;
import com.obbelix.common.config.UrlConfig;
import com.obbelix.common.model.UploadImageTask;
import com.obbelix.common.prefs.PreferenceHelper;
import com.obbelix.common.prefs.SettingHelper;
import com.obbelix.common.utils.ClassExtras;
import com.obbelix.common.utils.DensityUtils;
import com.obbelix.common.views.CircleFlowIndicator;
import com.obbelix.common.views.ObbelixDialog;
import com.obbelix.common.views.ObbelixTitleBarView;
import com.obbelix.live.LiveEventListener;
import com.obbelix.live.LiveLog;
import com.obbelix.live.LiveManager;
import com.obbelix.live.audiocheck.AudioChecker;
import com.obbelix.live.model.EndLiveModel;
import com.obbelix.live.model.OrderInfo;
import com.obbelix.live.reporting.LiveReporter;
import com.obbelix.live.ui.activity.LiveActivity;
import com.obbelix.live.ui.activity.LiveSTCancelActivity;
import com.obbelix.live.ui.adapter.LiveImagePagerAdapter;
import com.obbelix.live.ui.callback.LiveSessionCallback;
import com.obbelix.live.ui.model.LiveImage;
import com.obbelix.live.ui.model.LiveMessage;
import com.obbelix.live.ui.service.UploadService;
import com.obbelix.live.ui.views.LiveMessageView;
import com.obbelix.live.ui.views.ScreenDrawView;
import com.obbelix.live.ui.views.ObbelixWebViewDialog;
import com.obbelix.live.upload.UploadHelper;
import com.obbelix.sdk.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 直播界面控制对象，其中包含直播界面所用的数据以及操作行为。
 * 此类被单例化，同一时间仅能与一个Activity关联使用。
 * 
 * <br/>
 * 通过{@link #onActivityCreate(BaseActivity, Intent)}与Activity建立关联，
 * 通过{@link #onActivityDetached()}解除与Activity的关联。
 */
public class LiveViewSession implements View.OnClickListener,
        ObbelixTitleBarView.TitleBarListener, LiveMessageQueue.Listener,
        LiveSessionCallback {

    /**
     * Written under the class lock in getInstance and cleared in destroySession. Only one session
     * exists at a time.
     */
    private static volatile LiveViewSession instance = null;

    /**
     * 系统上下文
     */
    private Context context;

    int retryCount = 0;
    int scrollCount = 0;
    /**
     * popupTime is read from the popup bundle in handlePopup, and a missing key reads as 0.
     * eventCount counts event 5 callbacks for showFilterProgress and is set back to zero by
     * LiveFlowController.reset. lastPosition holds the page most recently selected in the pager.
     */
    int popupTime = 0;
    int eventCount = 0;
    int lastPosition = 0;
    int lastIndex = 0;

    // 动作面板
    private FolderPanelController folderPanel;
    // 活动上下文，在onActivityCreate中设置
    private BaseActivity activity;
    /**
     * fid and imageUrl come from the intent for sources 0 and 1, and answerId for sources 2 and 3.
     * After a feed upload succeeds, UploadReceiver overwrites fid and imageUrl before
     * resetAndStart builds the order from them.
     */
    String fid;
    String imageUrl;
    String answerId;
    // 学科
    int subjectId;

    // 上传图片bean
    UploadImageTask uploadTask;

    /**
     * Both default to ten minutes, 600000 ms and 600 s. handlePopup keeps them in step.
     */
    long maxDispenseMs = 10 * 60 * 1000;
    long maxDispenseSeconds = 10 * 60;

    // 直播订单
    OrderInfo orderInfo;

    // 图片答疑问题集合
    List<LiveImage> images = new ArrayList<LiveImage>();

    int gallerySwitchDelay = 500;

    // 余额
    private int balance = -1;
    // 剩余可答疑时长
    private int availableBalance = -1;
    // 可答疑时长类型
    private int balanceType = 0;
    // 首次答疑标志
    private boolean firstOrder = false;

    /**
     * question and domain come from the intent for sources 2 and 3. When both are set,
     * loadInitialImage shows the text page at once; otherwise it shows a placeholder and fetches
     * them.
     */
    private String question = null;

    private String domain = null;

    /**
     * 订单来源
     */
    private int sourceType;

    int subjectId1;

    /**
     * 直播订单号
     */
    String liveOrderId;
    /**
     * 在录制过程中老师绘图
     */
    ScreenDrawView drawView = null;
    /**
     * -1 means no check or connect has happened in the current cycle.
     */
    public long lastCheckTime = -1;
    /**
     * Set to the current time by tryCompleteConnect. While it is not -1, later connect attempts in
     * the same cycle are refused.
     */
    public long connectStartTime = -1;

    /**
     * Cleared by tryCompleteConnect and by restartAudioCheck.
     */
    public boolean checking = false;

    /**
     * onAudioCheckDone only uploads or starts the live while this is true. onActivityCreate sets
     * it after the first check starts.
     */
    public boolean autoStart = true;

    /**
     * Set by exitLive for a linked call under live mode 1. finishLive reads it, when the live has
     * not started, to open LiveSTCancelActivity before closing.
     */
    public boolean endOnExit = false;

    /**
     * 音量键控制的音频流
     */
    int audioStreamType = AudioManager.STREAM_MUSIC;

    /**
     * 直播视图的根视图
     */
    private View rootView;

    /**
     * The view references are looked up once, when rootView is first inflated. rootView survives
     * detach, so they stay valid for every later activity.
     */
    ObbelixTitleBarView titleBar;
    View galleryLayout;
    private ViewPager viewPager;
    private LiveImagePagerAdapter pagerAdapter;
    LiveMessageView messageView;
    TextView timeCountView;
    View bottomPanel;
    private View panelBackground;
    private View callPanel;
    private View cameraPanel;
    TextView connectionStatusView;
    private CircleFlowIndicator galleryIndicator;
    private TextView promptView;
    /**
     * Its text decides what onClick does for this button, and showErrorStatus is what sets that
     * text.
     */
    Button bottomButton;

    /**
     * 直播流程控制
     */
    LiveFlowController flowController;

    /**
     * 关闭活动时候保存图片索引
     */
    private int savedPagerIndex = 0;

    /**
     * 音频检测WebView 对话框
     */
    private ObbelixWebViewDialog webViewDialog;

    /**
     * 界面消息处理
     */
    Handler uiHandler;

    /**
     * 事件状态
     */
    public enum LiveEventState {
        /** 默认状态 */
        DEFAULT,
        /** 音频检测完毕 */
        AUDIO_CHECK_COMPLETE,
        /** 等待分配老师 */
        WAIT_FOR_TC,
        /** 开启直播连接*/
        AUDIO_CONNECT_STARTED,
        /** 连接老师失败 */
        AUDIO_CONNECT_FAILED,
        /** 路由中断处理 弹框 */
        NO_TC
    };
    /**
     * 当前事件状态
     */
    LiveEventState eventState = LiveEventState.DEFAULT;

    /**
     * startLive installs it on the LiveManager. It routes each numbered event to the session's
     * views.
     */
    LiveEventListener liveEventListener = new LiveManagerCallback(this);

    /**
     * Registered with LocalBroadcastManager on first creation and unregistered in destroySession.
     */
    private BroadcastReceiver uploadReceiver = new UploadReceiver(this);

    // 直播消息队列
    private LiveMessageQueue messageQueue;

    private ImageView arrowView, arrowBackground;

    /**
     * Private, so getInstance is the only way to obtain a session.
     */
    private LiveViewSession() {
        // The handler runs on the main looper, so posted work always reaches the UI thread,
        // whichever thread created the session.
        uiHandler = new PopupHandler(LiveViewSession.this, Looper.getMainLooper());
    }

    /**
     * Creates the session lazily. After destroySession clears instance, the next call builds a
     * session with no rootView, so onActivityCreate takes its first-creation path.
     */
    public static synchronized LiveViewSession getInstance() {
        if (instance == null) {
            instance = new LiveViewSession();
        }
        return instance;
    }

    /**
     * Returns the application context. It is null until the first onActivityCreate.
     */
    final Context getContext() {
        return context;
    }

    /**
     * Depends on context, so resources and strings can be read only after an activity has attached
     * once.
     */
    private Resources resources() {
        return context.getResources();
    }

    private String getString(int res) {
        return resources().getString(res);
    }

    final BaseActivity getActivity() {
        return activity;
    }

    /**
     * Searches rootView, which exists only after the first onActivityCreate has inflated it.
     */
    private View findView(int id) {
        return rootView.findViewById(id);
    }

    /**
     * Most callbacks check this guard, because the session can stay alive while no activity is
     * attached.
     */
    final boolean hasActivity() {
        return activity != null;
    }

    /**
     * This method, dismissDialog and showMessage do nothing while no activity is attached.
     */
    private void updateLoadingState(boolean visible) {
        if (getActivity() != null) {
            getActivity().setLoadingVisible(visible);
        }
    }

    final void dismissDialog() {
        if (getActivity() != null) {
            getActivity().hideLoading();
        }
    }

    /**
     * Returns null while detached.
     */
    final View getActivityContent() {
        return getActivity() == null ? null : getActivity().getContentRoot();
    }

    private void showMessage(String message) {
        if (getActivity() != null) {
            getActivity().showLoading(message);
        }
    }

    /**
     * The dialog is registered with the attached activity through addDialog. With no activity
     * attached, nothing is created and null is returned.
     */
    private ObbelixDialog createDialog(Activity owner, String title, String content,
            boolean promptIsVisible) {
        ObbelixDialog dialog;
        if (getActivity() == null) {
            dialog = null;
        } else {
            dialog = new ObbelixDialog(owner, title, content, promptIsVisible);
            getActivity().addDialog(dialog);
        }
        return dialog;
    }

    /**
     * 读取LiveActivity保存的余额信息
     */
    @SuppressWarnings("unchecked")
    private void restoreBalance() {
        // Only keys present in the saved map overwrite the fields, so a missing key keeps the
        // current value. Each value must have the cast type (Integer, or Boolean for
        // "is_first_order").
        Map<String, Object> cv = ClassExtras.getSavedValues(LiveActivity.class);
        Object value = cv.get("balance");
        if (value != null) {
            balance = ((Integer) value).intValue();
        }
        value = cv.get("available_balance");
        if (value != null) {
            availableBalance = ((Integer) value).intValue();
        }
        value = cv.get("balance_type");
        if (value != null) {
            balanceType = ((Integer) value).intValue();
        }
        value = cv.get("is_first_order");
        if (value != null) {
            firstOrder = ((Boolean) value).booleanValue();
        }
    }

    /**
     * Activity在调用本类其他方法前必须调用此方法，建立联系并作直播的初始化工作。
     * 
     * @param act 当前视图的Activity
     * @param intent 启动Activity的意图
     */
    public void onActivityCreate(BaseActivity act, Intent intent) {
        // Each session is tied to one activity at a time. onActivityDetached must run before
        // another activity attaches, or this throws.
        if (activity != null) {
            throw new RuntimeException(
                    "onActivityCreate: mActivity != null, not detached for last activity");
        }

        activity = act;
        // The application context is kept so that services, broadcasts and resources still work
        // while no activity is attached.
        context = activity.getApplicationContext();
        // A new LiveReporter is built for each attached activity, and LiveManagerCallback reports
        // every event through the latest one.
        reporter = new LiveReporter(activity);

        // 禁止在直播过程中锁屏
        getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // 指定音量键调节的音频流
        getActivity().setVolumeControlStream(audioStreamType);

        // A non-null rootView means the session outlived an earlier activity. The existing view
        // tree is reused, and only the adapter is rebuilt, because it must use the new activity's
        // fragment manager. The page saved on detach is then restored.
        if (rootView != null) {
            activity.setContentView(rootView);

            // 重新关联Activity后需要重建适配器
            pagerAdapter = new LiveImagePagerAdapter(getActivity().getSupportFragmentManager(),
                    images, uiHandler);
            // This replaces the null adapter that onActivityDetached left on the pager.
            viewPager.setAdapter(pagerAdapter);

            viewPager.setCurrentItem(savedPagerIndex);
        } else {
            // The upload service is started only on first creation, and destroySession stops it.
            Intent service = new Intent(getContext(), UploadService.class);
            getContext().startService(service);

            // Inflated with no parent, so the same tree can be handed to later activities through
            // setContentView.
            rootView = View.inflate(getActivity(), R.layout.activity_live, null);

            activity.setContentView(rootView);

            // 启动接受上传广播接收器
            IntentFilter intentFilter = new IntentFilter();
            // These are registered with LocalBroadcastManager, so only in-process broadcasts
            // arrive. destroySession unregisters them.
            intentFilter.addAction("com.obbelix.bangbang.broadcast.live_upload_progress");
            intentFilter.addAction("com.obbelix.bangbang.broadcast.live_upload_success");
            intentFilter.addAction("com.obbelix.bangbang.broadcast.live_upload_faile");
            intentFilter.addAction("com.obbelix.bangbang.broadcast.live_feed_upload_faile");
            intentFilter.addAction("com.obbelix.bangbang.broadcast.live_feed_upload_success");
            LocalBroadcastManager.getInstance(getContext())
                    .registerReceiver(uploadReceiver, intentFilter);
            // 初始化标题视图显示内容
            titleBar = (ObbelixTitleBarView) findView(R.id.skin_obbelix_titlebar);
            // The session receives the title bar's callbacks: backListener for back and
            // menuListener for the menu.
            titleBar.setObbelixTitleBarListener(this);

            // 初始化直播答疑界面公共元素
            galleryLayout = findView(R.id.live_gallery_layout);
            viewPager = (ViewPager) findView(R.id.live_viewpager);
            promptView = (TextView) findView(R.id.live_prompt_message);
            messageView = (LiveMessageView) findView(R.id.live_message_view);
            drawView = (ScreenDrawView) findView(R.id.live_screenView);
            galleryIndicator = (CircleFlowIndicator) findView(R.id.live_gallery_flow_indicator);
            galleryIndicator.setActiveColor(resources().getColor(R.color.theme));
            galleryIndicator.setInactiveColor(resources().getColor(R.color.white));
            connectionStatusView = (TextView) findView(R.id.live_connection_status);
            bottomButton = (Button) findView(R.id.skin_live_buttom_btn);
            bottomPanel = findView(R.id.live_buttom_panel);
            panelBackground = findView(R.id.live_panel_bg);
            callPanel = findView(R.id.live_panel_call);
            timeCountView = (TextView) findView(R.id.live_buttom_timecount);
            cameraPanel = findView(R.id.live_panel_camera);
            arrowView = (ImageView) findView(R.id.live_panel_arrow);
            arrowBackground = (ImageView) findView(R.id.live_panel_arrow_bg);

            // 直播视图控制帮助
            folderPanel = new FolderPanelController(panelBackground, cameraPanel, callPanel,
                    arrowView);

            // 直播消息队列管理
            messageQueue = new LiveMessageQueue();
            // The queue calls onMessage for each message, and onMessage moves it to the UI thread.
            messageQueue.setListener(this);

            // Opens the connect gate for the new session. The first tryCompleteConnect can pass
            // once handlePopup has set lastCheckTime.
            connectStartTime = -1;
            lastCheckTime = -1;

            // 来源判断
            sourceType = intent.getIntExtra("src", 15);
            // Sources 0 and 1 need both "fid" and "img_url". If either is missing, the session
            // closes before any live setup happens.
            if (sourceType == 0 || sourceType == 1) {
                fid = intent
                        .getStringExtra("fid");
                imageUrl = intent
                        .getStringExtra("img_url");
                if (fid == null || imageUrl == null) {
                    closeSession();
                    return;
                }
            } else if (sourceType == 2 || sourceType == 3) {
                // For sources 2 and 3 the subject defaults to -1 when absent, and question and
                // domain may be null. Only answerId is required.
                subjectId = intent
                        .getIntExtra("subject", -1);
                answerId = intent
                        .getStringExtra("answer_id");
                question = intent
                        .getStringExtra("question");
                domain = intent
                        .getStringExtra("domain");
                if (answerId == null) {
                    closeSession();
                    return;
                }

            } else if (sourceType == 4) {
                // 记录上传任务
                uploadTask = (UploadImageTask) intent
                        .getSerializableExtra("upload_bean");
            } else if (sourceType == 15) {
                // Source 15 is also the default when the intent has no "src" extra, so a launch
                // without it closes at once. Any source not named in these branches sets no source
                // fields and goes straight on to the balance check.
                closeSession();
                return;
            }

            // availableBalance starts at -1. If LiveActivity saved no "available_balance", or
            // saved zero or less, the session closes.
            restoreBalance();
            if (availableBalance <= 0) {
                LiveLog.e("mAvailableBalance = " + availableBalance);
                closeSession();
                return;
            } else {
                // 初始化图片轮播视图
                pagerAdapter = new LiveImagePagerAdapter(getActivity().getSupportFragmentManager(),
                        images, uiHandler);
                viewPager.setAdapter(pagerAdapter);

                // The page listener and the click listeners are attached only on first creation.
                // The same views are reused on reattach, so no duplicate listeners are added.
                viewPager.addOnPageChangeListener(new PageChangeListener(this));

                findView(R.id.live_panel_folder).setOnClickListener(this);
                findView(R.id.live_buttom_cancel).setOnClickListener(this);
                findView(R.id.live_buttom_camera).setOnClickListener(this);

                bottomButton.setOnClickListener(this);

                // start begins the three-second audio check. Its onDuration callback posts
                // onAudioCheckDone, which goes on to upload or start.
                flowController = new LiveFlowController(this);
                flowController.start();

                // The detecting message stays up while the audio check runs.
                messageView.showDetecting();
                autoStart = true;

            }
        }
    }

    /**
     * Detaching saves the current page and clears the adapter so fragments of the old activity are
     * released. It also removes rootView from its parent, because a view can have only one parent
     * and the next activity will set it as its content again.
     */
    public void onActivityDetached() {
        // The guide dialog belongs to the leaving activity, so it is dropped here. The next
        // showAudioGuide builds a new one.
        dismissAudioGuide();
        // 保存当前页并解除适配器
        savedPagerIndex = viewPager.getCurrentItem();
        viewPager.setAdapter(null);
        ViewParent parent = rootView.getParent();
        if (parent instanceof ViewGroup) {
            ((ViewGroup) parent).removeView(rootView);
        }
        // From here hasActivity() is false, so clicks, dialogs and queued messages are ignored
        // until the next onActivityCreate.
        activity = null;
    }

    /**
     * Does nothing while no activity is attached.
     */
    private void showAudioGuide() {
        if (hasActivity()) {
            if (webViewDialog == null) {
                // The two %s placeholders take Build.MANUFACTURER and Build.MODEL. The dialog is
                // built once and reused until dismissAudioGuide.
                String url = UrlConfig.getBaseUrl() + "h5/audioAuth.html?brand=%s&model=%s";
                String manufacturer = Build.MANUFACTURER;
                String model = Build.MODEL;
                try {
                    // If formatting throws, the exception is printed and url keeps its
                    // placeholders.
                    url = String.format(url, manufacturer, model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                LiveLog.e("AudioErrorGuideActivity url:" + url);
                // The dialog is owned by the current activity, which is why detach and
                // destroySession discard it.
                webViewDialog = new ObbelixWebViewDialog(getActivity(), null, url, false);
                // On dismiss, DialogDismissListener clears the field and reruns the audio check.
                webViewDialog.setOnDismissListener(new DialogDismissListener(this));
            }
            webViewDialog.show();
        }

    }

    private boolean isAudioGuideShowing() {
        return webViewDialog != null && webViewDialog.isShowing();
    }

    private void dismissAudioGuide() {
        if (isAudioGuideShowing()) {
            webViewDialog.finishDismiss(false);
        }
        // Cleared even when not showing, so the next showAudioGuide builds a dialog for the
        // current activity.
        webViewDialog = null;
    }

    /**
     * 隐藏底部面板
     */
    final void hideBottomPanel() {
        bottomPanel.setVisibility(View.GONE);
    }

    final void hideFolderPanel() {
        folderPanel.hide();
    }

    /**
     * Pending 103 messages are removed first, so at most one delayed message is queued. If either
     * panel is open, the call only hides them.
     */
    private void scheduleFolderDisplay(long delayMs) {
        uiHandler.removeMessages(103);
        if (callPanel.getVisibility() == View.VISIBLE
                || cameraPanel.getVisibility() == View.VISIBLE) {
            hideFolderPanel();
        } else if (LiveManager.getInstance() != null) {
            folderPanel.show();
            // Example: a folder click sends message 102 with 3,000,000 ms. The panels appear 200
            // ms after the click and message 103 hides them 3,000,000 ms (fifty minutes) later,
            // unless a click hides them first.
            uiHandler.sendEmptyMessageDelayed(103,
                    delayMs);
        }
    }

    final void tryCompleteConnect() {
        LiveManager manager = LiveManager.getInstance();

        // Connects only once per check cycle: the status must be TC_FILTER, connectStartTime must
        // still be -1, and lastCheckTime must be set (handlePopup sets it). Setting
        // connectStartTime below blocks further attempts until restartAudioCheck resets it to -1.
        if (LiveManager.LiveStatus.TC_FILTER.compareTo(manager.getStatus()) == 0
                && connectStartTime == -1 && lastCheckTime != -1) {
            checking = false;
            connectStartTime = new Date().getTime();
            long delay = 0;
            // Example: a check at t=10,000 and a connect at t=11,200 give ms=1,200 and
            // delay=1,800, so the connect step lands 3 s after the check. A gap over 3,000 ms, or
            // a negative one, gives no delay.
            long ms = connectStartTime - lastCheckTime;
            // 距上次检测不足3秒时，补足剩余时间后再连接
            if (ms >= 0 && ms <= 3000L) {
                delay = 3000L - ms;
            }

            // ConnectRunnable only sets eventState and shows the connecting message, and only if
            // an activity is attached. destroySession removes it if it is still pending.
            uiHandler.postDelayed(new ConnectRunnable(LiveViewSession.this), delay);
        }
    }

    /**
     * 发送直播相关消息
     * 
     * @param type 直播消息类型
     * @param content 消息内容
     * @param expire 消息过期时间
     */
    private void sendLiveMessage(int type, String content, long expire) {
        // Messages sent before onActivityCreate creates the queue are dropped without notice.
        if (messageQueue != null) {
            LiveMessage message = new LiveMessage(type, content);
            messageQueue.enqueue(message, expire);
        }
    }

    /**
     * 直播出现问题时显示错误状态，底部按钮显示传入的文本
     * 
     * @param message 底部按钮文本
     */
    private void showErrorStatus(String message) {
        // Switches to the error layout: the title bar shows, the gallery hides, and the bottom
        // button shows the caller's text, which onClick later matches.
        titleBar.setVisibility(View.VISIBLE);
        galleryLayout.setVisibility(View.GONE);
        bottomButton.setVisibility(View.VISIBLE);

        bottomButton.setText(message);

        // The view keeps its space in the layout.
        drawView.setVisibility(View.INVISIBLE);
        connectionStatusView.setVisibility(View.GONE);

        messageView.hideBottomTitle2();
        hideBottomPanel();
        hidePrompt();
    }

    private void handlePopup(Message msg) {
        // Marks the time of this check. tryCompleteConnect measures its 3 s gap from this value.
        lastCheckTime = new Date().getTime();
        if (msg != null) {
            Bundle bundle = msg.getData();

            if (bundle != null) {
                // Any of the three strings is null if the bundle lacks that key.
                String popupTitle = bundle.getString("popupTitle");
                String popupContent = bundle.getString("popupContent");
                String popupButton = bundle.getString("popupButton");
                // The server value is in seconds and is mirrored into milliseconds, for example
                // 600 s becomes 600000 ms. A missing key reads as 0.
                maxDispenseSeconds = bundle.getLong("maxDispenseTime");
                maxDispenseMs = maxDispenseSeconds * 1000;
                popupTime = bundle.getInt("popupTime");
                // The loading overlay is hidden before the popup shows.
                updateLoadingState(false);

                // Returns null when no activity is attached, in which case the popup is skipped.
                ObbelixDialog popDialog = createDialog(getActivity(),
                        popupTitle, popupContent, true);
                if (popDialog != null) {
                    popDialog.show();
                    // The popup has one button. Its listener, PopupClickListener, dismisses the
                    // dialog and calls tryCompleteConnect, which can now pass its lastCheckTime
                    // check because this method set that field.
                    popDialog.setSingleButton(true);
                    popDialog.setOkText(popupButton);
                    popDialog.setIcon(R.mipmap.alert_view_ticket);
                    popDialog.setOnOkClickListener(new PopupClickListener(LiveViewSession.this));
                }
            }
        }
    }

    /**
     * If the live has started, the teacher's drawings are uploaded first and FinishLiveRunnable
     * continues the shutdown. Otherwise the session closes directly, after opening the cancel
     * screen when endOnExit was set.
     */
    private void finishLive(EndLiveModel msg) {
        LiveLog.e("finshLive 被调用：" + (msg == null ? "null" : "not null"));
        LiveManager manager = LiveManager.getInstance();
        if (manager != null && manager.isLiveStarted()) {
            // The session stays open until the drawing upload calls FinishLiveRunnable.onFinished,
            // which then closes it.
            uploadDrawings(new FinishLiveRunnable(this, msg));
        } else {
            dismissDialog();
            if (endOnExit && getActivity() != null) {
                // 启动直播动作取消界面
                Intent intent = new Intent(getContext(),
                        LiveSTCancelActivity.class);
                intent.putExtra("live_uid", PreferenceHelper.getUserId());
                intent.putExtra("live_teacherid", manager.getTeacherId());
                intent.putExtra("live_orderid", manager.getRoomId());
                getActivity().startActivity(intent);
            }
            closeSession();
        }
    }

    @SuppressWarnings("unchecked")
    private void uploadDrawings(LiveTools.DrawCallback callback) {
        if (callback != null) {
            List<String> drawings = drawView.getDrawBitmaps();
            // Null means nothing was drawn, so the callback runs at once on the calling thread.
            if (drawings == null) {
                // 没有绘画时直接回调
                callback.onFinished();
            } else {
                // The drawings go to LiveTools under liveOrderId, which StartLiveCallback records
                // when the order is created, together with the callback.
                LiveTools.uploadDrawings(getContext(), liveOrderId, drawings, callback);
            }
        }
    }

    private void showPrompt(String message) {
        promptView.setVisibility(View.VISIBLE);
        // The message is parsed as HTML, so markup in the hint text is rendered.
        promptView.setText(Html.fromHtml(message));
    }

    final void hidePrompt() {
        promptView.setVisibility(View.GONE);
    }

    /**
     * Only QUESTION_TYPE_TEXT entries are matched by aid, and only the first match is updated. The
     * adapter is notified even when nothing matches.
     */
    private void updateImageMessage(String aid, String question, String domain, int status) {
        if (aid == null || images == null) {
            return;
        }
        // 按aid找到对应图片，更新其状态、问题和领域
        int find = -1;
        for (int i = 0; i < images.size(); i++) {
            LiveImage item = images.get(i);
            if (item != null && item.getType() == LiveImage.QUESTION_TYPE_TEXT) {
                if (aid.equals(item.getAid())) {
                    // The status is written only when it changes. Question and domain are always
                    // written, so a failed fetch that passes null clears them.
                    if (item.getStatus() != status) {
                        item.setStatus(status);
                    }
                    item.setQuestion(question);
                    item.setDomain(domain);
                    find = i;
                    break;
                }
            }
        }

        // The adapter is notified even with no match. refreshItem also redraws the matched page.
        pagerAdapter.notifyDataSetChanged();
        // 刷新ViewPager指定页消息
        if (find != -1) {
            pagerAdapter.refreshItem(find);
        }
    }

    /**
     * Only QUESTION_TYPE_IMG entries are matched by fid, and only the first match is updated.
     */
    private void updateImageUrl(String fid, String imgUrl, int status) {
        if (fid == null || images == null) {
            return;
        }
        // 按fid找到对应图片，更新其状态和图片地址
        int find = -1;
        for (int i = 0; i < images.size(); i++) {
            LiveImage item = images.get(i);
            if (item != null && item.getType() == LiveImage.QUESTION_TYPE_IMG) {
                if (fid.equals(item.getFid())) {
                    if (item.getStatus() != status) {
                        item.setStatus(status);
                    }
                    // A failed upload broadcast passes the task's local image path here, so the
                    // page keeps the local file.
                    item.setImgPath(imgUrl);
                    find = i;
                    break;
                }
            }
        }

        pagerAdapter.notifyDataSetChanged();
        // 刷新ViewPager指定页消息
        if (find != -1) {
            pagerAdapter.refreshItem(find);
        }
    }

    /**
     * 开启直播
     * 
     * @param order 订单信息
     */
    private void startLive(OrderInfo order) {
        // The manager created here is the one the rest of the session reaches through
        // LiveManager.getInstance().
        LiveManager manager = LiveManager.create(getContext(), order, "sdk");
        // General events go to LiveManagerCallback. Order events go to StartLiveCallback, which
        // records liveOrderId.
        manager.setEventListener(liveEventListener);
        manager.setOrderListener(new StartLiveCallback(this));
        // begin marks the flow as begun, and reset clears that mark.
        flowController.begin();
        LiveLog.e("可答疑时长为：" + availableBalance + "s");
    }

    // 重新上传图片
    private void retryUpload(UploadImageTask uTask) {
        if (uTask != null) {
            // The sending state is shown. When the feed upload succeeds, UploadReceiver clears
            // uploadTask and starts the live; when it fails, it shows the resend button, which
            // calls this method again.
            messageView.showSendingQuestion();
            UploadHelper.upload(getContext(), uTask);
        }
    }

    private void setArrowBackground(boolean flip) {
        final int res;
        if (flip) {
            res = R.mipmap.zhibo_panel_circle;
        } else {
            res = R.mipmap.zhibo_panel_circle2;
        }
        arrowBackground.setBackgroundResource(res);
    }

    /**
     * The order matters. The flow is reset first, and the order info is built from the current
     * source fields. The image list is rebuilt before startLive creates the LiveManager and begins
     * the flow.
     */
    final void resetAndStart() {

        flowController.reset();

        messageView.showConnecting();

        // The bottom button may still show error text from an earlier failure.
        bottomButton.setVisibility(View.GONE);

        orderInfo = buildOrderInfo();

        loadInitialImage();

        startLive(orderInfo);
    }

    /**
     * A null image is ignored. Otherwise the pager jumps to the new last page and the indicator
     * count grows to match.
     */
    private void addImage(LiveImage image) {
        if (image == null) {
            return;
        }

        images.add(image);
        pagerAdapter.notifyDataSetChanged();
        // Example: adding a third image moves the pager to index 2 and sets the indicator count to
        // 3.
        viewPager.setCurrentItem(images.size() - 1);
        // 刷新指示器数目
        galleryIndicator.setPageCount(viewPager, images.size());
        scrollIndicator(images.size() - 1);

    }

    private void scrollIndicator(int position) {
        galleryIndicator.onPageChanged(viewPager, position);
    }

    /**
     * 上传成功处理逻辑
     * 
     * @param uTask 上传任务
     */
    private void onUploadSuccess(UploadImageTask uTask) {
        if (uTask == null) {
            return;
        }
        // Reports progress 0 of size 0 once the upload is done, then removes the task.
        updateUploadProgress(uTask.getTaskId(), 0, 0);
        // The task is passed to UploadHelper.removeUpload after its progress is reset.
        UploadHelper.removeUpload(getContext(), uTask);

    }

    /**
     * Matches by fid on any image type. Only the first match gets the progress value.
     */
    private void updateUploadProgress(String fid, int progress, int size) {
        int find = -1;

        for (int i = 0; i < images.size(); i++) {
            LiveImage item = images.get(i);
            if (item != null && fid.equals(item.getFid())) {
                find = i;
                break;
            }
        }

        if (find != -1) {
            pagerAdapter.updateProgress(find, progress, size);
        }

    }

    public void handleUploadResult(Intent data) {
        if (data == null) {
            return;
        }
        UploadImageTask task = (UploadImageTask) data
                .getSerializableExtra("upload_bean");

        if (task != null) {
            // The new page uses the task id as its fid, so later live_upload_* broadcasts for this
            // task find the page through updateUploadProgress and updateImageUrl.
            LiveImage image = new LiveImage(task.getTaskId(),
                    task.getImagePath(), LiveImage.UPLOAD_ING);
            image.setUploadTask(task);
            addImage(image);
            // Right after the page is added, onUploadSuccess resets its progress to 0 of 0 and
            // passes the task to UploadHelper.removeUpload.
            onUploadSuccess(task);
        }
    }

    /**
     * Request code 1 reporting a complaint disables the complaint menu for this session.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1
                && resultCode == Activity.RESULT_OK && data != null) {
            boolean isComplained = data.getBooleanExtra("live_complained", false);
            if (isComplained) {
                titleBar.setMenuEnabled(false);
            }
        }
    }

    /**
     * The activity is finished before the session releases its resources.
     */
    public void closeSession() {
        // 关闭activity
        if(hasActivity()){
            getActivity().finish();
        }
        // destroySession runs whether or not an activity was attached.
        destroySession();
    }

    /**
     * 销毁Session，释放直播相关的资源。
     */
    public synchronized void destroySession() {

        // Only the first call does the teardown. Later calls find instance null and return. After
        // this, getInstance() builds a fresh session.
        if (instance != null) {
            instance = null;

            dismissAudioGuide();

            LiveLog.e("==================== destoryViewSession =============================");

            Intent service = new Intent(getContext(), UploadService.class);
            // Stops the upload service that the first onActivityCreate started.
            getContext().stopService(service);

            // Drops every pending post and message on the main-looper handler, including a delayed
            // ConnectRunnable or LiveTimerTask, so none of them runs against the destroyed
            // session.
            uiHandler.removeCallbacksAndMessages(null);

            // 清除绘画
            if (drawView != null) {
                // When the live had started, finishLive has already uploaded the drawings before
                // this clear.
                drawView.clear();
            }

            LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(
                    uploadReceiver);
            if (flowController != null) {
                // release stops the audio check and unregisters the phone listener.
                flowController.release();
            }

            AudioChecker.getInstance().reset();

            // The queue exists whenever onActivityCreate reached its first-creation path,
            // including the early closeSession paths that follow its creation.
            messageQueue.release();

            // 关闭直播
            LiveManager manager = LiveManager.getInstance();
            if (manager != null) {
                manager.destroy();
            }

        }
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive while detached are ignored.
        if (!hasActivity()) {
            return;
        }

        int id = v.getId();
        // The folder toggles: both panels open hides them, and neither open shows them after 200
        // ms via message 102. If exactly one panel is open, nothing happens.
        if (id == R.id.live_panel_folder) {
            if (callPanel.getVisibility() == View.VISIBLE
                    && cameraPanel.getVisibility() == View.VISIBLE) {
                hideFolderPanel();
            } else if (callPanel.getVisibility() != View.VISIBLE
                    && cameraPanel.getVisibility() != View.VISIBLE) {
                Message msg = uiHandler.obtainMessage(102);
                // obj carries the auto-hide delay that PopupHandler passes to
                // scheduleFolderDisplay.
                msg.obj = Long.valueOf(3000000L);
                uiHandler.sendMessageDelayed(msg, 200);
            }
        } else if (id == R.id.live_buttom_cancel) {
            confirmExit();
        } else if (id == R.id.live_buttom_camera) {
            // 照片数量上限 10
            if (images.size() >= 10) {
                // The limit of ten counts every page, including the initial question page.
                DensityUtils.showToast(getContext(), "本次答疑的问题已达上限");
                return;
            }

            // The callback is registered under key 1 before the camera opens. UploadCallback then
            // starts the upload and adds the photo as a page.
            CameraHelper.setCallback(1,
                    new UploadCallback(this));
            // liveOrderId is still null if StartLiveCallback has not yet recorded the order.
            CameraHelper.putExtra("live_order_id", liveOrderId);
            if (getActivity() != null) {
                CameraHelper.putExtra("camera_type",
                        Integer.valueOf(1));
                Intent cameraIntent = new Intent(getActivity(), CameraActivity.class);
                getActivity().startActivity(cameraIntent);
            }
        } else if (id == R.id.skin_live_buttom_btn) {
            // The action depends on the button text, so these strings must match the text shown by
            // showErrorStatus callers. Any other text exits the live.
            String bottomBtnText = bottomButton.getText().toString();
            if ("重新提问".equals(bottomBtnText) || "更换老师".equals(bottomBtnText)) {
                // Both retry texts return to the waiting view and run restartAudioCheck, which
                // reloads the images and, while a LiveManager exists, starts a new timer.
                titleBar.setVisibility(View.VISIBLE);
                titleBar.setMenuVisible(View.GONE);
                galleryLayout.setVisibility(View.GONE);
                hideBottomPanel();
                messageView.showSendingWait();
                promptView.setVisibility(View.GONE);
                drawView.setVisibility(View.INVISIBLE);
                bottomButton.setVisibility(View.GONE);

                restartAudioCheck();

            } else if ("重新发题".equals(bottomBtnText) && uploadTask != null) {
                // 重新上传图片
                retryUpload(uploadTask);
                // The button hides while the upload runs. UploadReceiver shows it again if the
                // feed upload fails. With no uploadTask, this text falls through to the exit
                // branch.
                bottomButton.setVisibility(View.GONE);
            } else {
                LiveLog.e("click cancel btn exitLive");
                clearEventState();
                exitLive("点击返回按钮");
            }
        }
    }

    /**
     * Always starts from an empty list. Voice mode shows one UPLOAD_SUCCESS image. Image mode shows
     * a DOWNLOAD_SUCCESS text item when both question and domain are known. Otherwise it shows a
     * DOWNLOAD_ING placeholder and fetches the answer.
     */
    private void loadInitialImage() {
        images.clear();
        if (isVoiceMode()) {
            // For source 4, fid and imageUrl were filled in by UploadReceiver's feed success
            // branch before resetAndStart reached here.
            addImage(new LiveImage(fid, imageUrl, LiveImage.UPLOAD_SUCCESS));
        } else if (isImageMode()) {
            if (question != null && domain != null) {
                addImage(new LiveImage(answerId, question, domain, LiveImage.DOWNLOAD_SUCCESS));
            } else {
                addImage(new LiveImage(answerId, null, null, LiveImage.DOWNLOAD_ING));
                // 获取问题
                flowController.fetchAnswer(answerId, subjectId);
            }
        }
    }

    /**
     * Voice mode passes fid and imageUrl. Every other source passes answerId, which is set only
     * for sources 2 and 3.
     */
    private OrderInfo buildOrderInfo() {
        if (isVoiceMode()) {
            return new OrderInfo(sourceType, fid, imageUrl, firstOrder, balance, availableBalance,
                    balanceType);
        }
        return new OrderInfo(sourceType, answerId, firstOrder, balance, availableBalance, balanceType);
    }

    /**
     * Source 4 counts as voice mode, so its order is built with fid and imageUrl, which may be
     * null for that source.
     */
    private boolean isVoiceMode() {
        return sourceType == 0
                || sourceType == 1
                || sourceType == 4;
    }

    private boolean isImageMode() {
        return sourceType == 2
                || sourceType == 3;
    }

    /**
     * 重置连接状态并重新开始检测
     */
    final void restartAudioCheck() {
        // Clears both timestamps so tryCompleteConnect can fire again for the new check. The
        // images and the timer restart only while a LiveManager exists.
        eventState = LiveEventState.AUDIO_CHECK_COMPLETE;

        connectStartTime = -1;
        lastCheckTime = -1;
        checking = false;

        // The new LiveTimerTask starts with wasLive false, so if the status is then neither
        // LIVEING nor PAUSE it calls resetAndStart and the flow starts over.
        if (LiveManager.getInstance() != null) {
            // The adapter is notified before loadInitialImage clears and refills the list, and
            // each addImage notifies it again.
            pagerAdapter.notifyDataSetChanged();
            loadInitialImage();

            // 清除AudioChecker
            AudioChecker.getInstance().reset();

            // LiveTimerTask is posted to run after 1 s.
            uiHandler.postDelayed(new LiveTimerTask(LiveViewSession.this), 1000L);
        }
    }

    /**
     * 根据直播状态退出直播：已结束或断开时直接结束，等待老师时取消订单，直播中时结束直播。
     */
    final void exitLive(String reason) {
        // With no LiveManager, there is nothing to cancel and the session just closes.
        LiveManager manager = LiveManager.getInstance();
        if (manager == null) {
            closeSession();
            return;
        }

        // Ended, cancelled or disconnected states go straight to finishLive(null).
        if (LiveManager.LiveStatus.CANCEL.compareTo(manager.getStatus()) == 0
                || LiveManager.LiveStatus.END.compareTo(manager.getStatus()) == 0
                || LiveManager.LiveStatus.RECONNECTING.compareTo(manager.getStatus()) == 0
                || LiveManager.LiveStatus.DISCONNECT.compareTo(manager.getStatus()) == 0) {
            finishLive(null);
            return;
        }

        // Only states other than the four above reach this switch.
        switch (manager.getStatus()) {
            case TC_WAIT:
            case TC_FILTER:
                showMessage("正在处理数据...");
                // The loading message stays up until dismissDialog runs, for example in
                // finishLive.
                manager.cancelOrder(2001, reason);
                break;
            case TC_LINKED:
                showMessage("正在处理数据...");
                manager.cancelOrder(2001, reason);
                // With live mode 1, exiting a linked call sets endOnExit. finishLive then opens
                // the cancel screen.
                if (SettingHelper.getLiveMode() == 1) {
                    endOnExit = true;
                }
                break;
            case LIVEING:
            // A live or paused session is ended with code 2002. Waiting states cancel the order
            // with 2001.
            case PAUSE:
                showMessage("正在处理数据...");
                manager.endLive(true, 2002, reason);
                break;
            // Any other status closes the session at once.
            default:
                closeSession();
                break;
        }
    }

    @Override
    public void backListener(View view) {
        // The title bar's back button and the hardware back key, through onKeyEvent, share
        // confirmExit.
        confirmExit();
    }

    /**
     * 退出时的处理：<br>
     * 1. 直播中，提示是否结束答疑<br>
     * 2. 底部按钮可见时，直接退出<br>
     * 3. 其他情况，提示是否取消答疑
     */
    private void confirmExit() {
        // In a started live the user must confirm the end. With the bottom button visible (error
        // state), the exit is immediate. Otherwise the user must confirm the cancel.
        LiveManager manager = LiveManager.getInstance();
        if (manager != null && manager.isLiveStarted()) {
            // The last argument false gives a two-button dialog. Its OK runs
            // AudioGuideDismissListener, which calls exitLive.
            showConfirmDialog("真的要结束答疑吗？", "结束后会断开与老师的连接", "取消", "结束", false);
        } else if (bottomButton.getVisibility() == View.VISIBLE) {
            LiveLog.e("bottomBtn text is " + bottomButton.getText().toString());
            exitLive("超时或异常时点击返回按钮");
        } else {
            showConfirmDialog("取消答疑？", "老师已经等候你多时了哦。", "再等等", "退出", false);
        }
    }

    /**
     * 显示退出确认对话框
     */
    final void showConfirmDialog(String title, String message, String cancel, String ok,
            boolean promptIsVisible) {
        if (!hasActivity()) {
            return;
        }

        // The loading overlay is hidden so the dialog is not covered.
        updateLoadingState(false);

        clearEventState();
        ObbelixDialog dialog = createDialog(getActivity(), title, message,
                promptIsVisible);
        if (dialog != null) {
            dialog.show();

            // With the prompt visible, the dialog shows a single button.
            if (promptIsVisible) {
                dialog.setSingleButton(true);
            } else {
                dialog.setCancelButtonShown(true);
                dialog.setSingleButton(false);
            }
            dialog.setCancelText(cancel);
            dialog.setOkText(ok);
            // The dialog cannot be closed with back, only with its buttons.
            dialog.setCancelable(false);
            // OK dismisses the dialog, drops the audio guide and calls exitLive. The cancel
            // listener set below only dismisses the dialog.
            dialog.setOnOkClickListener(new AudioGuideDismissListener(this));
        }

        dialog.setOnCancelClickListener(new DialogCancelListener(this));

    }

    @Override
    public void onSessionReset() {

    }

    @Override
    public void onCallWaiting() {
        LiveManager manager = LiveManager.getInstance();
        if (manager != null) {
            // A call during TC_LINKED or LIVEING pauses the explanation. During TC_WAIT or
            // TC_FILTER it cancels the order instead.
            if (LiveManager.LiveStatus.TC_LINKED.compareTo(manager.getStatus()) == 0
                    || LiveManager.LiveStatus.LIVEING.compareTo(manager.getStatus()) == 0) {
                manager.suspendExplain();
                DensityUtils.showToast(getContext(), "老师还在提分快等你，记得回来呦");
            } else if (LiveManager.LiveStatus.TC_WAIT.compareTo(manager.getStatus()) == 0
                    || LiveManager.LiveStatus.TC_FILTER.compareTo(manager.getStatus()) == 0) {
                String msg = "学生来电话了，取消答疑";
                manager.cancelOrder(2001, msg);
            }
        }

    }

    @Override
    public void onPauseResume() {
        LiveManager manager = LiveManager.getInstance();

        if (manager != null) {
            // Only a paused session resumes. Other states are left as they are.
            if (LiveManager.LiveStatus.PAUSE.compareTo(manager.getStatus()) == 0) {
                manager.recoverExplain();
                DensityUtils.showToast(getContext(), "答疑继续进行");
            }
        }
    }

    @Override
    public void onAudioGuideRequested() {
        // LiveFlowController.onStatusChanged calls this on the main thread.
        messageView.showAudioDeviceError();
        showAudioGuide();
    }

    @Override
    public void onAudioCheckDone() {
        // Recorded before any upload or start, so the state is set even when autoStart is false.
        eventState = LiveEventState.AUDIO_CHECK_COMPLETE;

        // Upload comes first when a task exists, otherwise the live starts at once.
        if (autoStart) {
            if (uploadTask != null) {
                // 图片问题需要上传
                retryUpload(uploadTask);
            } else {
                // 不需要上传直播开始
                resetAndStart();
            }

        }
    }

    @Override
    public void onLowVolume() {
        // This message expires after 5000 ms.
        sendLiveMessage(1003, "设备音量过低，建议调节",
                5000L);
    }

    @Override
    public void onNetworkUnstable() {
        if (LiveManager.getInstance() != null) {
            LiveManager.LiveStatus status = LiveManager.getInstance().getStatus();
            // While reconnecting or disconnected, a retry replaces the warning message.
            if (LiveManager.LiveStatus.RECONNECTING.compareTo(status) == 0
                    || LiveManager.LiveStatus.DISCONNECT.compareTo(status) == 0) {
                // retry reconnects only in DISCONNECT. In RECONNECTING the method returns with no
                // action and no message.
                flowController.retry();
                return;
            }
            // This message expires after 3000 ms.
            sendLiveMessage(1002, "网络好像不稳定呃...",
                    3000L);
        }
    }

    @Override
    public void onImageMessageUpdate(String aid, String question, String domain, int status) {
        // Both the response and the error listener of fetchAnswer land here.
        updateImageMessage(aid, question, domain, status);
    }

    private void clearEventState() {
        switch (eventState) {
            case NO_TC:
            case AUDIO_CHECK_COMPLETE:
            case AUDIO_CONNECT_STARTED:
            case AUDIO_CONNECT_FAILED:
            case WAIT_FOR_TC:
            case DEFAULT:
            default:
                break;
        }
    }

    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        // The back key is always consumed. While the audio guide is showing, back closes the whole
        // session.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (isAudioGuideShowing()) {
                closeSession();
            } else {
                // 点击返回键会询问是否确定退出
                backListener(null);
            }
            return true;
        }
        return false;
    }

    @Override
    public void onMessage(LiveMessage m) {
        // Queue callbacks are moved to the UI thread. Messages that arrive with no activity
        // attached are dropped.
        if (hasActivity()) {
            // The message object is captured in RunOnUiRunnable, which checks the activity again
            // when it runs.
            getActivity().runOnUiThread(new RunOnUiRunnable(this, m));
        }
    }

    @Override
    public void menuListener(View view) {
        if (getActivity() != null) {
            // Unlike createDialog, this dialog is built from a layout resource. It is still
            // registered with the activity through addDialog.
            ObbelixDialog dialog = new ObbelixDialog(getActivity(),
                    getString(R.string.tips_migu_complaint_title),
                    R.layout.view_rating_complaint_dialog, true);
            getActivity().addDialog(dialog);
            dialog.show();
            dialog.setOkText(getString(R.string.tips_migu_complaint_ok));
            dialog.setSingleButton(true);
        }
    }

    @Override
    public void menu2Listener(View view) {

    }

    /**
     * Null until onActivityCreate, which is why LiveManagerCallback checks it before reporting.
     */
    LiveReporter reporter;


    /**
     * 右下角动作面板（拍照、通话）的展开与收起
     */
    static class FolderPanelController {
        /**
         * show and hide always set all three views together, so callPanel and cameraPanel are
         * either both visible or both gone when only this class changes them.
         */
        private final View background;
        private final View cameraPanel;
        private final View callPanel;
        private final ImageView arrow;

        FolderPanelController(View background, View cameraPanel, View callPanel, ImageView arrow) {
            this.background = background;
            this.cameraPanel = cameraPanel;
            this.callPanel = callPanel;
            this.arrow = arrow;
        }

        void show() {
            background.setVisibility(View.VISIBLE);
            cameraPanel.setVisibility(View.VISIBLE);
            callPanel.setVisibility(View.VISIBLE);
            // The arrow points the other way while the panels are open. hide sets it back to 0.
            arrow.setRotation(180f);
        }

        void hide() {
            background.setVisibility(View.GONE);
            cameraPanel.setVisibility(View.GONE);
            callPanel.setVisibility(View.GONE);
            arrow.setRotation(0f);
        }
    }

    /**
     * LiveManager 界面消息处理（msgCode1 ~ msgCode17）
     */
    static class LiveManagerCallback implements LiveEventListener {
        private final LiveViewSession session;

        LiveManagerCallback(LiveViewSession session) {
            this.session = session;
        }

        @Override
        public void onLiveEvent(int what, Object obj, Bundle data) {
            // Events that arrive while detached, or before the views exist, are dropped, not
            // queued.
            if (!session.hasActivity() || session.messageView == null) {
                return;
            }
            if (session.reporter != null) {
                session.reporter.report("live event " + what);
            }
            LiveManager manager = LiveManager.getInstance();
            switch (what) {
                case 1:
                    session.dismissDialog();
                    // obj must be a String or null here.
                    session.messageView.setServerConnectFail((String) obj);
                    session.showErrorStatus("重新提问");
                    break;
                case 2:
                    session.messageView.showSendingWait();
                    break;
                case 3:
                    // Message.getData creates an empty Bundle when none was set, so with null data
                    // handlePopup still runs and sets maxDispenseSeconds and popupTime to 0.
                    Message popup = Message.obtain();
                    if (data != null) {
                        popup.setData(data);
                    }
                    session.handlePopup(popup);
                    break;
                case 4:
                    session.messageView.showTeacherBusy();
                    session.showErrorStatus("更换老师");
                    break;
                case 5:
                    // Example: the third event 5 since the last reset shows progress (1, 3).
                    session.eventCount++;
                    session.messageView.showFilterProgress(1, session.eventCount);
                    // Every event 5 tries to connect. The gate in tryCompleteConnect lets one
                    // connect through per cycle.
                    session.tryCompleteConnect();
                    break;
                case 6:
                case 8:
                    session.eventState = LiveEventState.AUDIO_CONNECT_STARTED;
                    session.messageView.showConnecting();
                    break;
                case 7:
                    LiveLog.e("voice cid: " + obj);
                    break;
                case 9:
                    session.messageView.showTeacherLeft();
                    session.showErrorStatus("更换老师");
                    break;
                case 10:
                    session.messageView.setVisibility(View.GONE);
                    session.galleryLayout.setVisibility(View.VISIBLE);
                    session.drawView.setVisibility(View.VISIBLE);
                    session.bottomPanel.setVisibility(View.VISIBLE);
                    // Starts the one-second timer loop. This task has not seen the live yet, so if
                    // the status is neither LIVEING nor PAUSE when it runs, it calls
                    // resetAndStart.
                    session.uiHandler.post(new LiveTimerTask(session));
                    break;
                case 11:
                    // obj must be an EndLiveModel or null.
                    session.finishLive((EndLiveModel) obj);
                    break;
                case 12:
                    session.messageView.showSubjectUnsupported();
                    session.showErrorStatus("重新提问");
                    break;
                case 13:
                    session.connectionStatusView.setVisibility(View.VISIBLE);
                    session.connectionStatusView.setText("网络断开，正在重新连接...");
                    break;
                case 16:
                    session.connectionStatusView.setVisibility(View.VISIBLE);
                    session.connectionStatusView.setText("答疑已暂停");
                    break;
                case 14:
                case 17:
                    session.connectionStatusView.setVisibility(View.GONE);
                    break;
                default:
                    LiveLog.e("live event " + what + ", status=" + (manager == null ? null : manager.getStatus()));
                    break;
            }
        }
    }

    /**
     * 订单创建后记录直播订单号
     */
    static class StartLiveCallback implements LiveEventListener {
        private final LiveViewSession session;

        StartLiveCallback(LiveViewSession session) {
            this.session = session;
        }

        @Override
        public void onLiveEvent(int what, Object obj, Bundle data) {
            // Only event 2 with a String obj is used, and every other event is ignored.
            if (what == 2 && obj instanceof String) {
                session.liveOrderId = (String) obj;
                session.eventState = LiveEventState.WAIT_FOR_TC;
            }
        }
    }

    /**
     * 上传结果广播：答疑中追加的图片（live_upload_*）与提问图片（live_feed_upload_*）
     */
    static class UploadReceiver extends BroadcastReceiver {
        private final LiveViewSession session;

        UploadReceiver(LiveViewSession session) {
            this.session = session;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Actions are matched by suffix. The feed actions have "feed_" before "upload", so the
            // live_upload_* checks never match them.
            String action = intent.getAction();
            UploadImageTask task = (UploadImageTask) intent.getSerializableExtra("upload_bean");
            // A broadcast with no upload_bean or no action is ignored.
            if (task == null || action == null) {
                return;
            }
            String imgUrl = intent.getStringExtra("img_url");
            if (action.endsWith("live_upload_progress")) {
                session.updateUploadProgress(task.getTaskId(), intent.getIntExtra("progress", 0),
                        intent.getIntExtra("size", 0));
            } else if (action.endsWith("live_upload_success")) {
                // Success sets progress to 100 of 0, marks the page UPLOAD_SUCCESS with the
                // returned URL, and adds that URL to the manager as a question image when both
                // exist.
                session.updateUploadProgress(task.getTaskId(), 100, 0);
                session.updateImageUrl(task.getTaskId(), imgUrl, LiveImage.UPLOAD_SUCCESS);
                LiveManager manager = LiveManager.getInstance();
                if (manager != null && imgUrl != null) {
                    manager.addQuestionImg(imgUrl);
                }
            } else if (action.endsWith("live_upload_faile")) {
                session.updateUploadProgress(task.getTaskId(), 0, 0);
                session.updateImageUrl(task.getTaskId(), task.getImagePath(), LiveImage.UPLOAD_FAILE);
            } else if (action.endsWith("live_feed_upload_success")) {
                // Clearing uploadTask stops the resend branch in onClick from applying. fid and
                // imageUrl take the task id and returned URL, and resetAndStart builds the order
                // from them.
                UploadHelper.removeUpload(session.getContext(), task);
                session.uploadTask = null;
                session.fid = task.getTaskId();
                session.imageUrl = imgUrl;
                session.resetAndStart();
            } else if (action.endsWith("live_feed_upload_faile")) {
                // This sets the bottom text that onClick matches to upload the question again.
                session.messageView.showSendFailed();
                session.showErrorStatus("重新发题");
            }
        }
    }

    /**
     * 102 延时显示动作面板（obj 为自动收起的延时），103 收起面板，104 重传第 obj 张图片
     */
    static class PopupHandler extends Handler {
        private final LiveViewSession session;

        PopupHandler(LiveViewSession session, Looper looper) {
            super(looper);
            this.session = session;
        }

        @Override
        public void handleMessage(Message msg) {
            // Messages handled while detached are dropped, so a pending 103 leaves the panels as
            // they are.
            if (!session.hasActivity()) {
                return;
            }
            switch (msg.what) {
                case 102:
                    // When obj is not a Long, the auto-hide delay defaults to 3,000 ms.
                    session.scheduleFolderDisplay(msg.obj instanceof Long ? ((Long) msg.obj).longValue() : 3000L);
                    break;
                case 103:
                    session.hideFolderPanel();
                    break;
                case 104:
                    // A non-Integer or out-of-range index is ignored. Only pages with an upload
                    // task are uploaded again, and they are marked UPLOAD_ING first.
                    int index = msg.obj instanceof Integer ? ((Integer) msg.obj).intValue() : -1;
                    if (index >= 0 && index < session.images.size()) {
                        LiveImage image = session.images.get(index);
                        if (image.getUploadTask() != null) {
                            session.updateImageUrl(image.getFid(), image.getImgPath(), LiveImage.UPLOAD_ING);
                            UploadHelper.upload(session.getContext(), image.getUploadTask());
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    static class PageChangeListener extends ViewPager.SimpleOnPageChangeListener {
        private final LiveViewSession session;

        PageChangeListener(LiveViewSession session) {
            this.session = session;
        }

        @Override
        public void onPageSelected(int position) {
            // The indicator follows the page the user swipes to.
            session.lastPosition = position;
            session.scrollIndicator(position);
        }
    }

    /**
     * 直播流程：开播前检测麦克风（3秒），监听来电，拉取文字题目
     */
    static class LiveFlowController implements com.obbelix.live.audiocheck.AudioSoundListener {
        private final LiveViewSession session;
        /**
         * maxVolume is the highest level heard during the current check. start resets it, and
         * onDuration compares it with 30. begun is set by begin and cleared by reset.
         */
        private int maxVolume = 0;
        private boolean begun = false;
        private android.telephony.PhoneStateListener phoneListener;

        LiveFlowController(LiveViewSession session) {
            this.session = session;
        }

        void start() {
            maxVolume = 0;
            // Each check runs for 3,000 ms and reports to this object.
            AudioChecker.getInstance().start(this, 3000L);
            // The phone listener is created once. Later start calls, for example from
            // DialogDismissListener, keep the existing registration.
            if (phoneListener == null) {
                phoneListener = new android.telephony.PhoneStateListener() {
                    // Only the change into ringing or off-hook calls onCallWaiting, and only the
                    // change out of it calls onPauseResume, so repeated states do not repeat the
                    // calls.
                    private boolean inCall = false;

                    @Override
                    public void onCallStateChanged(int state, String incomingNumber) {
                        if (state == android.telephony.TelephonyManager.CALL_STATE_RINGING
                                || state == android.telephony.TelephonyManager.CALL_STATE_OFFHOOK) {
                            if (!inCall) {
                                inCall = true;
                                session.onCallWaiting();
                            }
                        } else if (inCall) {
                            inCall = false;
                            session.onPauseResume();
                        }
                    }
                };
                // A SecurityException from listen is logged, and the flow goes on without
                // call-state callbacks.
                try {
                    telephony().listen(phoneListener, android.telephony.PhoneStateListener.LISTEN_CALL_STATE);
                } catch (SecurityException e) {
                    LiveLog.e("listen call state: " + e);
                }
            }
        }

        private android.telephony.TelephonyManager telephony() {
            return (android.telephony.TelephonyManager) session.getContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
        }

        void begin() {
            begun = true;
        }

        void reset() {
            // Also resets eventCount, so filter progress counts from zero in the new cycle.
            begun = false;
            session.eventCount = 0;
        }

        void retry() {
            LiveManager manager = LiveManager.getInstance();
            // Reconnects only in DISCONNECT. Every other status is left alone.
            if (manager != null && LiveManager.LiveStatus.DISCONNECT.compareTo(manager.getStatus()) == 0) {
                manager.reconnect();
            }
        }

        void release() {
            AudioChecker.getInstance().reset();
            if (phoneListener != null) {
                // LISTEN_NONE unregisters the listener. Clearing the field lets a later start
                // register again.
                telephony().listen(phoneListener, android.telephony.PhoneStateListener.LISTEN_NONE);
                phoneListener = null;
            }
        }

        /**
         * 拉取文字题目（题干与 domain），结果更新到图片列表
         */
        void fetchAnswer(final String aid, int subject) {
            java.util.Map<String, String> params = new java.util.HashMap<String, String>();
            // The request sends aid and subject as string parameters, with subject -1 when the
            // intent had none.
            params.put("aid", aid);
            params.put("subject", String.valueOf(subject));
            com.obbelix.common.http.BeanRequest<com.obbelix.live.ui.model.StemBean> request =
                    new com.obbelix.common.http.BeanRequest<com.obbelix.live.ui.model.StemBean>(
                            com.obbelix.common.api.ApiHelper.getUrl("live/getStem"), params,
                            com.obbelix.live.ui.model.StemBean.class,
                            new com.obbelix.common.http.BeanRequest.Listener<com.obbelix.live.ui.model.StemBean>() {
                                @Override
                                public void onResponse(com.obbelix.live.ui.model.StemBean bean) {
                                    // A null or unsuccessful response, like a network error, marks
                                    // the page DOWNLOAD_FAILE with null question and domain.
                                    if (bean != null && bean.isSuccess()) {
                                        session.onImageMessageUpdate(aid, bean.getQuestion(), bean.getDomain(),
                                                LiveImage.DOWNLOAD_SUCCESS);
                                    } else {
                                        session.onImageMessageUpdate(aid, null, null, LiveImage.DOWNLOAD_FAILE);
                                    }
                                }

                                @Override
                                public void onError(com.android.volley.VolleyError error) {
                                    session.onImageMessageUpdate(aid, null, null, LiveImage.DOWNLOAD_FAILE);
                                }
                            });
            com.obbelix.common.http.RequestManager.getInstance(session.getContext()).addRequest(request);
        }

        @Override
        public void onVolume(int volume) {
            if (volume > maxVolume) {
                maxVolume = volume;
            }
        }

        @Override
        public void onDuration(long time) {
            // Example: a peak of 25 counts as low, so the low-volume message is sent before
            // onAudioCheckDone; a peak of 30 or more skips it.
            final boolean low = maxVolume < 30;
            session.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Skips the work if the session was destroyed, or replaced, after the post.
                    if (LiveViewSession.instance != session) {
                        return;
                    }
                    if (low) {
                        session.onLowVolume();
                    }
                    session.onAudioCheckDone();
                }
            });
        }

        @Override
        public void onStatusChanged(long time, Status status, int error) {
            LiveLog.e("audio check: " + status + ", error=" + error);
            // Every status change from the checker opens the audio guide, on the main thread,
            // while this session is current and attached.
            session.uiHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (LiveViewSession.instance == session && session.hasActivity()) {
                        session.onAudioGuideRequested();
                    }
                }
            });
        }
    }

    static class ConnectRunnable implements Runnable {
        private final LiveViewSession session;

        ConnectRunnable(LiveViewSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            // Detached sessions skip the UI update, and eventState is then left unchanged.
            if (session.hasActivity()) {
                session.eventState = LiveEventState.AUDIO_CONNECT_STARTED;
                session.messageView.showConnecting();
            }
        }
    }

    /**
     * 音频权限指引关闭后重新检测
     */
    static class DialogDismissListener implements android.content.DialogInterface.OnDismissListener {
        private final LiveViewSession session;

        DialogDismissListener(LiveViewSession session) {
            this.session = session;
        }

        @Override
        public void onDismiss(android.content.DialogInterface dialog) {
            // Cleared first so showAudioGuide can build a new dialog. Rerunning the check leads
            // back to onAudioCheckDone.
            session.webViewDialog = null;
            if (session.hasActivity() && session.flowController != null) {
                session.messageView.showDetecting();
                session.flowController.start();
            }
        }
    }

    /**
     * 等待奖励弹窗确认后继续连接
     */
    static class PopupClickListener implements android.content.DialogInterface.OnClickListener {
        private final LiveViewSession session;

        PopupClickListener(LiveViewSession session) {
            this.session = session;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Reached only after handlePopup has set lastCheckTime, so the connect can pass that
            // check.
            dialog.dismiss();
            session.tryCompleteConnect();
        }
    }

    /**
     * 板书上传完成后结束
     */
    static class FinishLiveRunnable implements LiveTools.DrawCallback {
        private final LiveViewSession session;
        private final EndLiveModel model;

        FinishLiveRunnable(LiveViewSession session, EndLiveModel model) {
            this.session = session;
            this.model = model;
        }

        @Override
        public void onFinished() {
            // Runs once the drawing upload hands control back, and closes the session.
            LiveLog.e("finishLive done: " + (model == null ? "null" : model.getMessage()));
            session.dismissDialog();
            session.closeSession();
        }
    }

    /**
     * 答疑中拍照完成：上传并加入图片列表
     */
    static class UploadCallback implements CameraHelper.Callback {
        private final LiveViewSession session;

        UploadCallback(LiveViewSession session) {
            this.session = session;
        }

        @Override
        public void onResult(Activity activity, Intent data) {
            UploadImageTask task = data == null ? null
                    : (UploadImageTask) data.getSerializableExtra("upload_bean");
            // The photo is ignored if the session has been destroyed or replaced since the camera
            // opened.
            if (task == null || LiveViewSession.instance != session) {
                return;
            }
            // The upload starts first, then handleUploadResult adds the page whose progress the
            // upload broadcasts update.
            UploadHelper.upload(session.getContext(), task);
            session.handleUploadResult(data);
        }
    }

    /**
     * 提示消息显示到连接状态栏，content 为 null 时隐藏
     */
    static class RunOnUiRunnable implements Runnable {
        private final LiveViewSession session;
        private final LiveMessage message;

        RunOnUiRunnable(LiveViewSession session, LiveMessage message) {
            this.session = session;
            this.message = message;
        }

        @Override
        public void run() {
            if (!session.hasActivity() || session.connectionStatusView == null) {
                return;
            }
            // A message with no content hides the status line, which clears an earlier warning.
            if (message == null || message.getContent() == null) {
                session.connectionStatusView.setVisibility(View.GONE);
            } else {
                session.connectionStatusView.setVisibility(View.VISIBLE);
                session.connectionStatusView.setText(message.getContent());
            }
        }
    }

    /**
     * 直播中每秒刷新计时与剩余时长提示；不在直播中时重新开始答疑
     */
    static class LiveTimerTask implements Runnable {
        private final LiveViewSession session;
        /**
         * Kept per task instance. Once a task has seen the live, a later non-live state never
         * restarts the flow from it.
         */
        private boolean wasLive = false;

        LiveTimerTask(LiveViewSession session) {
            this.session = session;
        }

        @Override
        public void run() {
            LiveManager manager = LiveManager.getInstance();
            if (manager == null || LiveViewSession.instance != session) {
                return;
            }
            LiveManager.LiveStatus status = manager.getStatus();
            if (LiveManager.LiveStatus.LIVEING.compareTo(status) == 0
                    || LiveManager.LiveStatus.PAUSE.compareTo(status) == 0) {
                wasLive = true;
                if (session.orderInfo != null) {
                    // The elapsed time refreshes on every tick.
                    session.timeCountView.setText(session.orderInfo.getElapsedTime());
                    long remain = session.orderInfo.getRemainingBalance();
                    // The prompt shows when the remaining balance is at or below
                    // BALANCE_LIMIT_TIME, with negatives shown as 0.
                    if (remain <= OrderInfo.BALANCE_LIMIT_TIME) {
                        session.showPrompt(session.orderInfo.getHintText(remain < 0 ? 0 : remain));
                    }
                }
                // Reposts itself every second while the live is running or paused.
                session.uiHandler.postDelayed(this, 1000L);
            } else if (wasLive) {
                // A dropped connection may come back to the live, so the timer waits for it.
                if (LiveManager.LiveStatus.DISCONNECT.compareTo(status) == 0
                        || LiveManager.LiveStatus.RECONNECTING.compareTo(status) == 0) {
                    session.uiHandler.postDelayed(this, 1000L);
                }
            } else {
                // Reached only by a task that has not yet seen the live, such as the one
                // restartAudioCheck posts, and it starts the flow over.
                session.resetAndStart();
            }
        }
    }

    /**
     * 退出确认对话框的确定：结束或取消答疑
     */
    static class AudioGuideDismissListener implements android.content.DialogInterface.OnClickListener {
        private final LiveViewSession session;

        AudioGuideDismissListener(LiveViewSession session) {
            this.session = session;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Closes the dialog, drops any audio guide, then exits by the current live status.
            dialog.dismiss();
            session.dismissAudioGuide();
            session.exitLive("用户确认退出");
        }
    }

    static class DialogCancelListener implements android.content.DialogInterface.OnClickListener {
        private final LiveViewSession session;

        DialogCancelListener(LiveViewSession session) {
            this.session = session;
        }

        @Override
        public void onClick(android.content.DialogInterface dialog, int which) {
            // Only closes the dialog, and the session goes on unchanged.
            dialog.dismiss();
        }
    }

}
