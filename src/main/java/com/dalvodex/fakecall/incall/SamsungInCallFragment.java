/*
 * Shows a ringing-call screen with the caller's title, number, header image and a looping loading
 * animation. Touches on two buttons either log a missed call and finish the activity, or ask the
 * activity to go off hook. A background thread wakes every 200 ms and posts a runnable to the UI
 * thread. That runnable steps the shared updateType counter through a seven-frame cycle of growing
 * rows of answer and reject arrows. The isUpdate flag, cleared in onDestroyView, stops both the
 * thread loop and any frame already queued. initView must run before onDestroyView, because
 * teardown stops the drawable that initView sets up.
 */
package com.dalvodex.fakecall.incall;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.AnimationDrawable;
import android.provider.CallLog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.fakecall.R;
import com.dalvodex.fakecall.incall.base.BaseInCallActivity;
import com.dalvodex.fakecall.incall.base.BaseInCallFragment;
import com.dalvodex.fakecall.utils.FakeCallUtil;

public class SamsungInCallFragment extends BaseInCallFragment<BaseInCallActivity> {

    /**
     * Press-state overlays, hidden until ACTION_DOWN on their button makes them visible; nothing
     * in this class hides them again.
     */
    private ImageView mOffHookPressIV, mEjectPressIV;
    /**
     * Taken from loading_iv's background in initView and stopped in onDestroyView.
     */
    private AnimationDrawable mLoadingDrawable;
    /**
     * Arrow rows for the animation, revealed one more per frame starting with arrow 1.
     */
    private ImageView answerArrow1IV, answerArrow2IV, answerArrow3IV;
    private ImageView rejectArrow1IV, rejectArrow2IV, rejectArrow3IV;
    /**
     * The full colours go on arrows already passed. The fade values are the same RGB with an extra
     * 88 alpha byte, so Color.parseColor reads them as #AARRGGBB and the newest arrow of each
     * frame is drawn partly transparent.
     */
    private String answerArrowColor = "#6EBD52";
    private String answerArrowFadeColor = "#886EBD52";
    private String rejectArrowColor = "#E96056";
    private String rejectArrowFadeColor = "#88E96056";

    /**
     * Started at the end of initView and interrupted in onDestroyView.
     */
    private ArrowsUpdateThread mArrowsUpdateThread;

    /**
     * Animation frame index, read and advanced only inside ArrowsUpdateRunnable on the UI thread;
     * it runs 0, 1, 2, 3, 4, then wraps to -2 and -1.
     */
    private int updateType;

    /**
     * Loop condition for the arrow thread and guard for each queued frame; it is cleared in
     * onDestroyView and nothing in this class sets it back to true.
     */
    private boolean isUpdate = true;

    @Override
    public int onLayoutRes() {
        return R.layout.samsung_incall_layout;
    }

