/*
 * Routes alarm requests through FakeCallDeamonService. The static setAlarm and cancelAlarm methods
 * put the bean into a service intent with an action, and onStartCommand on an instance turns such
 * an intent into an AlarmManagerHelper call. The set path stores the bean as marshalled bytes on
 * the helper's shared alarm intent. FakeCallAlarmReceiver reads those bytes back with
 * getByteArrayExtra and unmarshall, so both sides must keep that form. The bean's requestCode ties
 * each schedule to its later cancel.
 */
package com.dalvodex.fakecall.alarm;

import android.content.Context;
import android.content.Intent;

import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.service.FakeCallDeamonService;

public class FakeCallAlarmServiceProxy {
    private AlarmManagerHelper mAlarmManagerHelper;
    //action name
    public static final String SET_ALARM_ACTION = "set_alarm_action";
    public static final String CANCEL_ALARM_ACTION = "cacel_alarm_action";
    //param name
    public static final String ALARM_CANCE_REQUESTCODE_PARAM = "request_code_param";
    public static final String ALARM_FAKE_BEAN_PARAM = "ALARM_FAKE_BEAN_PARAM";

    public static void setAlarm(Context context,FakeCallBean fakeCallBean){
        Intent intent = new Intent(context,FakeCallDeamonService.class);
        intent.setAction(SET_ALARM_ACTION);
        intent.putExtra(ALARM_FAKE_BEAN_PARAM,fakeCallBean);
        intent.setExtrasClassLoader(FakeCallBean.class.getClassLoader());
        context.startService(intent);
    }

    public static void cancelAlarm(Context context,FakeCallBean fakeCallBean){
        Intent intent = new Intent(context,FakeCallDeamonService.class);
        intent.setAction(CANCEL_ALARM_ACTION);
        intent.putExtra(ALARM_FAKE_BEAN_PARAM,fakeCallBean);
        intent.setExtrasClassLoader(FakeCallBean.class.getClassLoader());
        context.startService(intent);
    }

    public FakeCallAlarmServiceProxy(Context context){
        mAlarmManagerHelper = AlarmManagerHelper.createAlarmManagerHelper(context);
    }

    /**
     * Returns false for a null intent or any other action, so the caller can tell whether the
     * command was handled here.
     */
    public boolean onStartCommand(Intent intent){
        boolean isExeCommand = true;
        if(intent != null && SET_ALARM_ACTION.equals(intent.getAction())){
            FakeCallBean fakeCallBean = intent.getParcelableExtra(ALARM_FAKE_BEAN_PARAM);
            Intent reciverIntent = mAlarmManagerHelper.getAlarmIntent();
            // Repeated sets reuse the helper's single intent, and putExtra overwrites this key, so
            // each alarm carries only its own bean.
            reciverIntent.putExtra(ALARM_FAKE_BEAN_PARAM,FakeCallBean.marshall(fakeCallBean));
            reciverIntent.setExtrasClassLoader(FakeCallBean.class.getClassLoader());
            mAlarmManagerHelper.setAlarm(fakeCallBean.triggerAtMillis, fakeCallBean.requestCode,reciverIntent);

        }else if(intent != null && CANCEL_ALARM_ACTION.equals(intent.getAction())){
            FakeCallBean fakeCallBean = intent.getParcelableExtra(ALARM_FAKE_BEAN_PARAM);
            Intent reciverIntent = mAlarmManagerHelper.getAlarmIntent();
            // Only the request code and the intent's action matter when matching the pending
            // intent to cancel; the bean put here as a Parcelable plays no part, though it
            // replaces the key's bytes on the shared intent.
            reciverIntent.putExtra(ALARM_FAKE_BEAN_PARAM,fakeCallBean);
            reciverIntent.setExtrasClassLoader(FakeCallBean.class.getClassLoader());
            mAlarmManagerHelper.cancelAlarm(fakeCallBean.requestCode,reciverIntent);
        }else {
            isExeCommand = false;
        }

        return isExeCommand;
    }
}
