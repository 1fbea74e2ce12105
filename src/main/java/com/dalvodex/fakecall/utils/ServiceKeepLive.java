/*
 * Puts the given Service into the foreground under a caller-chosen notification id. On API 18 and
 * later it starts FakeInnerService with that id and, at least 10 ms later on the handler, calls
 * startForeground with a notification from createCallerNotification and stops the inner service.
 * On older releases it calls startForeground directly with an empty Notification. stopKeepLive
 * takes the service out of the foreground.
 */
package com.dalvodex.fakecall.utils;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.dalvodex.fakecall.AppApplication;
import com.dalvodex.fakecall.service.FakeInnerService;

public class ServiceKeepLive {
    private Context mContext;
    /**
     * The same id is passed to the inner service and to startForeground, so the two refer to one
     * notification.
     */
    private int mNotificationID;
    private Service mService;

    public ServiceKeepLive(int notifyId, Service service) {
        mContext  = AppApplication.sContext;
        mNotificationID = notifyId;
        mService = service;
    }

    public void stopKeepLive() {
        if (mService != null) {
            // Passing true also removes the foreground notification.
            mService.stopForeground(true);
        }
    }

    public void startKeepLive() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            // the inner service posts a notification with the same id, then is stopped to hide it
            Intent inner = new Intent(mContext, FakeInnerService.class);
            inner.putExtra("service_id", mNotificationID);
            mService.startService(inner);
            // The message is handled after this method returns and at least 10 ms later; its what
            // value is ignored.
            mHandler.sendEmptyMessageDelayed(0, 10);
        } else {
            Notification notification = new Notification();
            mService.startForeground(mNotificationID, notification);
        }
    }

    /**
     * Created with the no-argument constructor during object construction, so it binds to the
     * constructing thread's Looper; a ServiceKeepLive must be built on a thread that has one.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Exceptions from either call are printed only, so on failure the service stays in
                // whatever state the completed steps left it.
                mService.startForeground(mNotificationID, FakeCallUtil.createCallerNotification(mContext));
                mService.stopService(new Intent(mContext, FakeInnerService.class));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
}
