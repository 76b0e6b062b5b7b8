/*
 * Runs one student-side question session with a teacher. It logs in to a randomly chosen control
 * server and places the question order. It then follows the teacher grab, assignment and begin
 * notices, sets up the voice call, and ends or cancels the session. Server and audio events arrive
 * through the listener callbacks and the ManagerCallback replies, and they change the shared
 * status, voiceChannelReady and audioLive fields. Results reach the page as Message codes on
 * uiHandler, which hands each one to both listeners, while workHandler carries the two internal
 * steps: reconnecting after a drop and placing the order again. Only one instance is current at a
 * time, because create() destroys the previous one, and after destroy() most callbacks and public
 * actions stop acting.
 */
package com.obbelix.live;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obbelix.common.AppContextHolder;
import com.obbelix.common.json.JsonParser;
import com.obbelix.common.model.LiveControlConfig;
import com.obbelix.common.model.LiveControlHost;
import com.obbelix.common.prefs.PreferenceHelper;
import com.obbelix.common.preference.UserPreferenceHelper;
import com.obbelix.common.toolbox.ObbelixCookies;
import com.obbelix.common.util.LogUtil;
import com.obbelix.common.util.ThreadUtil;
import com.obbelix.common.utils.TimeUtil;
import com.obbelix.common.util.ToastUtil;
import com.obbelix.common.util.VersionUtil;
import com.obbelix.live.model.AssignOrderNotifyModel;
import com.obbelix.live.model.BaseModel;
import com.obbelix.live.model.EndLiveModel;
import com.obbelix.live.model.LoginRespModel;
import com.obbelix.live.model.NotificationModel;
import com.obbelix.live.model.OrderInfo;
import com.obbelix.live.model.OrderRespModel;
import com.obbelix.live.model.PeerDisconnectNotifyModel;
import com.obbelix.live.model.ServerPushMessageModel;
import com.obbelix.live.model.ServerPushModel;
import com.obbelix.live.model.TCBeginNotifyModel;
import com.obbelix.live.model.TcCancelOrderNotifyModel;
import com.obbelix.live.model.TeacherGrabModel;
import com.obbelix.live.model.TeacherPushModel;
import com.obbelix.live.model.VoiceChannelRespModel;
import com.obbelix.live.report.LogReporter;
import com.obbelix.rtc.RtcSession;

import java.util.HashMap;
import java.util.List;
import java.util.Random;

/**
 * Implements both listener interfaces so that LiveMediaControl, and later the RtcSession set up in
 * VoiceChannelTask, deliver their events to this same instance.
 */
@SuppressLint("HandlerLeak")
public class LiveManager implements LiveMediaControl.NotifyListener, NetworkMonitor.Listener {

    private final int connectTimeout = 10000;

    private final int retryInterval = 3000;

    private final int heartbeatTimeout = 30000;

    /**
     * 录音是否准备好了
     */
    boolean voiceChannelReady = false;

    /**
     * 当前直播是否开始了
     */
    boolean liveStarted = false;

    /**
     * 服务器IP地址
     */
    String serverHost = null;

    /**
     * 第几个老师抢单了
     */
    int grabCount = 0;

    /**
     * 断开连接时间
     */
    long disconnectTime = 0;

    /**
     * Written by create(), the constructor and destroy(), and read from callback and worker
     * threads through isActive(). It is volatile so those threads see the latest write.
     */
    private static volatile LiveManager instance = null;

    //老师id
    private int teacherId;

    /**
     * Passed on to the control-server login in connectMediaControl.
     */
    private String token;

    /**
     * 当前状态
     */
    private LiveStatus status = LiveStatus.DEFAULT;

    // 控制服务器连接
    private LiveMediaControl mediaControl;

    /**
     * Holds the session log. resetState replaces it, and submitLogs uploads it, destroys it and
     * sets it to null, after which later submitLogs calls skip the upload.
     */
    private LiveLog liveLog;

    //订单信息
    private OrderInfo orderInfo;

    /**
     * The current voice session, set by VoiceChannelTask under the manager lock and cleared by
     * destroyAudioServer. It is null before a voice channel exists and after any teardown, which
     * is why pause, resume and submitLogs check it.
     */
    IAudioLive audioLive;

    /**
     * Session number from a successful login, sent back with logout in destroy().
     */
    int sessionId;

    /**
     * 教室ID
     */
    String roomId;

    /**
     * Used for the version and channel lookup at login, for creating an RtcSession, and for
     * toasts.
     */
    private Context context;

    /**
     * 停止意外原因
     */
    private int errorCode = 0;

    /**
     * When this is set and returns a session, VoiceChannelTask uses that RtcSession instead of
     * creating its own.
     */
    AudioProvider audioProvider;

    /**
     * 页面回调使用的
     */
    LiveEventListener orderListener;

    /**
     * Handles message 200003 (reconnect while DISCONNECT) and 200009 (place the order again) on
     * the Looper of the thread that built the manager.
     */
    Handler workHandler = null;

    /**
     * UI数据处理
     */
    Handler uiHandler;

    /**
     * Call id from the voice-channel reply, kept as a string; onCallResult passes it to
     * audioLive.call once the audio connect succeeds.
     */
    private String callId;

    /**
     * 界面消息类型
     */
    public final int msgCode1 = 1;
    /**
     * Each code is the "what" of a Message sent on uiHandler. In the code here, 2 carries the new
     * order id, 5 a teacher grab, 7 the voice cid, 11 the end of a session, and 1 an error text.
     */
    public final int msgCode2 = 2;
    public final int msgCode3 = 3;
    public final int msgCode4 = 4;
    public final int msgCode5 = 5;
    public final int msgCode6 = 6;
    public final int msgCode7 = 7;
    public final int msgCode8 = 8;
    public final int msgCode9 = 9;
    public final int msgCode10 = 10;
    public final int msgCode11 = 11;
    public final int msgCode12 = 12;
    public final int msgCode13 = 13;
    public final int msgCode14 = 14;
    public final int msgCode15 = 15;
    public final int msgCode16 = 16;
    public final int msgCode17 = 17;

