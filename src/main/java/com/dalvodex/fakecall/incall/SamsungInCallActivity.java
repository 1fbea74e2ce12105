/*
 * Supplies the Samsung-styled screens to the shared in-call base activity: the ringing screen from
 * onInCallFragment and the answered-call screen from onOffHookFragment, each as a new fragment
 * instance, while the activity returns itself as the current activity.
 */
package com.dalvodex.fakecall.incall;

import android.app.Activity;
import android.os.Bundle;

import com.dalvodex.fakecall.incall.base.BaseInCallActivity;
import com.dalvodex.fakecall.incall.base.BaseInCallFragment;

public class SamsungInCallActivity extends BaseInCallActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public Activity getCurrentActvity() {
        return this;
    }

    @Override
    public BaseInCallFragment onInCallFragment() {
        return new SamsungInCallFragment();
    }

    @Override
    public BaseInCallFragment onOffHookFragment() {
        return new SamsungOffHookFragment();
    }
}
