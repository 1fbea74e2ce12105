/*
 * Builds the make-call page. It displays the chosen delay and caller and keeps the FakeCallBean
 * from which a call is started. Tapping the time or caller row asks FakeCallActivity to open its
 * drawer picker. Picks come back through updateFakeCallTime and updateFakeCallCaller, which write
 * into the bean and refresh the labels and avatar. When the view is built, the bean is restored
 * from the last saved task, or filled with a 10 second delay and a random caller. The make-call
 * button starts the call, sends the task to the background, and shows the delay as a toast.
 */
package com.dalvodex.fakecall.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.dalvodex.fakecall.R;
import com.dalvodex.fakecall.bean.CallerBean;
import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.bean.TimeBean;
import com.dalvodex.fakecall.db.FakeCallDBDao;
import com.dalvodex.fakecall.incall.base.BaseInCallFragment;
import com.dalvodex.fakecall.utils.AdViewManager;
import com.dalvodex.fakecall.utils.FakeCallUtil;
import com.dalvodex.fakecall.utils.LogUtil;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The type argument makes mActivity a FakeCallActivity, so showRightMenu can be called on it
 * directly.
 */
public class FakeCallFragment extends BaseInCallFragment<FakeCallActivity> {
    public static final String TAG = "FakeCallFragment";
    private View mTimeLinear;
    private TextView mTimeTV;
    private View mCallerLinear;
    private TextView mCallerTV;
    /**
     * Set only by updateFakeCallBean, passed to startMakeCall, and cleared in onPause.
     */
    private boolean mIsEditMode;
    private CircleImageView mCallerHeadIV;

    @Override
    public int onLayoutRes() {
        return R.layout.fake_call_fragment;
    }

