/*
 * Shows the stored fake-call tasks as a list, with a live countdown for pending ones, and lets the
 * user edit or delete an entry or clear them all. initData reads the database on a background
 * executor, marks overdue tasks finished, and fills the shared list with pending tasks ahead of
 * finished ones. Later changes arrive as main-thread Handler messages that mutate that same list
 * and notify the adapter. A CursorLoader on the provider only toggles the empty-state text, the
 * activity's clear-all button and a one-second countdown thread whose ticks rebind pending rows.
 * Deletions run on a single-thread executor and cancel alarms for pending tasks before rows are
 * removed.
 */
package com.dalvodex.fakecall.ui;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.bumptech.glide.Glide;
import com.dalvodex.fakecall.R;
import com.dalvodex.fakecall.alarm.FakeCallAlarmServiceProxy;
import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.db.FakeCallContentProvider;
import com.dalvodex.fakecall.db.FakeCallDBDao;
import com.dalvodex.fakecall.incall.base.BaseInCallFragment;
import com.dalvodex.fakecall.utils.AsyncImageTask;
import com.dalvodex.fakecall.utils.DimensUtil;
import com.dalvodex.fakecall.utils.FakeCallUtil;
import com.dalvodex.fakecall.utils.LogUtil;
import com.dalvodex.fakecall.widget.NoAlphaItemAnimator;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

public class CreateRecordFragment extends BaseInCallFragment<FakeCallActivity> implements LoaderManager.LoaderCallbacks<Cursor>
{
    public static final String TAG = "CreateRecord";

    /**
     * Message codes for mHandler; the send* methods and the countdown thread post them, and
     * handleMessage switches on them.
     */
    public static final int INSERT_UPDATE_ITEM = 0x1;
    public static final int REMOVE_ITEM        = 0x2;
    public static final int CLEAR_ITEM         = 0x3;
    public static final int MOVE_ITEM          = 0x4;
    public static final int COUNTDOWN_TTEM     = 0x5;

    private RecyclerView mRecyclerView;

    /**
     * Backing list shared by reference with mAdapter, so every change here must be followed by an
     * adapter notify. It is mutated only on the main thread, from mHandler and from the AsyncTask
     * onPostExecute callbacks, and normally holds pending tasks before finished ones.
     */
    private ArrayList<FakeCallBean> mFakeCallBeanList = new ArrayList<>();
    private TextView mEmptyRecordTV;
    private CreateRecordAdapter mAdapter;

