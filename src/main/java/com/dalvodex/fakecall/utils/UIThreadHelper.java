/*
 * A lazily built singleton, created under a lock, owns one Handler on the main looper.
 * runOnUIThread queues a Runnable on it, and getHandler hands out that same Handler.
 */
package com.dalvodex.fakecall.utils;

import android.os.Handler;
import android.os.Looper;

/**
 * Posts work to the main thread from any thread.
 */
public class UIThreadHelper {
    private static UIThreadHelper sInstance;
    private Handler mHandler = new Handler(Looper.getMainLooper());

    public static synchronized UIThreadHelper getInstance() {
        if (sInstance == null) {
            sInstance = new UIThreadHelper();
        }
        return sInstance;
    }

    public void runOnUIThread(Runnable runnable) {
        mHandler.post(runnable);
    }

    public Handler getHandler() {
        return mHandler;
    }
}