    @Override
    public void initView(View rootView) {
        mTimeLinear = findView(rootView, R.id.time_linear);
        mTimeTV = findView(rootView, R.id.time_tv);
        mTimeLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showRightMenu(FakeCallActivity.SHOW_TIME_TYPE);
            }
        });

        mCallerLinear = findView(rootView, R.id.caller_linear);
        mCallerTV = findView(rootView, R.id.caller_tv);
        mCallerLinear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mActivity.showRightMenu(FakeCallActivity.SHOW_CALLER_TYPE);
            }
        });

        mCallerHeadIV = findView(rootView, R.id.fakecall_head_iv);

        // A saved last task replaces the default bean outright because isEdit is false.
        FakeCallBean lastBean = FakeCallDBDao.getLastFakeCallTask(mContext);
        if (lastBean == null) {
            initDefaultTime();
            initDefaultCaller();
        } else {
            updateFakeCallBean(lastBean, false);
        }
        TextView makeCallTV = findView(rootView, R.id.make_call_tv);
        makeCallTV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFastClick screens out a rapid second tap so one press starts one call.
                if (!FakeCallUtil.isFastClick()) {
                    // A random caller is re-rolled on every call.
                    if (mFakeCallBean.callerType == FakeCallBean.RANDOM_TYPE) {
                        setRandomCallerInfo();
                        // Clears avatar fields so a freshly rolled random caller carries no
                        // picture from an earlier pick.
                        mFakeCallBean.headerUrl = null;
                        mFakeCallBean.headerResID = 0;
                    }
                    mFakeCallBean.startMakeCall(mContext, mIsEditMode);

                    // Moves the whole task to the background so the app leaves the screen while
                    // the call is pending.
                    mActivity.moveTaskToBack(true);

                    String str;
                    // realTime is in milliseconds and integer division truncates. For example,
                    // 90000 is not under 60000 but is under 3600000, so it shows as 1 minute.
                    // 7200000 shows as 2 hours. The number replaces "xxx" in the string.
                    if (mFakeCallBean.realTime < 60 * 1000) {
                        //s
                        str = mContext.getString(R.string.create_success_toast_s).replace("xxx", String.valueOf(mFakeCallBean.realTime / 1000));
                    } else if (mFakeCallBean.realTime < 60 * 1000 * 60) {
                        //m
                        str = mContext.getString(R.string.create_success_toast_m).replace("xxx", String.valueOf(mFakeCallBean.realTime / 1000 / 60));
                    } else {
                        //h
                        str = mContext.getString(R.string.create_success_toast_h).replace("xxx", String.valueOf(mFakeCallBean.realTime / 1000 / 60 / 60));
                    }
                    Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
                    AdViewManager.getInstances().interstitialAdShow();
                }
            }
        });

        // The banner is built in code and registered with AdViewManager against
        // FakeCallActivity.class. The pause, resume and destroy hooks pass the hosting activity to
        // the same manager.
        AdView bannerAd = new AdView(getContext());
        bannerAd.setAdSize(AdSize.BANNER);
        bannerAd.setAdUnitId(getString(R.string.banner_ad));
        ViewGroup adLinear = findView(rootView, R.id.ad_linear);
        adLinear.addView(bannerAd);
        AdViewManager.getInstances().addCurrBannerAdView(FakeCallActivity.class, bannerAd);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdViewManager.getInstances().onAdViewDestroy(getActivity());
    }

    /**
     * Initialised at declaration, so it exists before initView writes defaults into it.
     * updateFakeCallBean with isEdit false replaces it.
     */
    private FakeCallBean mFakeCallBean = new FakeCallBean();

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    /**
     * With isEdit false the fragment adopts newBean itself; with true it copies newBean into the
     * current bean. The caller label shows the random text for random callers, and otherwise stays
     * unchanged when title is null.
     */
    public void updateFakeCallBean(FakeCallBean newBean, boolean isEdit) {
        mIsEditMode = isEdit;
        if (!isEdit) {
            mFakeCallBean = newBean;
        } else {
            mFakeCallBean.updateFakeCallBean(newBean);
        }
        mTimeTV.setText(mFakeCallBean.displayTime);
        if (mFakeCallBean.callerType == FakeCallBean.RANDOM_TYPE) {
            mCallerTV.setText(R.string.random_text);
        } else {
            if (mFakeCallBean.title != null) {
                mCallerTV.setText(mFakeCallBean.title);
            }
        }

        updateFackCallHead();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Edit mode lasts only until the page is paused.
        mIsEditMode = false;
        AdViewManager.getInstances().onAdViewPause(getActivity());
    }

    @Override
    public void onResume() {
        super.onResume();
        AdViewManager.getInstances().onAdViewResume(getActivity());
    }

    private void initDefaultTime() {
        mFakeCallBean.displayTime = mContext.getString(R.string.time_10s);
        // Ten seconds, stored in milliseconds like every realTime.
        mFakeCallBean.realTime = 10 * 1000;
        mTimeTV.setText(mFakeCallBean.displayTime);
    }

    private void initDefaultCaller() {
        mFakeCallBean.callerType = FakeCallBean.RANDOM_TYPE;
        mCallerTV.setText(R.string.random_text);
        // A random caller has no avatar.
        mCallerHeadIV.setVisibility(View.GONE);
        setRandomCallerInfo();
    }

    private void setRandomCallerInfo() {
        // The returned array is read as name at index 0 and number at index 1. When it is null,
        // the hide-number title and a random number are used instead.
        String[] contacts = FakeCallUtil.getRandomContacts(mContext);
        if (contacts != null) {
            mFakeCallBean.number = contacts[1];
            mFakeCallBean.title = contacts[0];
        } else {
            mFakeCallBean.title = mContext.getString(R.string.setting_hide_number_title);
            mFakeCallBean.number = FakeCallUtil.getRandomNumber();
        }
    }

    public void updateFakeCallTime(TimeBean timeBean) {
        LogUtil.v("xx", "updateFakeCallTime TimeBean " + timeBean);
        // A null bean is ignored. The label changes only for a non-null displayTime, but the bean
        // copies displayTime even when it is null.
        if (timeBean != null) {
            if (timeBean.displayTime != null) {
                mTimeTV.setText(timeBean.displayTime);
            }
            mFakeCallBean.realTime = timeBean.realTime;
            mFakeCallBean.displayTime = timeBean.displayTime;
        }
    }

    public void updateFakeCallCaller(CallerBean callerBean) {
        if (callerBean != null) {
            // A random pick copies no name or number; a fresh random caller is rolled and the
            // avatar is hidden directly.
            if (callerBean.callerType == FakeCallBean.RANDOM_TYPE) {
                mCallerTV.setText(R.string.random_text);
                mFakeCallBean.callerType = callerBean.callerType;
                setRandomCallerInfo();

                mCallerHeadIV.setVisibility(View.GONE);
            } else {
                mFakeCallBean.callerType = callerBean.callerType;
                mFakeCallBean.title = callerBean.name;
                mFakeCallBean.number = callerBean.number;
                mFakeCallBean.headerUrl = callerBean.headerUrl;
                mFakeCallBean.headerResID = callerBean.headerRes;
                // A null name keeps the previous label, although the bean's title becomes null.
                if (callerBean.name != null) {
                    mCallerTV.setText(callerBean.name);
                }

                updateFackCallHead();
            }
        }
    }

    /**
     * Shows the placeholder first. HOT_CONTACTS_TYPE loads headerResID through Glide, and
     * CONTACTS_TYPE looks up a photo by number, keeping the placeholder when none is found. Any
     * other type hides the view.
     */
    private void updateFackCallHead() {
        mCallerHeadIV.setVisibility(View.VISIBLE);
        mCallerHeadIV.setImageResource(R.drawable.ic_fake_call_head);
        // A named caller shows its built-in avatar resource, a picked contact its photo.
        if (mFakeCallBean.callerType == FakeCallBean.HOT_CONTACTS_TYPE) {
            Glide.with(mActivity)
                    .load(mFakeCallBean.headerResID)
                    .asBitmap()
                    .into(mCallerHeadIV);
        } else if (mFakeCallBean.callerType == FakeCallBean.CONTACTS_TYPE) {
            Bitmap bitmap = FakeCallUtil.getContactHeader(mFakeCallBean.number);
            if (bitmap != null) {
                mCallerHeadIV.setImageBitmap(bitmap);
            }
        } else {
            mCallerHeadIV.setVisibility(View.GONE);
        }
    }

    /**
     * Returns the live bean; FakeCallActivity.getCurrentFackCall hands this same object to the
     * menu.
     */
    public FakeCallBean getFakeCallBean() {
        return mFakeCallBean;
    }
}