    /**
     * Bound to the main looper so that list changes and adapter notifications requested from any
     * thread run on the UI thread, one message at a time.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(final Message msg)
        {
            super.handleMessage(msg);
            LogUtil.v(TAG, "handleMessage what :: " + msg.what + " isFinishing " + mActivity.isFinishing());
            // Messages that arrive while the activity is finishing are dropped, so no adapter work
            // is done for a closing screen.
            if (!mActivity.isFinishing())
            {
                switch (msg.what)
                {
                    case INSERT_UPDATE_ITEM:
                    {
                        FakeCallBean fakeCallBean = (FakeCallBean) msg.obj;
                        // indexOf relies on FakeCallBean.equals, and the message carries a copy,
                        // so finding the existing row depends on how that equality is defined.
                        int index = mFakeCallBeanList.indexOf(fakeCallBean);
                        if (index >= 0)
                        {
                            FakeCallBean existingBean = mFakeCallBeanList.get(index);
                            // The existing object is updated in place and only that row is
                            // rebound, so its position in the list does not change.
                            existingBean.updateFakeCallBean(fakeCallBean);
                            mAdapter.notifyItemChanged(index);
                        }
                        else
                        {
                            // Beans that are not yet in the list go to the top. A full notify
                            // follows so that every row's divider line, which depends on its
                            // neighbour, is recomputed.
                            mFakeCallBeanList.add(0, fakeCallBean);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                    break;

                    case REMOVE_ITEM:
                    {
                        FakeCallBean fakeCallBean = (FakeCallBean) msg.obj;
                        int reIndex = mFakeCallBeanList.indexOf(fakeCallBean);
                        if (reIndex >= 0)
                        {
                            mFakeCallBeanList.remove(reIndex);
                            mAdapter.notifyItemRemoved(reIndex);
                        }
                    }
                    break;

                    case CLEAR_ITEM:
                    {
                        // The size is read before clear(), because notifyItemRangeRemoved needs
                        // the old count; with five rows this becomes range (0, 5).
                        int count = mFakeCallBeanList.size();
                        mFakeCallBeanList.clear();
                        mAdapter.notifyItemRangeRemoved(0, count);
                    }
                    break;

                    case COUNTDOWN_TTEM:
                    {
                        // Runs once per tick and rebinds only the pending rows, so
                        // onBindViewHolder recomputes their countdown text while finished rows
                        // stay as they are.
                        for (int i = 0; i < mFakeCallBeanList.size(); i++)
                        {
                            FakeCallBean fakeCallBean = mFakeCallBeanList.get(i);
                            if (fakeCallBean != null && !fakeCallBean.isFinished)
                            {
                                mAdapter.notifyItemChanged(i);
                            }
                        }
                    }
                    break;
                }
            }
        }
    };

    public void sendMoveItem(FakeCallBean fakeCallBean)
    {
        // Posts a copy rather than the caller's object, so later changes by the caller do not
        // affect the queued message.
        FakeCallBean newFakeCallBean = new FakeCallBean();
        newFakeCallBean.updateFakeCallBean(fakeCallBean);
        Message message = Message.obtain();
        message.what = MOVE_ITEM;
        message.obj = newFakeCallBean;
        mHandler.sendMessage(message);
    }

    public void sendInsertOrUpdateItem(FakeCallBean fakeCallBean)
    {
        // The copy is made here on the calling thread, before the message is queued; the handler
        // then merges it into the list entry or inserts it.
        FakeCallBean newFakeCallBean = new FakeCallBean();
        newFakeCallBean.updateFakeCallBean(fakeCallBean);
        Message message = Message.obtain();
        message.what = INSERT_UPDATE_ITEM;
        message.obj = newFakeCallBean;
        mHandler.sendMessage(message);
    }

    public void sendRemoveItem(FakeCallBean fakeCallBean)
    {
        // Only a copy goes into the message; the handler uses it just to find the matching list
        // entry.
        FakeCallBean newFakeCallBean = new FakeCallBean();
        newFakeCallBean.updateFakeCallBean(fakeCallBean);
        Message message = Message.obtain();
        message.what = REMOVE_ITEM;
        message.obj = newFakeCallBean;
        mHandler.sendMessage(message);
    }

    public void sendClearItem()
    {
        // Carries no payload; the handler empties the whole list.
        Message message = Message.obtain();
        message.what = CLEAR_ITEM;
        mHandler.sendMessage(message);
    }


    @Override
    public int onLayoutRes()
    {
        return R.layout.create_record_fragment;
    }

    @Override
    public void initData()
    {
        LogUtil.v(TAG, "initData >>>>>>");
        // Runs on FakeCallUtil.sSingleThread2, not the sSingleThread executor that clearAll and
        // clearItem use.
        new AsyncTask<Void, Void, ArrayList[]>()
        {
            @Override
            protected ArrayList[] doInBackground(Void... voids)
            {
                ArrayList[] arrayLists = null;
                // The first pass over every task exists only to persist the finished flag on
                // overdue ones before the two filtered queries below read them back.
                ArrayList<FakeCallBean> fakeCallBeanArrayList = FakeCallDBDao.getAllFakeCallTask(mContext);
                if (fakeCallBeanArrayList != null)
                {
                    for (FakeCallBean fakeCallBean : fakeCallBeanArrayList)
                    {
                        // A task whose trigger time is now or earlier but which is still marked
                        // pending is corrected in the database. The current time is read again for
                        // each bean.
                        if (fakeCallBean.triggerAtMillis <= System.currentTimeMillis() && !fakeCallBean.isFinished)
                        {
                            fakeCallBean.isFinished = true;
                            FakeCallDBDao.updateFakeCallTask(mContext, fakeCallBean);
                        }
                    }
                    arrayLists = new ArrayList[]{FakeCallDBDao.getFakeCallListByFinish(mContext, false), FakeCallDBDao.getFakeCallListByFinish(mContext, true)}; //先查未完成的 再查已完成的
                }
                // Stays null when the full query returned null; onPostExecute then leaves the list
                // untouched.
                return arrayLists;
            }

            @Override
            protected void onPostExecute(ArrayList[] arrayLists)
            {
                super.onPostExecute(arrayLists);
                LogUtil.v(TAG, "initData onPostExecute >>>>>>");
                if (arrayLists != null)
                {
                    // The list is rebuilt from scratch: pending tasks are added first and finished
                    // tasks after them, which is the order the divider logic in onBindViewHolder
                    // expects.
                    mFakeCallBeanList.clear();
                    if (arrayLists[0] != null)
                    {
                        mFakeCallBeanList.addAll(arrayLists[0]);
                    }
                    if (arrayLists[1] != null)
                    {
                        mFakeCallBeanList.addAll(arrayLists[1]);
                    }
                    mAdapter.notifyDataSetChanged();
                    // One pending task is enough to start the countdown, so the loop breaks at the
                    // first one; startCountDownThead ignores repeat calls anyway.
                    for (FakeCallBean fakeCallBean : mFakeCallBeanList)
                    {
                        if (!fakeCallBean.isFinished)
                        {
                            startCountDownThead();
                            break;
                        }
                    }
                }

            }
        }.executeOnExecutor(FakeCallUtil.sSingleThread2);
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Queries every row of the fake-call table with no projection, selection or sort order;
        // the rows are only scanned for the finished column.
        return new CursorLoader(mContext, FakeCallContentProvider.FakeCallTableInfo.CONTENT_URI, null, null, null,
                null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor cursor)
    {
        // A null or empty cursor means no tasks are stored. The countdown stops, the empty text is
        // shown and the activity's clear-all button is hidden.
        if (cursor == null || cursor.getCount() <= 0)
        {
            stopCountDownThead();
            if (mEmptyRecordTV != null)
            {
                mEmptyRecordTV.setVisibility(View.VISIBLE);
            }
            if (mActivity != null && mActivity.mClearAllIV != null)
            {
                mActivity.mClearAllIV.setVisibility(View.GONE);
            }
        }
        else
        {
            boolean hasUnFinished = false;
            // Scans only until the first row whose ISFINISHED column is 0. Such a row starts the
            // countdown; if the scan ends without one, the thread is stopped below.
            while (cursor.moveToNext())
            {
                int isFinished = cursor.getInt(cursor.getColumnIndexOrThrow(FakeCallContentProvider.FakeCallTableInfo.ISFINISHED));
                if (isFinished == 0)
                {
                    hasUnFinished = true;
                    startCountDownThead();
                    break;
                }
            }
            LogUtil.v(TAG, "onLoadFinished hasUnFinished " + hasUnFinished);
            if (!hasUnFinished)
            {
                stopCountDownThead();
            }
            // This branch never updates mFakeCallBeanList, which is kept current by initData and
            // the handler messages.
            if (mEmptyRecordTV != null && mEmptyRecordTV.getVisibility() == View.VISIBLE)
            {
                mEmptyRecordTV.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader)
    {

    }

    @Override
    public void onPause()
    {
        super.onPause();
        // The countdown thread ends whenever the fragment pauses and starts again only when
        // initData or onLoadFinished finds a pending task.
        stopCountDownThead();
    }

    @Override
    public void initView(View view)
    {
        mRecyclerView = findView(view, R.id.recyclerview);
        mRecyclerView.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        // Passes the fragment's own list by reference, so the handler's in-place edits are what
        // the adapter displays.
        mAdapter = new CreateRecordAdapter(mFakeCallBeanList);
        mRecyclerView.setAdapter(mAdapter);
        mRecyclerView.setItemAnimator(new NoAlphaItemAnimator());
        mEmptyRecordTV = findView(view, R.id.empty_record_tv);
        // The empty text stays hidden until onLoadFinished reports that the table is empty.
        mEmptyRecordTV.setVisibility(View.INVISIBLE);
        // Loader id 0 with this fragment as callbacks; onLoadFinished then runs with the current
        // table contents and again whenever the loader redelivers.
        getLoaderManager().initLoader(0, null, this);
    }

////////----------- RecyclerView Adapter start -----------////////

    public class CreateRecordAdapter extends RecyclerView.Adapter<CreateRecordAdapter.CreateRecordViewHolder>
    {
        /**
         * The same ArrayList object as mFakeCallBeanList, not a copy.
         */
        private ArrayList<FakeCallBean> mArrayList;

