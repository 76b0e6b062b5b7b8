/*
 * Long-running service that keeps the logged-in user passed in at start and returns it from
 * getLoginedUser.
 */
package net.quatenex.szxy.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import net.quatenex.szxy.android.entity.user.LoginedUser;

/**
 * 后台常驻服务，保存启动时传入的登录用户（extra "loginedUser"）
 */
public class LocalService extends Service {

    private LoginedUser loginedUser;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A start without the extra, or a sticky restart with a null intent, keeps whatever user
        // was stored before.
        if (intent != null && intent.getSerializableExtra("loginedUser") != null) {
            loginedUser = (LoginedUser) intent.getSerializableExtra("loginedUser");
        }
        // START_STICKY asks the system to recreate the service after it is killed.
        return START_STICKY;
    }

    public LoginedUser getLoginedUser() {
        return loginedUser;
    }
}
