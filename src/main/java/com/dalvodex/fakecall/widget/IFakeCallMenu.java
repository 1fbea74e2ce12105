/*
 * Contract between the caller and delay menu view and its host, which supplies an Activity and a
 * CallBack and then calls show.
 */
package com.dalvodex.fakecall.widget;

import android.app.Activity;

import com.dalvodex.fakecall.bean.CallerBean;
import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.bean.TimeBean;

public interface IFakeCallMenu {

    public void attach(Activity activity);

    public void requestHotContacts();

    public void show(int contentType);

    public interface CallBack {

        /**
         * The returned call decides which rows are shown as selected.
         */
        public FakeCallBean getCurrentFackCall();

        public void onSelectTime(TimeBean timeBean);

        public void onSelectCaller(CallerBean callerBean);

        public void onSelectContact();

    }

    public void setCallBack(CallBack callBack);
}
