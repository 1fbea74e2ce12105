/*
 * Handles a fired fake-call alarm. It rebuilds the scheduled bean from the bytes stored in the
 * alarm intent, marks its task finished in the database, and then opens the in-call screen unless
 * one is already showing or the phone is in use.
 */
package com.dalvodex.fakecall.alarm;

import android.content.Context;
import android.content.Intent;

import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.db.FakeCallDBDao;
import com.dalvodex.fakecall.incall.base.BaseInCallActivity;
import com.dalvodex.fakecall.utils.FakeCallUtil;
import com.dalvodex.fakecall.utils.LogUtil;

public class FakeCallAlarmReceiver extends AlarmReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        byte[] bytes = intent.getByteArrayExtra(FakeCallAlarmServiceProxy.ALARM_FAKE_BEAN_PARAM);
        FakeCallBean fakeCallBean = (FakeCallBean) FakeCallBean.unmarshall(bytes);
        // The task is marked finished before the check, so a call skipped because the phone is
        // busy is still saved as finished.
        fakeCallBean.isFinished = true;
        FakeCallDBDao.updateFakeCallTask(context,fakeCallBean);
        if(FakeCallUtil.isShowingInCallActivity()|| FakeCallUtil.phoneIsInUse(context)) {
            LogUtil.e(TAG, "FakeCallAlarmReceiver isShowingInCallActivity or phoneIsInUse!!!");
        }else{
            LogUtil.v(TAG," FakeCallAlarmReceiver onReceive fakeCallBean " + fakeCallBean);
            BaseInCallActivity.launch(context,fakeCallBean);

        }
    }
}
