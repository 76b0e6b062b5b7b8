/*
 * Connects the app's live question-and-answer session to a native library. Java request wrappers
 * pass login, order and session calls to native methods, each with a ResponseCallback. Public
 * callback methods receive JSON events from native code, parse them into model classes and pass
 * them to a single NotifyListener. Each request wrapper puts its native call in a Runnable and
 * gives it to WBThreadMgr.run. Every event callback except OnDisconnect is posted to a main-looper
 * Handler before the listener is called. The constructor starts the native side, and destory tears
 * it down through the same WBThreadMgr hand-off.
 */
package com.obbelix.live;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.obbelix.common.AppContextHolder;
import com.obbelix.common.json.JSon;
import com.obbelix.common.utils.WBThreadMgr;
import com.obbelix.live.model.AssignOrderNotifyModel;
import com.obbelix.live.model.BaseModel;
import com.obbelix.live.model.EndLiveModel;
import com.obbelix.live.model.NotificationModel;
import com.obbelix.live.model.OrderInfo;
import com.obbelix.live.model.PeerDisconnectNotifyModel;
import com.obbelix.live.model.ServerPushModel;
import com.obbelix.live.model.TCBeginNotifyModel;
import com.obbelix.live.model.TcCancelOrderNotifyModel;
import com.obbelix.live.model.TeacherGrabModel;
import com.obbelix.live.model.TeacherPushModel;
import com.obbelix.rtc.oto.ObbelixRtcManager;

import org.json.JSONObject;

public class LiveMediaControl {

    /**
     * Receives every parsed native event. It is set in the constructor and read each time an event
     * arrives, so a null listener turns every event callback into a no-op.
     */
    NotifyListener mNotifyListener;
    /**
     * Bound to the main looper, so runnables posted through looperExecute run on the Android main
     * thread in the order they were posted.
     */
    private Handler eventHandler;

    static {
        // Both libraries load when the class is first initialised, before any native method can
        // run. If either library cannot be found, class initialisation fails with
        // UnsatisfiedLinkError.
        System.loadLibrary("prof");
        System.loadLibrary("media_control");
    }

    /**
     * The Handler and listener are assigned before start() runs, so any event raised while the
     * native side is starting already finds both in place. start() runs on the constructing
     * thread, without the WBThreadMgr hand-off that the request wrappers use.
     */
    public LiveMediaControl(NotifyListener l) {
        this.eventHandler = new Handler(Looper.getMainLooper());
        mNotifyListener = l;
        start();
        HandlerThread ht = new HandlerThread("LiveUtil eventHandler");
        ht.start();
    }

    /**
     * Posts the runnable to the main-looper Handler. If eventHandler is null, the event is dropped
     * without notice.
     */
    private void looperExecute(Runnable runnable) {
        if (this.eventHandler != null) {
            this.eventHandler.post(runnable);
        }
    }

    //=================================== Native 成员函数 ===========================================

    private native void fun_d64124b306824e378791692ad81e9166();

    /**
     * Called only from start(), so it runs once for each instance during construction.
     */
    private native boolean fun_60c803e04dbf4fb2af61ead86f0f748b();

    private native void fun_265bcb58570a4278aa88cee010d2d6de();

    //================================= 外部调用函数 ================================================

    /**
     * 用户登录
     */
    final native void fun_01520ef1909c44018a707d82cd618eba(final String tc_id, final int tokenType, final String token,
                                  final String hostName, final int port, final String roomId, final String phoneNum, final int versionCode,
                                  final String osVersion, String wbInfo, ResponseCallback callback);

    /**
     * 重新登录
     */
    final native void fun_0fa1870a72e241cca3606c5a3d25bb87(ResponseCallback callback);
    /**
     * 退出登录
     */
    final native void fun_c1ef50183a584d56ab38a265240782d5(final int tc_id, ResponseCallback callback);

    /**
     * 提交图片订单
     */
    final native void fun_2e67d41977784e0197593a0f38cab444(final int src_type, String fileId,
                                           String uri, boolean auto_analyse, ResponseCallback callback);

    /**
     * 按 aid 提交订单
     */
    final native void fun_2e67d41977784e0197593a0f38cab444(final int src_type, String aid,
                                           boolean auto_analyse, ResponseCallback callback);

    /**
     * 创建语音通道
     */
    final native void fun_a86634260a524028af2359d7fb2aaf8b(final String orderId, final int uid,
                                               ResponseCallback callback);

    /**
     * 追加题目图片
     */
    final native void fun_007d24acbc4a4a13a37df0d3e79245b2(String imgUrl, String orderId,
                                           ResponseCallback callback);


