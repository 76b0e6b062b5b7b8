/*
 * Service that accepts start requests but does no work; it cannot be bound and is not restarted
 * after being killed.
 */
package net.quatenex.szxy.android.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 栏目检查服务，随主界面启动和停止
 */
public class ColumnCheckService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_NOT_STICKY;
    }
}
