/*
 * Started background service that owns the alarm proxy and hands each start intent to it; before
 * Android 6.0 it also runs a ServiceKeepLive helper under a fixed foreground ID.
 */
package com.dalvodex.fakecall.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;

import com.dalvodex.fakecall.alarm.FakeCallAlarmServiceProxy;
import com.dalvodex.fakecall.utils.ServiceKeepLive;

public class FakeCallDeamonService extends Service {
    public static final int FORGROUND_SERVICE_ID = 100010;
    private Context mContext;
    private FakeCallAlarmServiceProxy mAlarmServiceProxy;
    private ServiceKeepLive mServiceKeepLive;

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not supported; the service is only started, through launch.
        return null;
    }

    public static void launch(Context context) {
        Intent intent = new Intent(context, FakeCallDeamonService.class);
        context.startService(intent);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mContext = this;
        mAlarmServiceProxy = new FakeCallAlarmServiceProxy(mContext);
        // The keep-alive helper runs only below API 23.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            mServiceKeepLive = new ServiceKeepLive(FORGROUND_SERVICE_ID, this);
            mServiceKeepLive.startKeepLive();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The intent is forwarded as received, and Service's default start mode is returned.
        if (mAlarmServiceProxy != null) {
            mAlarmServiceProxy.onStartCommand(intent);
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
