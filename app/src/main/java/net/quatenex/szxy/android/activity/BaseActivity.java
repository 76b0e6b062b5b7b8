/*
 * Base for the app's activities. It tracks a process-wide current user, registers each instance
 * with ActivityCloser from onCreate to onDestroy, and adds slide animations when activities start
 * or finish. While resumed it listens for a forced-logout broadcast: this shows a dialog, may
 * first report a cached duration through ModifyExCpUsage, and then logs out through
 * SessionManager. On API 26 with a translucent or floating theme it uses reflection to reset the
 * manifest orientation before super.onCreate, and it drops later orientation requests. It also
 * forwards lifecycle events to MobclickAgent and permission results to PermissionUtils.
 */
package net.quatenex.szxy.android.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;

import com.umeng.analytics.MobclickAgent;
import com.selmelia.andframe.bigapple.ioc.app.AnActivity;
import com.selmelia.andframe.bigapple.utils.Validators;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.quatenex.szxy.android.R;
import net.quatenex.szxy.android.callback.ErrorCallback;
import net.quatenex.szxy.android.callback.SuccessCallback;
import net.quatenex.szxy.android.config.ActivityCloser;
import net.quatenex.szxy.android.entity.KeyValuePair;
import net.quatenex.szxy.android.entity.Result;
import net.quatenex.szxy.android.entity.user.LoginedUser;
import net.quatenex.szxy.android.helper.LoginUserStore;
import net.quatenex.szxy.android.helper.SessionManager;
import net.quatenex.szxy.android.task.cp.ModifyExCpUsage;
import net.quatenex.szxy.android.util.DialogUtils;
import net.quatenex.szxy.android.util.LogUtils;
import net.quatenex.szxy.android.util.MemoryCacheUtils;
import net.quatenex.szxy.android.util.PermissionUtils;
import net.quatenex.szxy.android.util.ReceiverUtils;

/**
 * Activity基类
 */
public class BaseActivity extends AnActivity {
    /**
     * Static, so it holds the manager fetched by whichever instance resumed last; every onResume
     * reassigns it.
     */
    public static NotificationManager notificationManager;
    private BroadcastReceiver  receiver;
    /**
     * Shared by every instance and thread; volatile so a user set by setCurrentUser or loaded by
     * getCurrentUser is visible to all threads.
     */
    protected static volatile LoginedUser currentUser;

    public MediaPlayer mediaPlayer = new MediaPlayer();

    public  static void  setCurrentUser(LoginedUser user){
        currentUser = user;
    }

    /**
     * Loads the last stored login only while the shared field is null; if the store also returns
     * null, the lookup repeats on the next call.
     */
    protected  LoginedUser getCurrentUser(){
        if(currentUser == null){
            currentUser = LoginUserStore.getLastLoginUser(this);
        }
        return currentUser;
    }

    protected  LoginedUser getLoginedUser(){
        return getCurrentUser();
    }

    @Override
    protected  void  onCreate(Bundle savedInstanceState){

        // only for android 8.0
        if (Build.VERSION.SDK_INT == 26 && isTranslucent()){
            boolean result = unlockOrientation();
            LogUtils.debug("sxzy","onCreate fixOrientation when Oreo, result = " + result );
        }

        super.onCreate(savedInstanceState);
        LogUtils.debug("BaseActivity", this.getClass().getSimpleName());
        ActivityCloser.register(this);
    }
    @Override
    public void setRequestedOrientation(int requestedOrientation) {
        // Same test as in onCreate: on API 26 with a translucent or floating theme the request is
        // logged and dropped, and every other case reaches the superclass.
        if (Build.VERSION.SDK_INT == 26 && isTranslucent()) {
            LogUtils.debug("sxzy", "avoid calling setRequestedOrientation when Oreo");
        } else {
            super.setRequestedOrientation(requestedOrientation);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes with the left-side animation and is consumed; every other key
        // returns false without reaching the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // 处理方法另写
            finishWithAnim();
            return true;
        }
        return false;
    }

