/*
 * Shows the answered-call screen with the caller's title, number, header image and a running call
 * timer. A hangup click logs an incoming call lasting from screen setup until the click, then
 * finishes the activity. initView records the start time that the hangup handler later reads, and
 * onDestroyView stops the timer.
 */
package com.dalvodex.fakecall.incall;

import android.provider.CallLog;
import android.view.View;
import android.widget.Chronometer;
import android.widget.TextView;

import com.dalvodex.fakecall.R;
import com.dalvodex.fakecall.incall.base.BaseInCallActivity;
import com.dalvodex.fakecall.incall.base.BaseInCallFragment;
import com.dalvodex.fakecall.utils.FakeCallUtil;

import de.hdodenhof.circleimageview.CircleImageView;

public class SamsungOffHookFragment extends BaseInCallFragment<BaseInCallActivity> {


    private long startCallTime;

    private Chronometer mChronometer;

    @Override
    public int onLayoutRes() {
        return R.layout.samsung_offhook_layout;
    }

    @Override
    public void initView(View view) {
        TextView titleTV = findView(view, R.id.title_tv);
        titleTV.setText(mActivity.getFakeCallBean().title);
        TextView numberTV = findView(view, R.id.number_tv);
        numberTV.setText(mActivity.getFakeCallBean().number);
        View hangupView = findView(view, R.id.hangup);
        hangupView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The insert runs on the shared single-thread executor, off the UI thread, and
                // finish does not wait for it.
                FakeCallUtil.sSingleThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The length is whole seconds since initView, as CallLog.Calls.DURATION wants.
                        FakeCallUtil.addInsert(mContext, CallLog.Calls.INCOMING_TYPE, mActivity.getFakeCallBean().title, mActivity.getFakeCallBean().number, (int) ((System.currentTimeMillis() - startCallTime) / 1000));
                    }
                });
                mActivity.finish();
            }
        });
        mChronometer = findView(view, R.id.time_tv);
        mChronometer.start();
        // Taken just after the chronometer starts; the logged duration uses this wall-clock value,
        // not the chronometer's own base.
        startCallTime = System.currentTimeMillis();
        CircleImageView headView = findView(view, R.id.head_iv);
        // The bundled default head image is set first, so it stays shown if setHeaderImg leaves
        // the view unchanged.
        headView.setImageResource(R.drawable.ic_fake_call_head);
        mActivity.setHeaderImg(headView);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The null check keeps teardown from failing if the view is destroyed before initView
        // assigned the chronometer.
        if (mChronometer != null) {
            mChronometer.stop();
        }
    }
}