    /**
     * 上报易信文件名
     */
    final native void fun_a21d6959bc1e4837846d04fc67fae541(String orderId,
                                                String file_name, ResponseCallback callback);

    /**
     * 进入房间
     */
    final native void fun_f8e0a8a9feae4ae09e28d4997e85da31(String orderId, int duration,
                                        String vid, ResponseCallback callback);

    /**
     * 暂停答疑
     */
    final native void fun_3a48204a04ab4c3aac6d3adddb920864(String orderId,
                                             ResponseCallback callback);

    /**
     * 恢复答疑
     */
    final native void fun_4aa5106918a9454e826ea1d597107112(String orderId,
                                             ResponseCallback callback);

    /**
     * 上报答疑结束
     */
    final native void fun_e4e333615d934654bba8a0d06e579832(String orderId, int duration,
                                         String vid, ResponseCallback callback);

    /**
     * 取消订单
     */
    final native void fun_a21d69594fc67fae541bc1e4837846d0(final String orderId, int reason,
                                          String description, ResponseCallback callback);

    /**
     * 销毁
     */
    public void destory() {
        // Sends teardown through WBThreadMgr.run, the same path the request wrappers use, instead
        // of calling destoryInternal directly here.
        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                destoryInternal();
            }
        });
    }

    private void start() {
        fun_60c803e04dbf4fb2af61ead86f0f748b();
    }

    /**
     * Because it is package-private, code in this package can call it without the WBThreadMgr
     * hand-off that destory adds. The two log lines bracket the native destroy call, so a start
     * line with no end line means the native step did not return normally.
     */
    final void destoryInternal() {
        LiveLog.e("LiveMediaControl －－> destory start");
        fun_d64124b306824e378791692ad81e9166();
        LiveLog.e("LiveMediaControl －－> destory end");
    }

    //=================================== java 函数 ===========================================

    public void login(final String tc_id, final int tokenType,
                      final String token, final String hostName, final int port,
                      final String roomId, final String phoneNum, final int versionCode,
                      final String osVersion, final ResponseCallback callback) {

        LiveLog.e("LiveMediaControl －－> login");
        // wbInfo is read from the application context here, on the calling thread, before the
        // hand-off. The Runnable then captures it along with the caller's arguments.
        final String wbInfo = ObbelixRtcManager.getWbInfo(AppContextHolder.getContext());

        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {

                // Passes the login arguments in their declared order, with wbInfo inserted just
                // before the callback. The native method returns void, so any reply can only come
                // back through callback.
                fun_01520ef1909c44018a707d82cd618eba(tc_id, tokenType, token, hostName, port, roomId,
                        phoneNum, versionCode, osVersion, wbInfo, callback);

            }
        });


    }

    public void relogin(ResponseCallback callback) {
        LiveLog.e("LiveMediaControl －－> relogin ");
        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                fun_0fa1870a72e241cca3606c5a3d25bb87(callback);
            }
        });

    }

    /**
     * Unlike login, which takes tc_id as a String, logout takes it as an int and logs it under the
     * label userId.
     */
    public void logout(final int tc_id, ResponseCallback callback) {
        LiveLog.e("LiveMediaControl －－> logout userId:" + tc_id);
        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                fun_c1ef50183a584d56ab38a265240782d5(tc_id, callback);
            }
        });
    }

    public void submitImgQuestion(final OrderInfo orderInfo, final ResponseCallback callback) {
        // A null order returns before anything is handed to WBThreadMgr, so callback is never
        // invoked and the caller gets no reply at all.
        if (orderInfo == null) {
            return;
        }

        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                // Uses the five-argument overload with fid and imgUrl. For an OrderInfo built with
                // the aid constructor, both of these values are null.
                fun_2e67d41977784e0197593a0f38cab444(orderInfo.getSrc(), orderInfo.getFid(),
                        orderInfo.getImgUrl(), orderInfo.isFirstOrder(), callback);
            }
        });
    }

    public void submitTextQuestion(final OrderInfo orderInfo, final ResponseCallback callback) {
        if (orderInfo == null) {
            return;
        }

        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                // Selects the four-argument overload of the same native method by passing aid
                // instead of fid and imgUrl. In both submit paths, orderInfo.isFirstOrder() fills
                // the native auto_analyse parameter.
                fun_2e67d41977784e0197593a0f38cab444(orderInfo.getSrc(), orderInfo.getAid(),
                        orderInfo.isFirstOrder(), callback);
            }
        });
    }

    public void createVoiceChannel(final String orderId,
                                   final int channelId, final ResponseCallback callback) {
        // The log labels channelId as tcId, while the value itself goes to the native uid
        // parameter.
        LiveLog.e("LiveMediaControl －－> createVoiceChannel: orderId="
                + orderId + ",tcId=" + channelId);
        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                fun_a86634260a524028af2359d7fb2aaf8b(orderId, channelId, callback);
            }
        });
    }

    public void addQuestionImg(final String imgUrl,
                               final String orderId, final ResponseCallback callback) {
        LiveLog.e("LiveMediaControl －－> addQuestionImg: orderId=" + orderId
                + ",imageUrl=" + imgUrl);
        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                fun_007d24acbc4a4a13a37df0d3e79245b2(imgUrl, orderId, callback);
            }
        });
    }

    public void stCancelOrder(final String orderId,
                              final int reason, final String description, final ResponseCallback callback) {
        LiveLog.e("LiveMediaControl －－> stCancelOrder: orderId=" + orderId
                + ",type=" + reason + ",info=" + description);
        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                fun_a21d69594fc67fae541bc1e4837846d0(orderId, reason, description, callback);
            }
        });
    }

    public void stEndExplain(final String orderId, final int duration,
                             final String vid, final ResponseCallback callback) {
        // The log reuses the type and info labels from stCancelOrder, but here they show duration
        // and vid.
        LiveLog.e("LiveMediaControl －－> stEndExplain: orderId=" + orderId
                + ",type=" + duration + ",info=" + vid);
        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                fun_e4e333615d934654bba8a0d06e579832(orderId, duration, vid, callback);
            }
        });

    }

    public void stSuspendExplain(final String orderId, final ResponseCallback callback) {
        LiveLog.e("LiveMediaControl －－> stSuspendExplain: orderId=" + orderId);
        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                fun_3a48204a04ab4c3aac6d3adddb920864(orderId, callback);
            }
        });
    }

    public void stRecoverExplain(final String orderId, final ResponseCallback callback) {
        LiveLog.e("LiveMediaControl －－> stRecoverExplain: orderId=" + orderId);
        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                fun_4aa5106918a9454e826ea1d597107112(orderId, callback);
            }
        });
    }

    public void stReportYixinFilename(final String orderId,
                                      final String file_name, final ResponseCallback callback) {
        LiveLog.e("LiveMediaControl －－> stReportYixinFilename: orderId="
                + orderId);
        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                fun_a21d6959bc1e4837846d04fc67fae541(orderId, file_name, callback);
            }
        });
    }

    /**
     * Takes the same orderId, duration and vid arguments as stEndExplain, but passes them to a
     * different native method.
     */
    public void stEnterRoom(final String orderId, final int duration,
                            final String vid, final ResponseCallback callback) {
        LiveLog.e("LiveMediaControl －－> stEnterRoom: orderId=" + orderId);
        WBThreadMgr.run(new Runnable() {
            @Override
            public void run() {
                fun_f8e0a8a9feae4ae09e28d4997e85da31(orderId, duration, vid, callback);
            }
        });

    }

    //=================================== Native 回调函数 ===========================================

    /**
     * JNI 回调方法
     * 网络连接断开
     */
    public void OnDisconnect(final JSONObject result) {
        // Unlike the Notify callbacks, this method calls the listener directly on whatever thread
        // the native side calls it from, without posting to the main looper. It checks the
        // listener before parsing, and a null result still reaches the listener as a null
        // BaseModel.
        LiveLog.e("LiveMediaControl －－> OnDisconnect:" + result);
        if (mNotifyListener != null) {
            BaseModel model = null;
            if(result != null) {
                model = JSon.getInstance().parse(result.toString(), BaseModel.class);
            }
            mNotifyListener.onDisconnect(model);
        }

    }

    public void NotifyOrderResult(final JSONObject object) {
        // The listener is checked when the runnable runs on the main thread, not when it is
        // posted. The JSONObject is turned back into text there and parsed into
        // AssignOrderNotifyModel, and a null object is passed on as null. The other Notify methods
        // follow the same pattern, each with its own model class and listener method.
        looperExecute(new Runnable() {
            @Override
            public void run() {
                if (mNotifyListener != null) {
                    mNotifyListener.onAssignOrderNotify(object != null
                            ? JSon.getInstance().parse(object.toString(), AssignOrderNotifyModel.class) : null);
                }
            }
        });
    }

    public void NotifyTcCancelOrder(final JSONObject object) {
        looperExecute(new Runnable() {
            @Override
            public void run() {
                if (mNotifyListener != null) {
                    mNotifyListener.onTcCancelOrderNotify(object != null
                            ? JSon.getInstance().parse(object.toString(), TcCancelOrderNotifyModel.class) : null);
                }
            }
        });
    }

    public void NotifyTcBeginExplain(final JSONObject object) {
        looperExecute(new Runnable() {
            @Override
            public void run() {
                if (mNotifyListener != null) {
                    mNotifyListener.onTcBeginNotify(object != null
                            ? JSon.getInstance().parse(object.toString(), TCBeginNotifyModel.class) : null);
                }
            }
        });
    }

    /**
     * Session-end events reach the listener as onEndLive, not under a name that matches this
     * callback.
     */
    public void NotifyTcEndExplain(final JSONObject object) {
        looperExecute(new Runnable() {
            @Override
            public void run() {
                if (mNotifyListener != null) {
                    mNotifyListener.onEndLive(object != null
                            ? JSon.getInstance().parse(object.toString(), EndLiveModel.class) : null);
                }
            }
        });
    }

    public void NotifyPeerDisconnect(final JSONObject object) {
        looperExecute(new Runnable() {
            @Override
            public void run() {
                if (mNotifyListener != null) {
                    mNotifyListener.onPeerDisconnect(object != null
                            ? JSon.getInstance().parse(object.toString(), PeerDisconnectNotifyModel.class) : null);
                }
            }
        });
    }

    public void NotifyGrabOrder(final JSONObject object) {
        looperExecute(new Runnable() {
            @Override
            public void run() {
                if (mNotifyListener != null) {
                    mNotifyListener.onTeacherGrab(object != null
                            ? JSon.getInstance().parse(object.toString(), TeacherGrabModel.class) : null);
                }
            }
        });
    }

    public void NotifyPushOrder(final JSONObject object) {
        looperExecute(new Runnable() {
            @Override
            public void run() {
                if (mNotifyListener != null) {
                    mNotifyListener.onTeacherPush(object != null
                            ? JSon.getInstance().parse(object.toString(), TeacherPushModel.class) : null);
                }
            }
        });
    }

    /**
     * System events are delivered through onNotification as a NotificationModel.
     */
    public void NotifySystem(final JSONObject object) {
        looperExecute(new Runnable() {
            @Override
            public void run() {
                if (mNotifyListener != null) {
                    mNotifyListener.onNotification(object != null
                            ? JSon.getInstance().parse(object.toString(), NotificationModel.class) : null);
                }
            }
        });
    }

    /**
     * Events from this callback reach the listener as onServerPush with a ServerPushModel.
     */
    public void NotifyStartAnalyzeQuestion(final JSONObject object) {
        looperExecute(new Runnable() {
            @Override
            public void run() {
                if (mNotifyListener != null) {
                    mNotifyListener.onServerPush(object != null
                            ? JSon.getInstance().parse(object.toString(), ServerPushModel.class) : null);
                }
            }
        });
    }

    /**
     * Turns the raw ResponseCallback into a typed one. onResponse logs the JSON under the model's
     * simple class name, parses it into modelClass and passes the result to onParsed. The Class
     * token is needed because T is erased at run time. Since onResponse is final, subclasses only
     * ever see the parsed model. A null json skips logging and calls onParsed(null). For example,
     * new ModelCallback<BaseModel>(BaseModel.class) gives onParsed a BaseModel.
     */
    public abstract static class ModelCallback<T> implements ResponseCallback {
        private Class<T> modelClass;

        public ModelCallback(Class<T> clazz) {
            this.modelClass = clazz;
        }

        @Override
        public final void onResponse(JSONObject json) {
            T t = null;
            if (json != null) {
                LiveLog.e(modelClass.getSimpleName() + ":" + json.toString());
                t = JSon.getInstance().parse(json.toString(), modelClass);
            }
            onParsed(t);
        }

        /**
         * 转换Model完成
         */
        public abstract void onParsed(T model);
    }

    /**
     * The raw form of the reply to one request; ModelCallback is the typed implementation provided
     * in this class.
     */
    public interface ResponseCallback {
        void onResponse(JSONObject json);
    }

    /**
     * Each of its ten methods is called by exactly one native callback above. Every method except
     * onDisconnect runs on the main thread through looperExecute, and any argument is null when
     * the native JSON was null.
     */
    public interface NotifyListener {

        /**
         * 网络连接断开
         */
        void onDisconnect(BaseModel baseModel);

        void onNotification(NotificationModel notificationModel);

        void onTcCancelOrderNotify(TcCancelOrderNotifyModel response);

        void onAssignOrderNotify(AssignOrderNotifyModel response);

        void onTeacherGrab(TeacherGrabModel response);
        void onTeacherPush(TeacherPushModel response);
        void onTcBeginNotify(TCBeginNotifyModel response);
        void onServerPush(ServerPushModel response);
        void onEndLive(EndLiveModel endLiveModel);
        void onPeerDisconnect(PeerDisconnectNotifyModel peerDisconnectNotifyModel);
    }
}
