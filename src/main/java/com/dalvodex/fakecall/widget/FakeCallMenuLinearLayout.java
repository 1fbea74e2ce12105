/*
 * A LinearLayout-based menu shows either preset call delays or callers in one RecyclerView under a
 * title, and reports a tapped row through the IFakeCallMenu.CallBack. Both lists are built once
 * after inflation. The host must call attach, because row inflation, avatar loading and the
 * contacts picker use that Activity. It must also call setCallBack before show, which throws
 * without it. Each show call asks the callback for the current call, marks the matching rows
 * selected, and installs the lazily created adapter for that list, which reads the same list
 * objects this view owns.
 */
package com.dalvodex.fakecall.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dalvodex.fakecall.AppApplication;
import com.dalvodex.fakecall.R;
import com.dalvodex.fakecall.bean.CallerBean;
import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.bean.TimeBean;
import com.dalvodex.fakecall.db.FakeCallDBDao;
import com.dalvodex.fakecall.ui.FakeCallActivity;
import com.dalvodex.fakecall.ui.SelectContactsActivity;
import com.dalvodex.fakecall.utils.DimensUtil;
import com.dalvodex.fakecall.utils.FakeCallUtil;
import com.dalvodex.fakecall.utils.LogUtil;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class FakeCallMenuLinearLayout extends LinearLayout implements
        IFakeCallMenu {

    private static final String     TAG = "FakeCallMenu";

    /**
     * Set by attach; used to inflate rows, to load avatars with Glide and to launch the contacts
     * picker.
     */
    private Activity                mActivity;
    private Context                 mContext;

    private TextView                mTitleTV;
    private RecyclerView            mRecyclerView;
    private TimeAdapter             mTimeAdapter;

    /**
     * Both lists are built in onFinishInflate and handed to the adapters by reference, so isSelect
     * changes made by the update methods appear the next time a row is bound.
     */
    private ArrayList<TimeBean>     mTimeBeanList = new ArrayList<>();
    private ArrayList<CallerBean>   mCallerBeanList = new ArrayList<>();

    private CallerAdapter           mCallerAdapter;
    private CallBack                mCallBack;

    public FakeCallMenuLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void attach(Activity activity) {
        mActivity = activity;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The application context, not the one passed to the constructor, is used for strings,
        // drawables and the layout manager.
        mContext = AppApplication.sContext;
        mTitleTV = (TextView) findViewById(R.id.menu_title_tv);
        mRecyclerView = (RecyclerView) findViewById(R.id.menu_recyclerview);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(mContext));

        // The time list is filled only here; initTimeList does not clear the list first, so a
        // second call would duplicate every row.
        initTimeList();
        initCallerList();
    }

    /**
     * Caller types are RANDOM_TYPE for the random entry, CONTACTS_TYPE for the contacts picker
     * and HOT_CONTACTS_TYPE for named callers.
     * The two fixed entries come first, then the presets, then the stored contacts. Each preset's
     * number is drawn once here and stays fixed for the life of this view.
     */
    private void initCallerList() {
        mCallerBeanList.clear();
        mCallerBeanList.add(new CallerBean(FakeCallBean.RANDOM_TYPE));
        mCallerBeanList.add(new CallerBean(FakeCallBean.CONTACTS_TYPE));
        mCallerBeanList.add(new CallerBean(FakeCallBean.HOT_CONTACTS_TYPE, R.drawable.global_1,
                "Mr. President", FakeCallUtil.getRandomNumber()));
        mCallerBeanList.add(new CallerBean(FakeCallBean.HOT_CONTACTS_TYPE, R.drawable.global_2,
                "Mr. Putin", FakeCallUtil.getRandomNumber()));
        mCallerBeanList.add(new CallerBean(FakeCallBean.HOT_CONTACTS_TYPE, R.drawable.global_3,
                "Mr. Prime Minister", FakeCallUtil.getRandomNumber()));
        mCallerBeanList.add(new CallerBean(FakeCallBean.HOT_CONTACTS_TYPE, R.drawable.global_4,
                "The White House", FakeCallUtil.getRandomNumber()));
        mCallerBeanList.add(new CallerBean(FakeCallBean.HOT_CONTACTS_TYPE, R.drawable.global_5,
                "Kim Jong Un", FakeCallUtil.getRandomNumber()));
        mCallerBeanList.add(new CallerBean(FakeCallBean.HOT_CONTACTS_TYPE, R.drawable.global_6,
                "CIA", FakeCallUtil.getRandomNumber()));
        mCallerBeanList.add(new CallerBean(FakeCallBean.HOT_CONTACTS_TYPE, R.drawable.global_7,
                "FBI", FakeCallUtil.getRandomNumber()));
        mCallerBeanList.add(new CallerBean(FakeCallBean.HOT_CONTACTS_TYPE, R.drawable.global_9,
                "Santa", FakeCallUtil.getRandomNumber()));
        mCallerBeanList.add(new CallerBean(FakeCallBean.HOT_CONTACTS_TYPE, R.drawable.global_11,
                "United Nations", FakeCallUtil.getRandomNumber()));

        /**
         * 查询数据库，把user自己设置的联系人加载到出来
         */
        ArrayList<CallerBean> userContacts = FakeCallDBDao.getHotContacts(mContext);
        // Stored contacts follow the presets; a null result leaves only the built-in rows.
        if (userContacts != null) {
            mCallerBeanList.addAll(userContacts);
        }
        // The adapter is still null on the first run from onFinishInflate; if the list is rebuilt
        // after show has created it, every row is rebound.
        if (mCallerAdapter != null) {
            mCallerAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Delays are in milliseconds, in display order: 3000, 10000, 30000, 60000, 300000 (5 × 60 ×
     * 1000), 900000, 1800000 and 3600000.
     */
    private void initTimeList() {
        mTimeBeanList.add(new TimeBean(mContext.getString(R.string.time_3s),
                3 * 1000, true));

        mTimeBeanList.add(new TimeBean(mContext.getString(R.string.time_10s),
                10 * 1000, true));
        mTimeBeanList.add(new TimeBean(mContext.getString(R.string.time_30s),
                30 * 1000, false));
        mTimeBeanList.add(new TimeBean(mContext.getString(R.string.time_1m),
                60 * 1000, false));
        mTimeBeanList.add(new TimeBean(mContext.getString(R.string.time_5m),
                5 * 60 * 1000, false));
        mTimeBeanList.add(new TimeBean(mContext.getString(R.string.time_15m),
                15 * 60 * 1000, false));
        mTimeBeanList.add(new TimeBean(mContext.getString(R.string.time_30m),
                30 * 60 * 1000, false));
        mTimeBeanList.add(new TimeBean(mContext.getString(R.string.time_1h),
                60 * 60 * 1000, false));
    }

    @Override
    public void setCallBack(CallBack callBack) {
        mCallBack = callBack;
    }

    @Override
    public void show(int contentType) {
        // Both branches read the current call from the callback, so setCallBack has to run before
        // any show.
        if (mCallBack == null) {
            throw new IllegalArgumentException("CallBack is null");
        } else {
            // SHOW_TIME_TYPE shows delays and SHOW_CALLER_TYPE shows callers. Any other value
            // leaves the title and adapter unchanged.
            if (contentType == FakeCallActivity.SHOW_TIME_TYPE) {
                mTitleTV.setText(R.string.incoming_time);
                // Selection is refreshed before the adapter is set, so the rows bound next reflect
                // the current call; each adapter is created once and then reused across show
                // calls.
                updateTimeListSelect();
                if (mTimeAdapter == null) {
                    mTimeAdapter = new TimeAdapter(mContext, mTimeBeanList);
                }
                mRecyclerView.setAdapter(mTimeAdapter);
            } else if (contentType == FakeCallActivity.SHOW_CALLER_TYPE) {
                mTitleTV.setText(R.string.incoming_peopel);
                updateCallerListSelect();
                if (mCallerAdapter == null) {
                    mCallerAdapter = new CallerAdapter(mCallerBeanList);
                }
                mRecyclerView.setAdapter(mCallerAdapter);
            }
        }
    }

    /**
     * 更新timelist 列表的被选择状态
     */
    private void updateTimeListSelect() {
        // Exactly the rows whose delay equals the current call's realTime are marked. For a call
        // with realTime 30000 only the 30-second row is selected, and a delay that matches no
        // preset leaves every row unselected.
        FakeCallBean fakeCallBean = mCallBack.getCurrentFackCall();
        for (TimeBean timeBean : mTimeBeanList) {
            if (timeBean.realTime == fakeCallBean.realTime) {
                timeBean.isSelect = true;
            } else {
                timeBean.isSelect = false;
            }
        }
    }

    /**
     * When the callback returns no current call, every caller's isSelect flag keeps its previous
     * value.
     */
    private void updateCallerListSelect() {
        FakeCallBean fakeCallBean = mCallBack.getCurrentFackCall();
        if (fakeCallBean != null) {
            for (CallerBean callerBean : mCallerBeanList) {
                // The random and contacts rows match by type alone, so at most one of each is
                // selected. Named callers are matched by name against the call title, so two
                // entries with the same name would both show as selected.
                if (callerBean.callerType == fakeCallBean.callerType) {
                    /**
                     * 如果type 是3 ，这就要比较title和caller内容了
                     */
                    if (callerBean.callerType == FakeCallBean.HOT_CONTACTS_TYPE) {
                        // A null name never matches, and the comparison is case sensitive, so a
                        // title that differs only in letter case leaves the row unselected.
                        if (callerBean.name != null && callerBean.name.equals(fakeCallBean.title)) {
                            callerBean.isSelect = true;
                        } else {
                            callerBean.isSelect = false;
                        }
                    } else {
                        callerBean.isSelect = true;
                    }
                } else {
                    callerBean.isSelect = false;
                }
            }
        }
    }

    @Override
    public void requestHotContacts() {
        // Only logs; it neither queries stored contacts nor rebuilds the caller list.
        LogUtil.v(TAG, "requestHotContacts  start request ");
    }

    public class TimeAdapter extends RecyclerView.Adapter<TimeAdapter.TimeViewHolder> {
        /**
         * These fields shadow the outer list and context; show passes in those same outer objects.
         */
        private ArrayList<TimeBean> mTimeBeanList;
        private Context             mContext;

        public TimeAdapter(Context context, ArrayList<TimeBean> timeBeans) {
            mContext = context;
            mTimeBeanList = timeBeans;
        }

        @Override
        public TimeViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflates with the attached Activity, so attach must have been called before the
            // first row is laid out.
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View view = inflater.inflate(R.layout.fakecall_timer_item, parent, false);
            TimeViewHolder viewHolder = new TimeViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(TimeViewHolder holder, int position) {
            TimeBean timeBean = mTimeBeanList.get(position);
            holder.timeTv.setText(timeBean.displayTime);
            // Both branches set the drawables because holders are recycled, and a row that was
            // selected before must have its check mark cleared.
            if (timeBean.isSelect) {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_select);
                // setCompoundDrawables draws nothing without bounds, so the check icon is sized to
                // 24dp square first.
                drawable.setBounds(0, 0, DimensUtil.dip2px(24), DimensUtil.dip2px(24));
                holder.timeTv.setCompoundDrawables(drawable, null, null, null);
            } else {
                holder.timeTv.setCompoundDrawables(null, null, null, null);
            }
            // The bean is stored as the tag and read back in the click listener; the listener is
            // replaced on every bind.
            holder.fakecallTimerBg.setTag(timeBean);
            holder.fakecallTimerBg.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mCallBack != null) {
                        // Only notifies the callback; the isSelect flags stay as they are until
                        // the next show.
                        mCallBack.onSelectTime((TimeBean) v.getTag());
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mTimeBeanList != null ? mTimeBeanList.size() : 0;
        }

        public class TimeViewHolder extends RecyclerView.ViewHolder {
            public TextView timeTv;
            public View     fakecallTimerBg;

            public TimeViewHolder(View itemView) {
                super(itemView);
                timeTv = (TextView) itemView.findViewById(R.id.time_tv);
                fakecallTimerBg = itemView.findViewById(R.id.fakecall_timer_bg);
            }
        }
    }

    public class CallerAdapter extends RecyclerView.Adapter<CallerAdapter.CallerViewHolder> {
        private ArrayList<CallerBean> mCallerBeanList;

        public CallerAdapter(ArrayList<CallerBean> callerBeans) {
            mCallerBeanList = callerBeans;
        }

        @Override
        public CallerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(mActivity);
            View view = inflater.inflate(R.layout.fakecaller_item, parent, false);
            CallerViewHolder viewHolder = new CallerViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(CallerViewHolder holder, int position) {
            // Declared final so the click listener below can test this row's type.
            final CallerBean callerBean = mCallerBeanList.get(position);
            Drawable drawableRight = null;
            // Every branch resets the avatar's visibility and the text padding, since a recycled
            // holder may come from a row of another type.
            if (callerBean.callerType == FakeCallBean.RANDOM_TYPE) {
                holder.callerTV.setText(R.string.random_text);
                holder.headerIV.setVisibility(View.GONE);
                holder.callerTV.setPadding(0, 0, 0, 0);

                // The random and contacts rows get a 40dp icon on the right; named callers leave
                // drawableRight null and show an avatar instead.
                drawableRight = ContextCompat.getDrawable(mContext, R.drawable.ic_fakecall_random);
                drawableRight.setBounds(0, 0, DimensUtil.dip2px(40), DimensUtil.dip2px(40));
            } else if (callerBean.callerType == FakeCallBean.CONTACTS_TYPE) {
                holder.callerTV.setText(R.string.contacts);
                holder.callerTV.setPadding(0, 0, 0, 0);
                holder.headerIV.setVisibility(View.GONE);
                drawableRight = ContextCompat.getDrawable(mContext, R.drawable.ic_fakecall_contact);
                drawableRight.setBounds(0, 0, DimensUtil.dip2px(40), DimensUtil.dip2px(40));
            } else {
                holder.callerTV.setPadding(0, 0, DimensUtil.dip2px(10), 0);
                holder.callerTV.setText(callerBean.name);
                holder.headerIV.setVisibility(View.VISIBLE);
                // The default head image is set first so a recycled row never keeps another
                // caller's avatar; Glide then replaces it when headerRes is non-zero.
                holder.headerIV.setImageResource(R.drawable.ic_fake_call_head);
                if (callerBean.headerRes != 0) {
                    Glide.with(mActivity)
                            .load(callerBean.headerRes)
                            .into(holder.headerIV);
                }
            }

            // A selected row gets the 24dp check on the left and keeps any right-hand icon.
            if (callerBean.isSelect) {
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.icon_select);
                drawable.setBounds(0, 0, DimensUtil.dip2px(24), DimensUtil.dip2px(24));
                holder.callerTV.setCompoundDrawables(drawable, null, drawableRight, null);
            } else {
                holder.callerTV.setCompoundDrawables(null, null, drawableRight, null);
            }
            holder.caller_item_relative.setTag(callerBean);
            holder.caller_item_relative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The contacts entry is not itself a caller. The callback is notified first,
                    // then the picker is opened from the activity with CONTACTS_SELECT_REQUESTCODE.
                    if (callerBean.callerType != FakeCallBean.CONTACTS_TYPE) {
                        mCallBack.onSelectCaller((CallerBean) v.getTag());
                    } else {
                        mCallBack.onSelectContact();
                        SelectContactsActivity.launch(mActivity, FakeCallActivity.CONTACTS_SELECT_REQUESTCODE);
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mCallerBeanList != null ? mCallerBeanList.size() : 0;
        }

        public class CallerViewHolder extends RecyclerView.ViewHolder {
            public RelativeLayout caller_item_relative;
            public TextView       callerTV;
            public CircleImageView headerIV;

            public CallerViewHolder(View itemView) {
                super(itemView);
                caller_item_relative = (RelativeLayout) itemView
                        .findViewById(R.id.caller_item_relative);
                callerTV = (TextView) itemView.findViewById(R.id.caller_item_tv);
                headerIV = (CircleImageView) itemView.findViewById(R.id.head_view);
            }
        }
    }

}