    public void finishWithAnim() {
        this.finish();
        // Called after finish so this pair replaces the default exit transition.
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    /**
     * A plain public method, not an override of a framework callback; it ends the activity the
     * same way the back key does.
     */
    public void onBackPress() {
        finishWithAnim();
    }

    // 通过反射判断当前窗口主题是否为透明或浮动
    private boolean isTranslucent() {
        boolean isTranslucentOrFloating = false;
        try {
            // Reads the hidden Window styleable array and passes the theme's values to the hidden
            // ActivityInfo.isTranslucentOrFloating; any reflection failure is printed and yields
            // false.
            int[] styleableRes = (int[]) Class.forName("com.android.internal.R$styleable").getField("Window").get(null);
            final TypedArray ta = obtainStyledAttributes(styleableRes);
            Method m = ActivityInfo.class.getMethod("isTranslucentOrFloating", TypedArray.class);
            m.setAccessible(true);
            isTranslucentOrFloating = (boolean) m.invoke(null, ta);
            m.setAccessible(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return isTranslucentOrFloating;
    }

    // 通过反射将屏幕方向重置为未指定
    private boolean unlockOrientation() {
        boolean success = false;
        try {
            // Changes this instance's private ActivityInfo in place; any failure is printed and
            // leaves the result false.
            Field f = Activity.class.getDeclaredField("mActivityInfo");
            f.setAccessible(true);
            ActivityInfo info = (ActivityInfo) f.get(this);
            info.screenOrientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
            f.setAccessible(false);
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return success;
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreate.
        ActivityCloser.unregister(this);
    }

    public void startActivityWithAnim(Intent intent) {
        // Calls super rather than the override below, so only the left-side pair is applied, the
        // same pair used when finishing.
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.pull_in_left, R.anim.push_out_right);
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        this.overridePendingTransition(R.anim.pull_in_right, R.anim.push_out_left);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A fresh receiver is built on every resume, and onPause unregisters this same instance,
        // so the listener is live only between onResume and onPause.
        receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                DialogUtils.showMessageDialog(BaseActivity.this, "您的帐号已在其他设备上登录，您已被迫下线。", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // A non-empty cached duration with a logged-in user is first sent to the
                        // server; otherwise logout happens at once.
                        String cpUseDuration = (String) MemoryCacheUtils.get2("update_cp_duration");
                        if(Validators.isEmpty(cpUseDuration) || !LoginUserStore.isLoggedIn(BaseActivity.this)){
                            SessionManager.get(BaseActivity.this).logoutAndRedirect(getCurrentUser());
                        }else{
                            ModifyExCpUsage modifyAddress = new ModifyExCpUsage(BaseActivity.this.getApplicationContext(), false);
                            modifyAddress.setSuccessCallback(new SuccessCallback() {
                                @Override
                                public void onSuccess(Result result) {
                                    // Cleared on success and on error alike, so a later kick-out
                                    // does not resend the same value, and both paths then log out.
                                    // Example: a cached "120" is sent with the current user, then
                                    // set to "" before logout.
                                    MemoryCacheUtils.put2("update_cp_duration", "");
                                    SessionManager.get(BaseActivity.this).logoutAndRedirect(getCurrentUser());
                                }
                            });
                            modifyAddress.setFailureCallback(new ErrorCallback() {

                                @Override
                                public void onError(Result result) {
                                    MemoryCacheUtils.put2("update_cp_duration", "");
                                    SessionManager.get(BaseActivity.this).logoutAndRedirect(getCurrentUser());
                                }
                            });
                            modifyAddress.execute(new KeyValuePair(getCurrentUser()), new KeyValuePair(cpUseDuration));
                        }

                    }
                });
            }
        };
        ReceiverUtils.registerReceiver(this, receiver, "notice.to.kickedoutbyserver");

        MobclickAgent.onResume(this);

        notificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    @Override
    protected void onPause() {
        super.onPause();

        ReceiverUtils.unregisterReceiver(this, receiver);
        MobclickAgent.onPause(this);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Results for request code 999 go only to the superclass; all others go to PermissionUtils
        // first.
        if (requestCode != 999) {
            PermissionUtils.handlePermissionResult(requestCode, permissions, grantResults, this);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 若监听Activity 的OrientationChanged 请使用此方法
     */
    public void onOrientationChanged(int orientation) {

    }
    
    /**
     * 收到消息
     */
    public void onMessage(String action) {
        
    }
}