        public CreateRecordAdapter(ArrayList<FakeCallBean> arrayList)
        {
            this.mArrayList = arrayList;
        }

        @Override
        public CreateRecordViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
        {
            return new CreateRecordViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.create_record_item,
                    parent, false));
        }

        @Override
        public void onBindViewHolder(CreateRecordViewHolder holder, int position)
        {
            final FakeCallBean fakeCallBean = mArrayList.get(position);
            // The condition holds only for position 1 and above, so the first row never shows a
            // divider.
            if (mArrayList.size() > position - 1 && position - 1 >= 0)
            {
                FakeCallBean oldFakeBean = mArrayList.get(position - 1);
                LogUtil.v(TAG, " oldFakeBean isFinished : " + oldFakeBean.isFinished + " fakeCallBean.isFinished " + fakeCallBean.isFinished + " postion " + position);
                // The divider marks the boundary between the pending block and the finished block.
                // For a list [pending, pending, finished, finished] only position 2 shows it.
                if (!oldFakeBean.isFinished && fakeCallBean.isFinished)
                {
                    holder.lineView.setVisibility(View.VISIBLE);
                }
                else
                {
                    holder.lineView.setVisibility(View.GONE);
                }
            }
            else
            {
                holder.lineView.setVisibility(View.GONE);
                LogUtil.v(TAG, "fakeCallBean.isFinished " + fakeCallBean.isFinished + " postion " + position);
            }
            // timeTV's tag holds the creatTime of the bean last fully bound to this holder. If it
            // matches, the icon load and the click listener are skipped, so the once-a-second
            // ticks refresh only the texts. The cast unboxes the tag as a long.
            if (holder.timeTV.getTag() == null || fakeCallBean.creatTime != (long) holder.timeTV.getTag())
            {
                holder.timeTV.setTag(fakeCallBean.creatTime);
                // A non-zero headerResID means a bundled image, loaded through Glide with the
                // default head as placeholder. Otherwise a picture is looked up by phone number.
                if (fakeCallBean.headerResID != 0)
                {
                    holder.headIconView.setTag(null);
                    holder.headIconView.setImageResource(R.drawable.ic_fake_call_head);
                    Glide.with(mActivity).load(fakeCallBean.headerResID).placeholder(R.drawable
                            .ic_fake_call_head).into(holder.headIconView);
                }
                else
                {
                    holder.headIconView.setTag(fakeCallBean.creatTime);
                    holder.headIconView.setImageResource(R.drawable.ic_fake_call_head);
                    // The default head is set first and replaced only if the lookup returns a
                    // non-null bitmap.
                    AsyncImageTask.loadImage(holder.headIconView, null, fakeCallBean.number, new AsyncImageTask
                            .ImageCallBack()
                    {
                        @Override
                        public void onStartLoadImg(ImageView imageView, String number)
                        {

                        }

                        @Override
                        public void onCompleteLoadImg(ImageView imageView, String number, Bitmap bitmap)
                        {
                            if (bitmap != null)
                            {
                                imageView.setImageBitmap(bitmap);
                            }
                        }
                    });
                }
                // The listener is set only when the holder is bound to a different bean, which is
                // enough because it captures that bean.
                holder.recordItemFrame.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        showLongPressDialog(mActivity, fakeCallBean);
                    }
                });
            }

            // Shows the title when it is non-empty and falls back to the number otherwise; the
            // dialog uses the same rule.
            if (!TextUtils.isEmpty(fakeCallBean.title))
            {
                holder.nameTV.setText(fakeCallBean.title);
            }
            else
            {
                holder.nameTV.setText(fakeCallBean.number);
            }
            holder.timeTV.setText(fakeCallBean.displayTime);

            // A non-empty countdown string gives the pending look: countdown visible and finished
            // marker hidden. An empty string switches the row to the finished background and
            // label.
            String formatTime = FakeCallUtil.formatCountDown(fakeCallBean.triggerAtMillis);
            if (!TextUtils.isEmpty(formatTime))
            {
                holder.countDownTV.setVisibility(View.VISIBLE);
                holder.countDownTV.setText(formatTime);
                holder.endBg.setVisibility(View.INVISIBLE);
                holder.finishTV.setVisibility(View.GONE);
            }
            else
            {
                holder.countDownTV.setVisibility(View.GONE);
                holder.endBg.setVisibility(View.VISIBLE);
                holder.finishTV.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount()
        {
            // Returns 0 when no list was given.
            return mArrayList != null ? mArrayList.size() : 0;
        }

        private void edit(FakeCallBean fakeCallBean)
        {
            // Switches the activity to the fake-call tab and hands the bean to that tab's fragment
            // for editing.
            mActivity.selectToFakeCallTab();
            mActivity.getFakeCallFragment().updateFakeCallBean(fakeCallBean, true);
        }

        private void showLongPressDialog(Activity activity, final FakeCallBean fakeCallBean)
        {
            View viewDialog = LayoutInflater.from(activity).inflate(R.layout.create_record_dialog, null);
            // The dialog is shown before its views are looked up, and each button handler below
            // dismisses it before acting.
            final MaterialDialog dialog = new MaterialDialog.Builder(activity).customView(viewDialog, false).show();

            dialog.findViewById(R.id.edit_linear).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                    edit(fakeCallBean);
                }
            });
            // The clear_all_linear button deletes only this one task, through clearItem.
            dialog.findViewById(R.id.clear_all_linear).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    dialog.dismiss();
                    clearItem(fakeCallBean);
                }
            });

            TextView titleTV = (TextView) dialog.findViewById(R.id.title_tv);
            if (!TextUtils.isEmpty(fakeCallBean.title))
            {
                titleTV.setText(fakeCallBean.title);
            }
            else
            {
                titleTV.setText(fakeCallBean.number);
            }
            CircleImageView headIconView = (CircleImageView) dialog.findViewById(R.id.head_iv);
            headIconView.setImageResource(R.drawable.ic_fake_call_head);
            // Uses the same icon choice as the row. The default head is set first so it remains
            // when no image is found.
            if (fakeCallBean.headerResID != 0)
            {
                Glide.with(mActivity).load(fakeCallBean.headerResID).into(headIconView);
            }
            else
            {
                AsyncImageTask.loadImage(headIconView, null, fakeCallBean.number, new AsyncImageTask.ImageCallBack()
                {
                    @Override
                    public void onStartLoadImg(ImageView imageView, String number)
                    {
                        imageView.setImageResource(R.drawable.ic_fake_call_head);
                    }

                    @Override
                    public void onCompleteLoadImg(ImageView imageView, String number, Bitmap bitmap)
                    {
                        if (bitmap != null)
                        {
                            imageView.setImageBitmap(bitmap);
                        }
                    }
                });
            }
        }

        public class CreateRecordViewHolder extends RecyclerView.ViewHolder
        {
            public CircleImageView headIconView;
            public TextView nameTV;
            public TextView timeTV;
            public TextView countDownTV;
            public TextView finishTV;
            public View endBg;
            public View recordItemFrame;
            public View lineView;

            public CreateRecordViewHolder(View itemView)
            {
                super(itemView);
                headIconView = (CircleImageView) itemView.findViewById(R.id.head_iv);
                nameTV = (TextView) itemView.findViewById(R.id.name_tv);
                timeTV = (TextView) itemView.findViewById(R.id.time_tv);
                countDownTV = (TextView) itemView.findViewById(R.id.count_down_tv);
                lineView = itemView.findViewById(R.id.line_view);
                endBg = itemView.findViewById(R.id.end_bg);
                recordItemFrame = itemView.findViewById(R.id.create_record_item_frame);
                finishTV = (TextView) itemView.findViewById(R.id.finish_tv);
                // setCompoundDrawables uses the drawable's own bounds, so they are set to a 24dp
                // square first; without them the icon would not be drawn at a usable size.
                Drawable drawable = ContextCompat.getDrawable(mContext, R.drawable.ic_fake_call_time);
                drawable.setBounds(0, 0, DimensUtil.dip2px(24), DimensUtil.dip2px(24));
                countDownTV.setCompoundDrawables(drawable, null, null, null);

            }

        }

    }

