package com.dalvodex.fakecall.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.dalvodex.fakecall.utils.FakeCallUtil;

/**
 * Helper of ServiceKeepLive: posts the foreground notification under the "service_id" extra. Its
 * owner takes the same id and stops this service, so the notification goes with it.
 */
public class FakeInnerService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            startForeground(intent.getIntExtra("service_id", 0), FakeCallUtil.createCallerNotification(this));
        }
        return super.onStartCommand(intent, flags, startId);
    }
}