    @Override
    public void initView(View view) {
        // Reject button. Returning true from onTouch consumes ACTION_DOWN, which Android requires
        // for the later ACTION_UP of the same gesture to be delivered here.
        ImageView ejectBtn = findView(view, R.id.eject);
        ejectBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mEjectPressIV.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        // The missed-call entry is written on the shared single-thread executor so
                        // the call-log insert stays off the UI thread. The duration is 0 because
                        // the call was never answered, and finish runs at once without waiting for
                        // the insert. The bean's title and number are read when the task runs, not
                        // when it is queued.
                        FakeCallUtil.sSingleThread.execute(new Runnable() {
                            @Override
                            public void run() {
                                FakeCallUtil.addInsert(mContext, CallLog.Calls.MISSED_TYPE, mActivity.getFakeCallBean().title, mActivity.getFakeCallBean().number, 0);
                            }
                        });
                        mActivity.finish();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        ImageView offHookBtn = findView(view, R.id.off_hook);
        offHookBtn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Answer button: same press handling as the reject button, but release hands
                // control to the activity's offHookInCall instead of logging anything here.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        mOffHookPressIV.setVisibility(View.VISIBLE);
                        break;
                    case MotionEvent.ACTION_UP:
                        mActivity.offHookInCall();
                        break;
                    default:
                        break;
                }
                return true;
            }
        });
        TextView titleTV = findView(view, R.id.title_tv);
        titleTV.setText(mActivity.getFakeCallBean().title);
        TextView numberTV = findView(view, R.id.number_tv);
        numberTV.setText(mActivity.getFakeCallBean().number);
        ImageView headView = findView(view, R.id.head_iv);
        mActivity.setHeaderImg(headView);
        ImageView loadingIV = findView(view, R.id.loading_iv);
        // The cast needs loading_iv's background to be an AnimationDrawable, such as one from an
        // animation-list resource; any other drawable throws ClassCastException here.
        mLoadingDrawable = (AnimationDrawable) loadingIV.getBackground();
        mLoadingDrawable.start();
        mOffHookPressIV = findView(view, R.id.off_hook_press_iv);
        mEjectPressIV = findView(view, R.id.eject_press_iv);

        // All six arrows are looked up before the thread starts, so the first posted frame finds
        // every field set.
        answerArrow1IV = findView(view, R.id.answer_arrow_1);
        answerArrow2IV = findView(view, R.id.answer_arrow_2);
        answerArrow3IV = findView(view, R.id.answer_arrow_3);
        rejectArrow1IV = findView(view, R.id.reject_arrow_1);
        rejectArrow2IV = findView(view, R.id.reject_arrow_2);
        rejectArrow3IV = findView(view, R.id.reject_arrow_3);

        answerArrowColor = "#6EBD52";
        answerArrowFadeColor = "#886EBD52";
        rejectArrowColor = "#E96056";
        rejectArrowFadeColor = "#88E96056";

        // Started last, after every arrow field is assigned, because its first frame is posted
        // about 200 ms later and touches all six arrows.
        mArrowsUpdateThread = new ArrowsUpdateThread(this);
        mArrowsUpdateThread.start();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Assumes initView has run, since mLoadingDrawable is only assigned there.
        mLoadingDrawable.stop();
        // Cleared before the interrupt. When the interrupted sleep returns, the loop sees false
        // and ends, and the one frame it still posts does nothing.
        isUpdate = false;
        if (mArrowsUpdateThread != null) {
            mArrowsUpdateThread.interrupt();
        }
    }

    /**
     * A non-static inner thread, so it reads isUpdate from the enclosing fragment; the fragment
     * passed in from initView is that same enclosing instance.
     */
    class ArrowsUpdateThread extends Thread {
        private SamsungInCallFragment samsungInCallFragment;

        public ArrowsUpdateThread(SamsungInCallFragment samsungInCallFragment) {
            this.samsungInCallFragment = samsungInCallFragment;
        }

        @Override
        public void run() {
            // Each pass sleeps 200 ms and then posts one frame, so a full seven-frame cycle takes
            // about 1.4 s. An interrupt ends the sleep early; the exception is only printed, and
            // the frame is still posted before the loop re-checks isUpdate.
            while (isUpdate) {
                try {
                    Thread.sleep(200);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                // View changes must happen on the UI thread, so the frame is posted there rather
                // than drawn on this thread; a new runnable is made for every tick.
                samsungInCallFragment.mActivity.runOnUiThread(new ArrowsUpdateRunnable(samsungInCallFragment));
            }
        }

        class ArrowsUpdateRunnable implements Runnable {
            private SamsungInCallFragment samsungInCallFragment;

            public ArrowsUpdateRunnable(SamsungInCallFragment samsungInCallFragment) {
                this.samsungInCallFragment = samsungInCallFragment;
            }

            @Override
            public void run() {
                // Re-checked on the UI thread because a frame queued just before onDestroyView can
                // run after it; such a frame changes no view and does not advance updateType.
                if (isUpdate) {
                    switch (samsungInCallFragment.updateType) {
                        // Frame 0 hides every arrow, as frames -2 and -1 do below, giving three
                        // blank frames per cycle.
                        case 0:
                            samsungInCallFragment.answerArrow1IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.answerArrow2IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.answerArrow3IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.rejectArrow1IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.rejectArrow2IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.rejectArrow3IV.setVisibility(View.INVISIBLE);
                            break;
                        // Frames 1 to 4 add one arrow on each side per frame. The newest arrow
                        // gets the fade colour and the earlier ones are recoloured to the full
                        // colour, until frame 4 shows all three at full colour.
                        case 1:
                            samsungInCallFragment.answerArrow1IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.answerArrow2IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.answerArrow3IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.rejectArrow1IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.rejectArrow2IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.rejectArrow3IV.setVisibility(View.INVISIBLE);
                            // SRC_ATOP tints only the arrow image's opaque pixels, so the arrow
                            // keeps its shape.
                            samsungInCallFragment.answerArrow1IV.setColorFilter(Color.parseColor(samsungInCallFragment.answerArrowFadeColor), PorterDuff.Mode.SRC_ATOP);
                            samsungInCallFragment.rejectArrow1IV.setColorFilter(Color.parseColor(samsungInCallFragment.rejectArrowFadeColor), PorterDuff.Mode.SRC_ATOP);
                            break;
                        case 2:
                            samsungInCallFragment.answerArrow1IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.answerArrow2IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.answerArrow3IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.rejectArrow1IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.rejectArrow2IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.rejectArrow3IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.answerArrow1IV.setColorFilter(Color.parseColor(samsungInCallFragment.answerArrowColor), PorterDuff.Mode.SRC_ATOP);
                            samsungInCallFragment.rejectArrow1IV.setColorFilter(Color.parseColor(samsungInCallFragment.rejectArrowColor), PorterDuff.Mode.SRC_ATOP);

                            samsungInCallFragment.answerArrow2IV.setColorFilter(Color.parseColor(samsungInCallFragment.answerArrowFadeColor), PorterDuff.Mode.SRC_ATOP);
                            samsungInCallFragment.rejectArrow2IV.setColorFilter(Color.parseColor(samsungInCallFragment.rejectArrowFadeColor), PorterDuff.Mode.SRC_ATOP);
                            break;
                        case 3:
                            samsungInCallFragment.answerArrow1IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.answerArrow2IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.answerArrow3IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.rejectArrow1IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.rejectArrow2IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.rejectArrow3IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.answerArrow1IV.setColorFilter(Color.parseColor(samsungInCallFragment.answerArrowColor), PorterDuff.Mode.SRC_ATOP);
                            samsungInCallFragment.rejectArrow1IV.setColorFilter(Color.parseColor(samsungInCallFragment.rejectArrowColor), PorterDuff.Mode.SRC_ATOP);

                            samsungInCallFragment.answerArrow2IV.setColorFilter(Color.parseColor(samsungInCallFragment.answerArrowColor), PorterDuff.Mode.SRC_ATOP);
                            samsungInCallFragment.rejectArrow2IV.setColorFilter(Color.parseColor(samsungInCallFragment.rejectArrowColor), PorterDuff.Mode.SRC_ATOP);

                            samsungInCallFragment.answerArrow3IV.setColorFilter(Color.parseColor(samsungInCallFragment.answerArrowFadeColor), PorterDuff.Mode.SRC_ATOP);
                            samsungInCallFragment.rejectArrow3IV.setColorFilter(Color.parseColor(samsungInCallFragment.rejectArrowFadeColor), PorterDuff.Mode.SRC_ATOP);
                            break;
                        case 4:
                            samsungInCallFragment.answerArrow1IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.answerArrow2IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.answerArrow3IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.rejectArrow1IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.rejectArrow2IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.rejectArrow3IV.setVisibility(View.VISIBLE);
                            samsungInCallFragment.answerArrow1IV.setColorFilter(Color.parseColor(samsungInCallFragment.answerArrowColor), PorterDuff.Mode.SRC_ATOP);
                            samsungInCallFragment.rejectArrow1IV.setColorFilter(Color.parseColor(samsungInCallFragment.rejectArrowColor), PorterDuff.Mode.SRC_ATOP);

                            samsungInCallFragment.answerArrow2IV.setColorFilter(Color.parseColor(samsungInCallFragment.answerArrowColor), PorterDuff.Mode.SRC_ATOP);
                            samsungInCallFragment.rejectArrow2IV.setColorFilter(Color.parseColor(samsungInCallFragment.rejectArrowColor), PorterDuff.Mode.SRC_ATOP);

                            samsungInCallFragment.answerArrow3IV.setColorFilter(Color.parseColor(samsungInCallFragment.answerArrowColor), PorterDuff.Mode.SRC_ATOP);
                            samsungInCallFragment.rejectArrow3IV.setColorFilter(Color.parseColor(samsungInCallFragment.rejectArrowColor), PorterDuff.Mode.SRC_ATOP);
                            break;
                        // Frames -2 and -1 are the wrap-around frames after frame 4; together with
                        // frame 0 they keep all arrows hidden for three ticks, about 600 ms.
                        case -1:
                        case -2:
                            samsungInCallFragment.answerArrow1IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.answerArrow2IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.answerArrow3IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.rejectArrow1IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.rejectArrow2IV.setVisibility(View.INVISIBLE);
                            samsungInCallFragment.rejectArrow3IV.setVisibility(View.INVISIBLE);
                            break;
                        // No other value is reached, since updateType only moves between -2 and 4.
                        default:
                            break;
                    }
                    // Trace: starting from the field default 0, successive frames use 0, 1, 2, 3,
                    // 4. After frame 4 the sum is 5, which is above 4, so it becomes -2, then -1,
                    // then 0 again, a seven-frame loop.
                    samsungInCallFragment.updateType += 1;
                    if (samsungInCallFragment.updateType > 4) {
                        samsungInCallFragment.updateType = -2;
                    }
                }

            }
        }
    }
}
