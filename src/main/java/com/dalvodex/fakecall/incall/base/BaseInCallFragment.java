package com.dalvodex.fakecall.incall.base;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Base of the app's fragments: inflates onLayoutRes(), hands the view to initView, and runs
 * initData each time the fragment resumes. mActivity is the host activity and mContext the
 * application context.
 */
public abstract class BaseInCallFragment<T extends Activity> extends Fragment {
    protected T mActivity;
    protected Context mContext;

    public abstract int onLayoutRes();

    public abstract void initView(View view);

    public void initData() {
    }

    @SuppressWarnings("unchecked")
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = (T) context;
        mContext = context.getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(onLayoutRes(), container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        initData();
    }

    public <V extends View> V findView(View view, int id) {
        return view.findViewById(id);
    }
}
