/*
 * Schedules and cancels wake-up alarms that fire a broadcast to AlarmBroadcastReceiver, which
 * passes the intent to the handler built by AlarmReceiver's factory. Each helper owns one intent
 * that carries only the alarm action, and callers may pass their own intent instead. Pending
 * intents are told apart by request code plus the intent's action, data and component, not by its
 * extras.
 */
package com.dalvodex.fakecall.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.dalvodex.fakecall.utils.LogUtil;

public class AlarmManagerHelper {
    private AlarmManager mAlarmManager ;
    private Intent mAlarmIntent;
    private Context mContext;
    public static AlarmManagerHelper createAlarmManagerHelper(Context context){
        return new AlarmManagerHelper(context);
    }
    private AlarmManagerHelper(Context context){
        mContext = context;
        mAlarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // getAlarmIntent returns this same intent object, so extras that callers add stay on it
        // for later alarms from this helper.
        mAlarmIntent = new Intent();
        mAlarmIntent.setAction(AlarmBroadcastReceiver.ALARM_MANAGER_ACTION);
    }

    public void setAlarm(long triggerAtMillis,int requestCode){
        setAlarm(triggerAtMillis,requestCode,null);
    }

    public Intent getAlarmIntent(){
        return mAlarmIntent;
    }

    public void setAlarm(long triggerAtMillis,int requestCode,Intent intent){
        LogUtil.v("AlarmManagerHelper"," setAlarm triggerAtMillis " + triggerAtMillis + " requestCode " + requestCode);
        PendingIntent pendingIntent = null;
        if(intent != null){
             // FLAG_UPDATE_CURRENT reuses any pending intent with the same request code and a
             // matching intent, replacing its extras with the new ones.
             pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        }else {
            pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, mAlarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        //设置之前先取消
        mAlarmManager.cancel(pendingIntent);
        // Picks the most exact call each API level offers; on M and above the alarm also fires
        // while the device is idle. Every branch uses wall-clock time and wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            mAlarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            mAlarmManager.setExact(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        } else {
            mAlarmManager.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, pendingIntent);
        }
    }

    public void cancelAlarm(int requestCode,Intent intent){
        LogUtil.v("AlarmManagerHelper"," setAlarm cancelAlarm " + requestCode );
        // Cancelling only needs an intent that matches the scheduled one by request code and
        // filter fields; its extras do not have to be the same.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(mContext, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        mAlarmManager.cancel(pendingIntent);
    }

    public static class AlarmBroadcastReceiver extends BroadcastReceiver {
        public static final String ALARM_MANAGER_ACTION = "com.mycaller.alarm.fakecall";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Catching Throwable stops a failing handler, such as one given a missing or bad
            // extra, from crashing the process.
            try {
                AlarmReceiver receiver = AlarmReceiver.createAlarmReceiver(intent);
                receiver.onReceive(context, intent);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    }

}
