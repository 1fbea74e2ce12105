/*
 * Base class for alarm handlers. The factory ignores the intent and always returns a
 * FakeCallAlarmReceiver, whose onReceive is package-private.
 */
package com.dalvodex.fakecall.alarm;

import android.content.Context;
import android.content.Intent;

public abstract class AlarmReceiver {

    public static AlarmReceiver createAlarmReceiver(Intent intent){
        return new FakeCallAlarmReceiver();
    }

    abstract void onReceive(Context context,Intent intent);

    public static final String TAG = "AlarmReceiver";
}