////////----------- RecyclerView Adapter end -----------////////


    private CountDownThead mCountDownThead;

    private void startCountDownThead()
    {
        LogUtil.v(TAG, " startCountDownThead mCountDownThead " + mCountDownThead);
        // Does nothing while a thread already runs, so repeated calls never create a second
        // ticker.
        if (mCountDownThead == null)
        {
            mCountDownThead = new CountDownThead();
            mCountDownThead.start();
        }
    }

    private void stopCountDownThead()
    {
        LogUtil.v(TAG, " stopCountDownThead ");
        if (mCountDownThead != null)
        {
            // After the thread is signalled, the field is cleared so that a later start creates a
            // new thread.
            mCountDownThead.stopCountDown();
            mCountDownThead = null;
        }
    }

    public class CountDownThead extends Thread
    {
        /**
         * Volatile because the main thread writes it and the countdown thread reads it.
         */
        private volatile boolean mIsCountDown = true;

        public void stopCountDown()
        {
            mIsCountDown = false;
            // interrupt() wakes the thread from its sleep, so it sees the cleared flag without
            // waiting out the rest of the second.
            interrupt();
        }

        @Override
        public void run()
        {
            super.run();
            while (mIsCountDown)
            {
                try
                {
                    // An interrupt from stopCountDown lands here. The exception is only logged and
                    // the loop condition ends the thread.
                    Thread.sleep(1000);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                // Checked again after the sleep so that a thread stopped during its sleep posts no
                // further tick.
                if (mIsCountDown)
                {
                    Message msg = Message.obtain();
                    msg.what = COUNTDOWN_TTEM;
                    mHandler.sendMessage(msg);
                }
            }
        }
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // The thread is stopped first, then every pending message is removed, so no queued update
        // or tick touches the adapter after the view is gone.
        stopCountDownThead();
        mHandler.removeCallbacksAndMessages(null);
    }

    public void clearAll()
    {
        new AsyncTask<Void, Void, Void>()
        {
            @Override
            protected Void doInBackground(Void... voids)
            {
                // Alarms for pending tasks have to be cancelled before the rows are deleted,
                // because this list is read from those rows.
                ArrayList<FakeCallBean> fakeCallBeanArrayList = FakeCallDBDao.getFakeCallListByFinish(mContext, false); //取消所有未完成的任务
                if (fakeCallBeanArrayList != null)
                {
                    for (FakeCallBean fakeCallBean : fakeCallBeanArrayList)
                    {
                        FakeCallAlarmServiceProxy.cancelAlarm(mContext, fakeCallBean);
                    }
                }

                // Deletes every task, finished or not, after the alarms are cancelled.
                FakeCallDBDao.removeAllFakeCallTask(mContext);
                return null;
            }

            @Override
            protected void onPostExecute(Void aVoid)
            {
                super.onPostExecute(aVoid);
                // Runs on the main thread once the database is empty and empties the displayed
                // list through the handler.
                sendClearItem();
            }
        }.executeOnExecutor(FakeCallUtil.sSingleThread);
    }


    private void clearItem(final FakeCallBean fakeCallBean)
    {
        new AsyncTask<FakeCallBean, Void, FakeCallBean>()
        {
            @Override
            protected FakeCallBean doInBackground(FakeCallBean... fakeCallBeen)
            {
                // creatTime is used as the key when the row is deleted.
                long id = fakeCallBeen[0].creatTime;
                // Only a pending task still has an alarm to cancel; finished tasks are just
                // deleted.
                if (!fakeCallBeen[0].isFinished)
                {
                    FakeCallAlarmServiceProxy.cancelAlarm(mContext, fakeCallBean);
                }
                FakeCallDBDao.removeFakeCallTask(mContext, String.valueOf(id));
                return fakeCallBeen[0];
            }

            @Override
            protected void onPostExecute(FakeCallBean fakeCallBean)
            {
                super.onPostExecute(fakeCallBean);
                // Finds the row by equality with the bean the dialog captured. A full notify
                // rebinds every row, so the divider moves if the pending or finished boundary
                // changes.
                int reIndex = mFakeCallBeanList.indexOf(fakeCallBean);
                if (reIndex > -1)
                {
                    mFakeCallBeanList.remove(reIndex);
                    mAdapter.notifyDataSetChanged();
                }
            }
        }.executeOnExecutor(FakeCallUtil.sSingleThread, fakeCallBean);
    }

}