    /**
     * Carries the code and text of a failure. reportError logs the message and forwards only the
     * message to the page; the code is not forwarded.
     */
    public static class LiveError {
        public int code;
        public String message;

        public LiveError() {
        }

        public LiveError(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * WorkHandler uses the no-argument Handler constructor, so it binds to the Looper of the
     * thread running the LiveManager constructor; on a thread without a Looper this throws.
     */
    private void initHandler() {
        workHandler = new WorkHandler(this);
    }

    /**
     * Lets the page supply its own RtcSession for the voice call.
     */
    public interface AudioProvider {
        public RtcSession getRtcSession();
    }

    public void setAudioProvider(AudioProvider audioProvider) {
        this.audioProvider = audioProvider;
    }

    public void setOrderListener(LiveEventListener listener) {
        this.orderListener = listener;

    }

    /**
     * This compares the shared static field with this object. It turns false once destroy() clears
     * it or another manager replaces it. The callbacks and public actions
     * below do nothing while it is false.
     */
    final boolean isActive() {
        return instance == this;
    }

    /**
     * 上报错误
     */
    private void reportError(LiveError error) {
        // The error is logged even by an inactive manager. A null message is replaced below by the
        // default disconnect text.
        LiveLog.e(error.message);

        // After destroy() or replacement nothing is posted, so a torn-down session raises no error
        // on the page.
        if (this.isActive()) {
            Message msg = uiHandler.obtainMessage(msgCode1);
            msg.obj = error.message == null ? "与服务器连接已断开" : error.message;
            uiHandler.sendMessage(msg);
        }
    }

    private LiveManager(Context ctx, OrderInfo orderInfo, String token) {
        // uiHandler must exist before reportError can run later in this constructor. It is tied to
        // the main Looper whatever thread calls create().
        uiHandler = new UiHandler(this, Looper.getMainLooper());
        this.context = ctx;
        this.orderInfo = orderInfo;
        this.token = token;
        initHandler();
        // Set here, ahead of create()'s own assignment, so that isActive() is already true for
        // reportError and for any login reply that arrives during construction.
        instance = this;

        LiveLog.e("LiveManager created: hash = 0x" + Integer.toHexString(hashCode()));
        resetState();

        // 连接服务器
        mediaControl = new LiveMediaControl(this);
        liveLog = LiveLog.createInstance();

        // 第一次连控制服务器
        LiveControlConfig controlConfig = PreferenceHelper.getLiveControlConfig();
        // Hosts come from the stored control config. A missing config or an empty host list sends
        // error -114 to the page and no login is attempted.
        if (controlConfig != null) {
            List<LiveControlHost> list = controlConfig.getHosts();
            if (list != null && !list.isEmpty()) {
                int count = list.size();
                String deviceId = AppContextHolder.getDeviceId();
                String uid = "";
                // uid is the first cookie entry, or stays an empty string when no cookies are
                // stored.
                ObbelixCookies cookies = UserPreferenceHelper.getCookies();
                if (cookies != null && cookies.getCookieList() != null
                        && cookies.getCookieList().size() > 0) {
                    uid = (String) cookies.getCookieList().get(0);
                }

                LogUtil.debug("connectMediaControl", deviceId + "," + uid);
                Random random = new Random();
                // nextInt needs a positive bound, which the non-empty check above ensures. The random
                // start index is passed as both index and backIndex to connectHost.
                int index = random.nextInt(count);
                LiveLog.e("随机服务器 count = " + count + ",index：" + index);
                this.connectHost(list, index, index, deviceId, uid);
            } else {
                LiveLog.e("中控服务器地址列表 is null");
                reportError(new LiveError(-114, "控制服务器地址找不到"));
            }
        } else {
            LiveLog.e("中控服务器地址参数 is null");
            reportError(new LiveError(-114, "控制服务器地址找不到"));
        }
    }

    /**
     * The old manager is destroyed first, which clears instance and stops its callbacks; then the
     * new one takes over. It must be called on a thread with a Looper, because the constructor
     * builds workHandler there.
     */
    public static LiveManager create(Context ctx, OrderInfo orderInfo,
                                     String token) {
        if (instance != null) {
            instance.destroy();
        }
        instance = new LiveManager(ctx, orderInfo, token);
        return instance;
    }

    /**
     * Null before the first create() and after destroy().
     */
    public static LiveManager getInstance() {
        return instance;
    }

    /**
     * 第一次连接服务器（先连接消息通道）
     *
     * @param list
     * @param index
     */
    private void connectHost(List<LiveControlHost> list, int index, int backIndex, String deviceId, String uid) {
        // index must lie within the list; ConnectHostCallback keeps it in range with a modulo.
        LiveControlHost hostBean = list.get(index);
        // A null entry stops the host rotation at once with -114 rather than moving on to the next
        // host.
        if (hostBean != null) {
            connectMediaControl(hostBean.getIp(), hostBean.getPort(), deviceId, uid,
                    new ConnectHostCallback(this, index, list, backIndex, deviceId, uid));
        } else {
            LiveLog.e("中控服务器地址 hostBean is null");
            reportError(new LiveError(-114, "控制服务器地址找不到"));
        }
    }

    /**
     * 连接服务器
     *
     * @param host
     * @param port
     * @param deviceId
     * @param uid
     * @param callback
     */
    private void connectMediaControl(String host, int port, String deviceId,
                                     String uid, ErrorCallback callback) {

        LogUtil.debug("connectMediaControl", host + ":" + port);
        if (this.mediaControl == null) {
            throw new RuntimeException("mLiveMediaControl is null");
        }
        // Remembered because VoiceChannelTask later uses the same address for the voice
        // connection.
        this.serverHost = host;

        // Drops any queued reconnect message so it cannot fire while this fresh login is in
        // progress.
        this.workHandler.removeMessages(200003);

        String appVer = String.valueOf(VersionUtil.getVersionCode(context));
        String appChannel = ChannelUtil.getChannel(context);
        // A failed login goes through LoginCallback to the given ErrorCallback; a successful one
        // continues to createOrder.
        this.mediaControl.login(host, port, deviceId, uid, 2, appVer,
                appChannel, 8, token,
                new LoginCallback(this, LoginRespModel.class, callback));
    }

    /**
     * 作业下单
     *
     * @param orderInfo
     */
    private void createOrder(OrderInfo orderInfo) {
        // Runs after a successful login and again for message 200009. The reply comes to
        // CreateOrderCallback, which sets roomId.
        if (this.isActive()) {
            if (this.mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }

            if (orderInfo != null) {
                CreateOrderCallback callback = new CreateOrderCallback(
                        this, OrderRespModel.class);
                // src 0, 1 and 4 send an image question, and 2 and 3 send a text question; other
                // src values send no request.
                if (orderInfo.getSrc() == 0 || orderInfo.getSrc() == 1 || orderInfo.getSrc() == 4) {
                    mediaControl.submitImgQuestion(orderInfo, callback);
                } else if (orderInfo.getSrc() == 2 || orderInfo.getSrc() == 3) {
                    mediaControl.submitTextQuestion(orderInfo, callback);
                }
            } else {
                reportError(new LiveError(-115, "参数为空，创建订单失败"));
            }
        }
    }

    /**
     * 重新提问
     */
    public void restartQuestion() {
        // Tears down the audio and submits the logs, resets the flow state, then queues 200009 so
        // that WorkHandler places the order again with the same orderInfo over the existing login.
        this.releaseAll();
        this.resetState();
        LiveLog.e("学生重新提问了");
        this.workHandler.sendEmptyMessage(200009);
    }

    /**
     * Resets only the status, the log and three flow fields. roomId, teacherId, sessionId and
     * errorCode keep their values until the next flow overwrites them.
     */
    private void resetState() {
        this.setStatus(LiveStatus.DEFAULT);
        this.liveLog = LiveLog.createInstance();
        this.voiceChannelReady = false;
        this.liveStarted = false;
        this.grabCount = 0;
    }

    public String getRoomId() {
        return roomId;
    }

    // 状态枚举
    public enum LiveStatus {
        /**
         * 默认状态
         */
        DEFAULT,

        /**
         * 等待老师抢单
         */
        TC_WAIT,

        /**
         * Entered from TC_WAIT on the first teacher grab. While the status is TC_FILTER, each
         * further grab raises grabCount.
         */
        TC_FILTER,

        /**
         * 老师与学生建立连接
         */
        TC_LINKED,

        /**
         * 直播开始
         */
        LIVEING,

        /**
         * 暂停讲解
         */
        PAUSE,

        /**
         * 取消订单
         */
        CANCEL,

        /**
         * 结束讲解
         */
        END,

        /**
         * 重连中
         */
        RECONNECTING,

        /**
         * 断开中
         */
        DISCONNECT,
    }

    /**
     * The status checks elsewhere use compareTo(...) == 0, which for an enum is true only for the
     * same constant, so reordering the constants leaves those checks unchanged.
     */
    private void setStatus(LiveStatus status) {
        this.status = status;
    }

    public LiveStatus getStatus() {
        return this.status;
    }

    public boolean isLiveStarted() {
        return liveStarted;
    }


    public int getTeacherId() {
        return teacherId;
    }

    /**
     * 提交日志
     */

    public void submitLogs() {
        // Called on a ThreadUtil thread through ReleaseAllTask. The statistics default to "0" when
        // audioLive is gone or a key is missing. errorCode is the last code stored by endLive,
        // cancelOrder or handleAudioError.
        LiveLog.e("submitLogs start");
        if (liveLog != null) {
            String netQuality = "0";
            String code = String.valueOf(errorCode);
            String tcEnableAecm = "0";

            if (audioLive != null) {
                HashMap<String, String> map = audioLive.getStatistics();
                if (map != null) {
                    String netQuality2 = map.get("netQuality");
                    if (netQuality2 != null) {
                        netQuality = netQuality2;
                    }
                    tcEnableAecm = map.get("tcEnableAecm");
                    if (tcEnableAecm == null) {
                        tcEnableAecm = "0";
                    }
                }
            }

            // 1v1日志上报
            String[] params = buildLogArgs(this.roomId, tcEnableAecm, netQuality, code);
            String logUrl = LogReporter.build(liveLog.getLogs(), 3, "RTC_1v1", params);
            // When LogReporter.build returns null, the upload is skipped but the log is still
            // destroyed.
            if (logUrl != null) {
                LogReporter.report(logUrl, TimeUtil.now());
            }
            liveLog.destory();
            // With liveLog null, a second call only writes the start and end log lines.
            liveLog = null;
        }
        LiveLog.e("submitLogs end");
    }

    public String[] buildLogArgs(String roomId, String tcEnableAecm, String netQuality, String code) {
        // The order is roomId, tcEnableAecm, code, netQuality, so code goes third and netQuality
        // fourth. For example, buildLogArgs("r", "1", "0", "5") gives {"r", "1", "5", "0"}.
        return new String[]{roomId, tcEnableAecm, code, netQuality};
    }

    /**
     * 功能：销毁直播服务
     */
    public void destroy() {
        // Cleared first so that isActive() turns false before anything else, which stops the
        // callbacks and the queued work that arrive during teardown.
        instance = null;

        LiveLog.e("LiveManager destory start");

        // Removing every pending message also drops a waiting 10-second msgCode11 fallback and any
        // queued reconnect or re-order.
        uiHandler.removeCallbacksAndMessages(null);
        workHandler.removeCallbacksAndMessages(null);

        // 销毁IM
        if (mediaControl != null) {
            // In DISCONNECT there is no link to log out over, so the control connection is torn
            // down directly. Otherwise logout is sent, and LogoutCallback tears the connection
            // down when the reply arrives.
            if (LiveStatus.DISCONNECT.compareTo(this.getStatus()) == 0) {
                this.destroyMediaControl();
            } else {
                mediaControl.logout(sessionId, new LogoutCallback(this,
                        BaseModel.class));
            }
        }
        this.releaseAll();
        LiveLog.e("LiveManager destory end");
    }

    /**
     * Audio is destroyed on the calling thread, and the log upload runs on a ThreadUtil thread.
     */
    private void releaseAll() {
        this.destroyAudioServer();
        ThreadUtil.execute(new ReleaseAllTask(this));
    }

    final void destroyMediaControl() {
        LiveLog.e("mLiveMediaControl destory start");
        if (mediaControl != null) {
            mediaControl.destory();
        }
        LiveLog.e("mLiveMediaControl destory finsh");
    }

    // 链接语音
    private void connectAudioServer(String loginname, String password,
                                    String address) {
        // Called only from VoiceChannelTask after it has set audioLive. The session then reports
        // back through the listener callbacks, starting with onCallResult.
        LiveLog.e("connectAudioServer,connArg1:" + loginname + ",connArg2:" + password + ",connArg3:" + address);
        audioLive.connect(loginname, String.valueOf(password), address);
    }

    /**
     * 发起语音呼叫
     *
     * @param callId
     */
    private void callAudioServer(String callId) {
        // Reached only from onCallResult with retCode 1. It throws if the voice session was torn
        // down in the meantime.
        if (this.audioLive == null) {
            throw new RuntimeException("mAudioLive is null");
        } else {
            LiveLog.e("callAudioServer,callId:" + callId);
            audioLive.call(callId);
        }
    }

    /**
     * 功能：销毁语音库
     */
    final synchronized void destroyAudioServer() {
        // Synchronized on the manager, the same lock VoiceChannelTask holds while assigning
        // audioLive, so a teardown and a new assignment do not interleave. Repeated calls only
        // write log lines, since audioLive is null after the first.
        LiveLog.e("destoryAudioServer start");
        if (this.audioLive != null) {
            audioLive.destroy();
        }
        this.audioLive = null;
        LiveLog.e("destoryAudioServer end");
    }

    /**
     * 结束讲解
     */
    public void endLive(boolean isStudentCall, int code, String text) {
        if (this.isActive()) {
            if (this.mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            // Stored for the log upload in submitLogs.
            this.errorCode = code;
            // This is a fallback: if no reply arrives within 10 seconds, the page still gets
            // msgCode11 with a null obj. When EndLiveCallback's msgCode11 is handled first,
            // UiHandler removes this pending message, so the page sees one end event.
            this.uiHandler.sendEmptyMessageDelayed(msgCode11, 10000);
            this.mediaControl.stEndExplain(this.roomId, code, text,
                    new EndLiveCallback(this, EndLiveModel.class,
                            isStudentCall));
        }
    }

    /**
     * 取消订单
     */
    public void cancelOrder(int code, String text) {
        if (this.isActive()) {
            if (this.mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            // As in endLive, errorCode feeds the log upload, and the delayed msgCode11 stands in
            // if the cancel reply never comes.
            this.errorCode = code;
            this.uiHandler.sendEmptyMessageDelayed(msgCode11, 10000);
            this.mediaControl.stCancelOrder(this.roomId,
                    code, text,
                    new CancelOrderCallback(this,
                            OrderRespModel.class));
        }
    }

    /**
     * 由于音频问题取消订单
     *
     * @param code
     * @param text
     */
    private void handleAudioError(int retcode, int code, String text) {
        if (this.isActive()) {
            if (this.mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            // retcode becomes errorCode for the log upload. code goes into the LiveError that the
            // error callback reports.
            this.errorCode = retcode;
            LiveLog.e("音频错误，取消订单, code＝" + code + ",text="
                    + text);

            // 与老师建立连接之后
            if (LiveStatus.LIVEING.compareTo(this.getStatus()) == 0) {
                this.setStatus(LiveStatus.END);
                // Drops a queued reconnect; the status set above would also make WorkHandler skip
                // it.
                this.workHandler.removeMessages(200003);

                this.mediaControl.stEndExplain(
                        this.roomId, retcode, text,
                        new EndExplainErrorCallback(this, OrderRespModel.class, code));
            } else {
                this.setStatus(LiveStatus.CANCEL);
                this.workHandler.removeMessages(200003);

                this.mediaControl.stCancelOrder(this.roomId,
                        retcode, text,
                        new CancelOrderErrorCallback(this,
                                OrderRespModel.class, code));
            }
        }
    }


    /**
     * 添加题目图片
     *
     * @param url
     */
    public void addQuestionImg(String url) {
        if (this.isActive()) {
            if (this.mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }

            this.mediaControl.addQuestionImg(url, this.roomId,
                    new AddQuestionImgCallback(this, OrderRespModel.class));
        }
    }

    /**
     * 暂停讲解
     */
    public void suspendExplain() {
        if (this.isActive()) {
            if (this.mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            // Audio pauses at once, but the status becomes PAUSE and msgCode16 is sent only when
            // the server confirms. recoverExplain mirrors this with resume, LIVEING and msgCode17.
            this.mediaControl.stSuspendExplain(this.roomId,
                    new SuspendExplainCallback(this, OrderRespModel.class));
            if (this.audioLive != null) {
                this.audioLive.pause();
            }
        }
    }

    /**
     * 恢复讲解
     */
    public void recoverExplain() {
        if (this.isActive()) {
            if (this.mediaControl == null) {
                throw new RuntimeException("mLiveMediaControl is null");
            }
            this.mediaControl.stRecoverExplain(this.roomId,
                    new RecoverExplainCallback(this, OrderRespModel.class));
            if (this.audioLive != null) {
                this.audioLive.resume();
            }
        }
    }

    @Override
    public void onCallResult(int retCode, String statusCodeDes) {
        // retCode 1 means the audio connect worked, so the call is placed with the stored callId;
        // any other value starts the audio error flow with log code 2202.
        if (retCode == 1) {
            callAudioServer(callId);
        } else {
            handleAudioError(2202, -111, statusCodeDes);
        }

    }

    @Override
    public void onCallEnter(int retCode, String statusCode) {
        // The server is told 0 on success and 1 otherwise. On failure the audio error flow starts
        // first, and the enter-room report is still sent.
        int code = 1;
        if (retCode == 1) {
            LiveLog.e("呼叫成功，与音频通道连接成功");
            code = 0;
        } else {
            handleAudioError(2203, -111, statusCode);
        }

        this.mediaControl.stEnterRoom(this.roomId, code, statusCode,
                new EnterRoomCallback(this, OrderRespModel.class));
    }

    @Override
    public void onAudioConnected() {

        LiveLog.e("与老师音频连接成功，可以正常通话了");

    }

    @Override
    public void onAudioError(int retCode, String statusCode) {
        // Audio errors count only while voiceChannelReady is true. It turns true on a successful
        // assignment and false again in resetState, resetReconnect and the end and cancel paths.
        if (this.voiceChannelReady) {
            // 音频错误码映射为上报码
            switch (retCode) {
                case 1001:
                    handleAudioError(2204, -113,
                            statusCode);
                    break;
                case 1002:
                    handleAudioError(
                            2206, -113,
                            statusCode);
                    break;
                case 1003:
                    handleAudioError(
                            2207, -113,
                            statusCode);
                    break;
                case 1004:
                    handleAudioError(
                            2205, -112,
                            statusCode);
                    break;
                default:
                    // do noting,只处理上面4个错误
                    break;

            }
        }
    }

    /**
     * Runs on a ThreadUtil thread from ReconnectTask after a drop, a local hangup or a reconnect.
     * It clears the voice flag, destroys the audio and tells the page with msgCode15.
     */
    final void resetReconnect() {
        if (this.isActive()) {
            this.voiceChannelReady = false;
            this.destroyAudioServer();
            this.uiHandler.sendEmptyMessage(msgCode15);
        }
    }

    /**
     * 重新连接
     */
    public void reconnect() {
        // Reached from WorkHandler on 200003, and only while DISCONNECT. RECONNECTING keeps
        // onDisconnect from overwriting lastStatus if the link drops again before the relogin
        // reply.
        this.setStatus(LiveStatus.RECONNECTING);
        this.uiHandler.sendEmptyMessage(msgCode13);
        this.mediaControl.relogin(new ReloginCallback(this,
                LoginRespModel.class));
        runInBackground();
    }


    @Override
    public void onDisconnect(BaseModel baseModel) {
        // A repeated drop while already DISCONNECT is ignored.
        if (LiveStatus.DISCONNECT.compareTo(this.getStatus()) != 0) {
            // 这通电话咱们自己挂断了
            if (LiveStatus.CANCEL.compareTo(this.getStatus()) == 0
                    || LiveStatus.END.compareTo(this.getStatus()) == 0) {
                this.resetReconnect();
            } else {// 否则视为网络问题，尝试重连
                // Example: a drop during LIVEING releases the audio, stores lastStatus = LIVEING,
                // sets DISCONNECT and queues 200003. reconnect() then sets RECONNECTING, and a
                // successful relogin restores LIVEING.
                runInBackground();
                disconnectTime = TimeUtil.now();
                // Keeps the status from before the drop, since the next line overwrites it with
                // DISCONNECT. A drop during a reconnect keeps the status saved earlier.
                if (LiveStatus.RECONNECTING.compareTo(this.getStatus()) != 0) {
                    lastStatus = this.getStatus();
                }
                this.setStatus(LiveStatus.DISCONNECT);

                this.workHandler.sendEmptyMessage(200003);
            }
        }
    }

    /**
     * The status to restore after a successful relogin. It is null until the first drop, in which
     * case ReloginCallback falls back to DEFAULT.
     */
    LiveStatus lastStatus;

    private void runInBackground() {
        ThreadUtil.execute(new ReconnectTask(this));
    }

    @Override
    public void onTeacherGrab(TeacherGrabModel teacherGrabModel) {
        // The two ifs are separate, so the first grab in TC_WAIT both switches to TC_FILTER and is
        // counted: the first grab gives grabCount 1 and the second gives 2, each with msgCode5.
        // Grabs in any other status are ignored.
        if (LiveStatus.TC_WAIT.compareTo(this.getStatus()) == 0) {
            this.setStatus(LiveStatus.TC_FILTER);
        }
        if (LiveStatus.TC_FILTER.compareTo(this.getStatus()) == 0) {
            this.grabCount += 1;
            LiveLog.e("第" + grabCount + "个老师抢单");
            this.uiHandler.sendEmptyMessage(msgCode5);
        }

    }

    @Override
    public void onAssignOrderNotify(AssignOrderNotifyModel model) {
        if (this.isActive()) {
            if (model.isSuccess()) {
                // From here on, onAudioError acts on audio errors.
                voiceChannelReady = true;
                this.teacherId = model.getTeacherId();
                this.uiHandler.sendEmptyMessage(msgCode6);
                // The reply goes to VoiceChannelCallback, which continues on the main thread in
                // handleVoiceChannel.
                mediaControl.createVoiceChannel(model.getOrderId(), model.getTeacherId(),
                        new VoiceChannelCallback(this, VoiceChannelRespModel.class));
            } else {
                this.uiHandler.sendEmptyMessage(msgCode4);
            }
        }
    }

    @Override
    public void onTcBeginNotify(TCBeginNotifyModel model) {
        if (this.isActive()) {
            // liveStarted stays true until resetState. The LIVEING status makes later audio errors
            // end the session instead of cancelling the order.
            this.liveStarted = true;
            this.setStatus(LiveStatus.LIVEING);
            this.orderInfo.setLiveStartTime(TimeUtil.now());
            this.uiHandler.sendEmptyMessage(msgCode10);
        }
    }

    private void handleVoiceChannel(VoiceChannelRespModel model) {
        // Runs on the main thread, posted by VoiceChannelCallback. Only the "selfV2" operator is
        // set up; any other value shows a toast and a log line, and no call is started.
        if ("selfV2".equals(model.getOperId())) {
            Message msg = uiHandler.obtainMessage(msgCode7);
            msg.obj = model.getCid();// 获取拨打语音的cid
            uiHandler.sendMessage(msg);

            // Stored before the task runs, because onCallResult needs it once the audio connect
            // reports back.
            this.callId = String.valueOf(model.getCallId());

            ThreadUtil.submit(new VoiceChannelTask(this, model));

        } else {
            ToastUtil.show(this.context, "unsupported audio");
            LiveLog
                    .e("unsupported audio: model.getOperId()="
                            + model.getOperId());
        }
    }

    @Override
    public void onPeerDisconnect(PeerDisconnectNotifyModel model) {

    }

    @Override
    public void onTcCancelOrderNotify(TcCancelOrderNotifyModel model) {

        // The status and the audio are reset before the page is told, so the page already sees
        // CANCEL from getStatus().
        this.setStatus(LiveStatus.CANCEL);

        this.voiceChannelReady = false;
        this.destroyAudioServer();

        if (model != null) {
            // cancelType 1 shows the server's message as an error, 2 and 4 send msgCode9, and 3 or
            // any other value sends msgCode12.
            if (1 == model.getCancelType()) {
                this.reportError(new LiveError(-101, model.getMessage()));
            } else if (2 == model.getCancelType() || 4 == model.getCancelType()) {
                this.uiHandler.sendEmptyMessage(msgCode9);
            } else if (3 == model.getCancelType()) {
                this.uiHandler.sendEmptyMessage(msgCode12);
            } else {
                this.uiHandler.sendEmptyMessage(msgCode12);
            }
        } else {
            this.reportError(new LiveError(-101, "老师已取消答疑"));
        }
    }

    @Override
    public void onTeacherPush(TeacherPushModel model) {

        LiveLog.e("notifyTeacherPushOrder ========================");
    }

    @Override
    public void onEndLive(EndLiveModel endLiveModel) {
        // Only a successful end notice is passed on, as msgCode11. Handling it also removes a
        // pending 10-second fallback from endLive.
        if (endLiveModel != null && endLiveModel.isSuccess()) {
            if (this.isActive()) {
                this.voiceChannelReady = false;

                Message msg = uiHandler.obtainMessage(msgCode11);
                msg.obj = endLiveModel;
                uiHandler.sendMessage(msg);
            }
        }
    }

    @Override
    public void onServerPush(ServerPushModel model) {

        // 后台推送的消息
        if (model != null) {
            // Only type 1 is handled. Its content is JSON parsed into ServerPushMessageModel, and
            // a reward with popup fields goes out as msgCode3 with the fields in the Bundle, which
            // listeners read through peekData.
            if (model.getType() == 1) {
                ServerPushMessageModel messageModel = JsonParser
                        .getInstance().fromJson(model.getContent(),
                                ServerPushMessageModel.class);
                if (messageModel != null) {
                    ServerPushMessageModel.RewardInfo rewardInfo = messageModel.getRewardInfo();
                    if (rewardInfo != null) {
                        String popupTitle = rewardInfo.getPopupTitle();
                        String popupContent = rewardInfo.getPopupContent();
                        String popupButton = rewardInfo.getPopupButton();
                        int maxDispenseTime = messageModel.getMaxDispenseTime();
                        int popupTime = rewardInfo.getPopupTime();

                        Bundle bundle = new Bundle();
                        bundle.putString("popupTitle", popupTitle);
                        bundle.putString("popupContent", popupContent);
                        bundle.putString("popupButton", popupButton);
                        bundle.putInt("popupTime", popupTime);
                        // maxDispenseTime is an int stored with putLong, so readers must use
                        // getLong.
                        bundle.putLong("maxDispenseTime", maxDispenseTime);

                        Message msg = uiHandler.obtainMessage(msgCode3);
                        msg.setData(bundle);
                        uiHandler.sendMessage(msg);
                    }
                }
            }
        }
    }

    @Override
    public void onNotification(NotificationModel model) {
        if (model != null) {
            // Code 0 marks the teacher link as set up; any other code starts the audio error flow
            // with log code 2209.
            if (0 == model.getCode()) {
                this.setStatus(LiveStatus.TC_LINKED);
                uiHandler.sendEmptyMessage(msgCode8);
            } else {
                handleAudioError(
                        2209, -112,
                        model.getMessage());
            }
        } else {
            LiveLog.e("impossible code branch");
        }
    }

    @Override
    public void onEvent(NetworkMonitor.Listener.Event event) {
    }

    /**
     * Failure hook of the login chain; ConnectHostCallback implements it to move on to the next
     * host.
     */
    interface ErrorCallback {
        void onError(int code, String errorMsg);
    }


    /**
     * 直播界面事件回调（与 orderListener 收到同样的界面消息）
     */
    LiveEventListener eventListener;

    public void setEventListener(LiveEventListener listener) {
        this.eventListener = listener;
    }

    /**
     * 后台消息：200003 断线后重连，200009 重新提问（重新下单）
     */
    static class WorkHandler extends Handler {
        private final LiveManager manager;

        WorkHandler(LiveManager manager) {
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            // Queued work is dropped after destroy() or once another manager has replaced this
            // one.
            if (!manager.isActive()) {
                return;
            }
            if (msg.what == 200003) {
                // The status check skips the reconnect if the state has moved on since the message
                // was queued, for example to END or CANCEL.
                if (LiveStatus.DISCONNECT.compareTo(manager.getStatus()) == 0) {
                    manager.reconnect();
                }
            } else if (msg.what == 200009) {
                manager.createOrder(manager.orderInfo);
            }
        }
    }

    /**
     * 主线程：把界面消息交给页面回调
     */
    static class UiHandler extends Handler {
        private final LiveManager manager;

        UiHandler(LiveManager manager, Looper looper) {
            super(looper);
            this.manager = manager;
        }

        @Override
        public void handleMessage(Message msg) {
            // 收到结束消息后，去掉仍在等待的10秒兜底消息
            if (msg.what == manager.msgCode11) {
                removeMessages(manager.msgCode11);
            }
            // eventListener is called before orderListener, both with the same what, obj and
            // Bundle; neither call checks isActive().
            if (manager.eventListener != null) {
                manager.eventListener.onLiveEvent(msg.what, msg.obj, msg.peekData());
            }
            if (manager.orderListener != null) {
                manager.orderListener.onLiveEvent(msg.what, msg.obj, msg.peekData());
            }
        }
    }

    /**
     * 登录失败时按顺序换下一个控制服务器，转一圈回到起点仍失败则上报
     */
    static class ConnectHostCallback implements ErrorCallback {
        private final LiveManager manager;
        private final int index;
        private final List<LiveControlHost> list;
        private final int backIndex;
        private final String deviceId;
        private final String uid;

        ConnectHostCallback(LiveManager manager, int index, List<LiveControlHost> list, int backIndex,
                            String deviceId, String uid) {
            this.manager = manager;
            this.index = index;
            this.list = list;
            this.backIndex = backIndex;
            this.deviceId = deviceId;
            this.uid = uid;
        }

        @Override
        public void onError(int code, String errorMsg) {
            // Example with 3 hosts starting at 1: failures try host 2, then host 0, and the
            // failure of host 0 gives next = 1 == backIndex, so the error is reported after each
            // host was tried once. With one host, the first failure is reported at once.
            int next = (index + 1) % list.size();
            if (next == backIndex) {
                manager.reportError(new LiveError(code, errorMsg));
            } else {
                LiveLog.e("连接控制服务器失败，换下一个：" + next);
                manager.connectHost(list, next, backIndex, deviceId, uid);
            }
        }
    }

    /**
     * 持有 LiveManager 的模型回调
     */
    abstract static class ManagerCallback<T> extends LiveMediaControl.ModelCallback<T> {
        /**
         * Shared base for the reply handlers below. Each one gets its reply in onParsed and acts
         * on the manager it holds.
         */
        final LiveManager manager;

        ManagerCallback(LiveManager manager, Class<T> clazz) {
            super(clazz);
            this.manager = manager;
        }
    }

    static class LoginCallback extends ManagerCallback<LoginRespModel> {
        private final ErrorCallback errorCallback;

        LoginCallback(LiveManager manager, Class<LoginRespModel> clazz, ErrorCallback errorCallback) {
            super(manager, clazz);
            this.errorCallback = errorCallback;
        }

        @Override
        public void onParsed(LoginRespModel model) {
            // sessionId is kept for logout, and the order is created right after login. A null
            // reply counts as a failure with -114.
            if (model != null && model.isSuccess()) {
                manager.sessionId = model.getSessionId();
                LiveLog.e("登录控制服务器成功 sessionId=" + model.getSessionId());
                manager.createOrder(manager.orderInfo);
            } else if (errorCallback != null) {
                errorCallback.onError(model == null ? -114 : model.getCode(),
                        model == null ? "连接控制服务器失败" : model.getMessage());
            }
        }
    }

    static class ReloginCallback extends ManagerCallback<LoginRespModel> {
        ReloginCallback(LiveManager manager, Class<LoginRespModel> clazz) {
            super(manager, clazz);
        }

        @Override
        public void onParsed(LoginRespModel model) {
            if (model != null && model.isSuccess()) {
                LiveLog.e("重连成功");
                // Restores the status saved by onDisconnect, then tells the page with msgCode14.
                manager.setStatus(manager.lastStatus == null ? LiveStatus.DEFAULT : manager.lastStatus);
                manager.uiHandler.sendEmptyMessage(manager.msgCode14);
            } else {
                // A null reply gives a null message, which reportError turns into the default
                // disconnect text; only an active manager shows it.
                manager.reportError(new LiveError(model == null ? -114 : model.getCode(),
                        model == null ? null : model.getMessage()));
            }
        }
    }

    static class CreateOrderCallback extends ManagerCallback<OrderRespModel> {
        CreateOrderCallback(LiveManager manager, Class<OrderRespModel> clazz) {
            super(manager, clazz);
        }

        @Override
        public void onParsed(OrderRespModel model) {
            if (model != null && model.isSuccess()) {
                // roomId becomes the order id, which every later request and the log upload use.
                manager.roomId = model.getOrderId();
                manager.setStatus(LiveStatus.TC_WAIT);
                Message msg = manager.uiHandler.obtainMessage(manager.msgCode2);
                msg.obj = model.getOrderId();
                manager.uiHandler.sendMessage(msg);
            } else {
                manager.reportError(new LiveError(-115,
                        model == null ? "创建订单失败" : model.getMessage()));
            }
        }
    }

    static class LogoutCallback extends ManagerCallback<BaseModel> {
        LogoutCallback(LiveManager manager, Class<BaseModel> clazz) {
            super(manager, clazz);
        }

        @Override
        public void onParsed(BaseModel model) {
            // The reply is not examined; any reply tears down the control connection.
            manager.destroyMediaControl();
        }
    }

    /**
     * 后台提交本次日志
     */
    static class ReleaseAllTask implements Runnable {
        private final LiveManager manager;

        ReleaseAllTask(LiveManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            manager.submitLogs();
        }
    }

    /**
     * 断线/重连时先释放音频
     */
    static class ReconnectTask implements Runnable {
        private final LiveManager manager;

        ReconnectTask(LiveManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            manager.resetReconnect();
        }
    }

    static class EndLiveCallback extends ManagerCallback<EndLiveModel> {
        private final boolean isStudentCall;

        EndLiveCallback(LiveManager manager, Class<EndLiveModel> clazz, boolean isStudentCall) {
            super(manager, clazz);
            this.isStudentCall = isStudentCall;
        }

        @Override
        public void onParsed(EndLiveModel model) {
            LiveLog.e("结束讲解应答，学生发起：" + isStudentCall);
            // Acts on any reply, successful or not, and without an isActive() check. When it is
            // handled, the msgCode11 sent here removes the pending fallback from endLive.
            manager.setStatus(LiveStatus.END);
            manager.voiceChannelReady = false;
            manager.destroyAudioServer();
            Message msg = manager.uiHandler.obtainMessage(manager.msgCode11);
            msg.obj = model;
            manager.uiHandler.sendMessage(msg);
        }
    }

    static class CancelOrderCallback extends ManagerCallback<OrderRespModel> {
        CancelOrderCallback(LiveManager manager, Class<OrderRespModel> clazz) {
            super(manager, clazz);
        }

        @Override
        public void onParsed(OrderRespModel model) {
            manager.setStatus(LiveStatus.CANCEL);
            manager.voiceChannelReady = false;
            manager.destroyAudioServer();
            // Sends msgCode11 with no obj, the same as the fallback, so the page cannot tell the
            // two apart.
            manager.uiHandler.sendEmptyMessage(manager.msgCode11);
        }
    }

    static class EndExplainErrorCallback extends ManagerCallback<OrderRespModel> {
        private final int code;

        EndExplainErrorCallback(LiveManager manager, Class<OrderRespModel> clazz, int code) {
            super(manager, clazz);
            this.code = code;
        }

        @Override
        public void onParsed(OrderRespModel model) {
            // The reply is not examined. The page gets the fixed message, and code keeps the
            // LiveError code passed to handleAudioError.
            manager.voiceChannelReady = false;
            manager.destroyAudioServer();
            manager.reportError(new LiveError(code, "语音连接中断，答疑已结束"));
        }
    }

    static class CancelOrderErrorCallback extends ManagerCallback<OrderRespModel> {
        private final int code;

        CancelOrderErrorCallback(LiveManager manager, Class<OrderRespModel> clazz, int code) {
            super(manager, clazz);
            this.code = code;
        }

        @Override
        public void onParsed(OrderRespModel model) {
            manager.voiceChannelReady = false;
            manager.destroyAudioServer();
            manager.reportError(new LiveError(code, "语音连接失败，已取消答疑"));
        }
    }

    static class AddQuestionImgCallback extends ManagerCallback<OrderRespModel> {
        AddQuestionImgCallback(LiveManager manager, Class<OrderRespModel> clazz) {
            super(manager, clazz);
        }

        @Override
        public void onParsed(OrderRespModel model) {
            if (model == null || !model.isSuccess()) {
                ToastUtil.show(manager.context, "图片发送失败");
            }
        }
    }

    static class SuspendExplainCallback extends ManagerCallback<OrderRespModel> {
        SuspendExplainCallback(LiveManager manager, Class<OrderRespModel> clazz) {
            super(manager, clazz);
        }

        @Override
        public void onParsed(OrderRespModel model) {
            // The status changes only on a confirmed success for an active manager; the audio was
            // already paused in suspendExplain.
            if (model != null && model.isSuccess() && manager.isActive()) {
                manager.setStatus(LiveStatus.PAUSE);
                manager.uiHandler.sendEmptyMessage(manager.msgCode16);
            }
        }
    }

    static class RecoverExplainCallback extends ManagerCallback<OrderRespModel> {
        RecoverExplainCallback(LiveManager manager, Class<OrderRespModel> clazz) {
            super(manager, clazz);
        }

        @Override
        public void onParsed(OrderRespModel model) {
            if (model != null && model.isSuccess() && manager.isActive()) {
                manager.setStatus(LiveStatus.LIVEING);
                manager.uiHandler.sendEmptyMessage(manager.msgCode17);
            }
        }
    }

    static class EnterRoomCallback extends ManagerCallback<OrderRespModel> {
        EnterRoomCallback(LiveManager manager, Class<OrderRespModel> clazz) {
            super(manager, clazz);
        }

        @Override
        public void onParsed(OrderRespModel model) {
            // Only logs; a failed enter-room reply causes no further action.
            LiveLog.e("enterRoom " + (model != null && model.isSuccess() ? "ok" : "fail"));
        }
    }

    static class VoiceChannelCallback extends ManagerCallback<VoiceChannelRespModel> {
        VoiceChannelCallback(LiveManager manager, Class<VoiceChannelRespModel> clazz) {
            super(manager, clazz);
        }

        @Override
        public void onParsed(final VoiceChannelRespModel model) {
            if (!manager.isActive()) {
                return;
            }
            if (model != null && model.isSuccess()) {
                // handleVoiceChannel 发送界面消息并提交任务，回到主线程执行
                manager.uiHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        manager.handleVoiceChannel(model);
                    }
                });
            } else {
                // A failed or null reply goes to the audio error flow with log code 2201, which
                // cancels the order or ends the session depending on the status.
                manager.handleAudioError(2201, -111, model == null ? "创建语音通道失败" : model.getMessage());
            }
        }
    }

    /**
     * 建立语音：优先使用页面提供的 RtcSession，音频事件回到本对象
     */
    static class VoiceChannelTask implements Runnable {
        private final LiveManager manager;
        private final VoiceChannelRespModel model;

        VoiceChannelTask(LiveManager manager, VoiceChannelRespModel model) {
            this.manager = manager;
            this.model = model;
        }

        @Override
        public void run() {
            // Runs on a ThreadUtil thread submitted by handleVoiceChannel.
            if (!manager.isActive()) {
                return;
            }
            // Holds the same lock as destroyAudioServer while choosing and storing the session.
            synchronized (manager) {
                RtcSession session = manager.audioProvider != null ? manager.audioProvider.getRtcSession() : null;
                if (session == null) {
                    session = new RtcSession(manager.context);
                }
                session.setListener(manager);
                manager.audioLive = session;
            }
            // The voice connection uses the cid as login name, the call id as password and the
            // control server's host as address; it runs outside the lock.
            manager.connectAudioServer(model.getCid(), String.valueOf(model.getCallId()),
                    manager.serverHost);
        }
    }

}
