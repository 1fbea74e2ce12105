/*
 * Base screen for a simulated incoming call. onCreate reads the FakeCallBean extra, shows the
 * subclass's ringing fragment, loops the default ringtone, wakes the screen and starts a
 * one-minute timer. The call then ends in one of three ways: offHookInCall swaps in the answered
 * fragment and stops ringing; the timer logs a missed call and finishes; or a Home/recents press
 * or a finish(Context) broadcast closes the screen. FakeCallUtil's showing flag is set on create
 * and cleared by incomingEnd. onDestroy undoes both receiver registrations, the timer and the wake
 * lock.
 */
package com.dalvodex.fakecall.incall.base;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.CallLog;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.dalvodex.fakecall.R;
import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.incall.SamsungInCallActivity;
import com.dalvodex.fakecall.utils.FakeCallUtil;
import com.dalvodex.fakecall.utils.LogUtil;
import com.dalvodex.fakecall.utils.StatusBarCompat;
import com.dalvodex.fakecall.utils.UIThreadHelper;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.Timer;
import java.util.TimerTask;

public abstract class BaseInCallActivity extends AppCompatActivity {
    public static final String TAG = "InCallActivity";
    private FakeCallBean mFakeCallBean;
    private BroadcastReceiver mReceiver;
    protected Context context;
    /**
     * Read from the timer thread as well as the main thread, so it is volatile; once offHookInCall
     * sets it, nothing resets it.
     */
    private volatile boolean mIsOffHook;
    /**
     * Cached contact photo from setHeaderImg's lookup, reused on later calls and recycled in
     * onDestroy.
     */
    private Bitmap headBitmap;
    private PowerManager.WakeLock mWakelock;

    public FakeCallBean getFakeCallBean() {
        return mFakeCallBean;
    }

    // 来电界面屏蔽返回键
    @Override
    public void onBackPressed() {
    }

    /**
     * Shared by finish(Context) and the receiver built in registerReceiver; both must use this
     * same string.
     */
    private static final String FINISH_ACTIVITY_ACTION = "finish_activity_action";
    private MediaPlayer mMediaPlayer;
    /**
     * Ends the call when the system closes dialogs for a Home press ("homekey") or the recents key
     * ("recentapps"); any other reason is ignored.
     */
    private BroadcastReceiver mHomeKeyEventReceiver = new BroadcastReceiver() {
        String SYSTEM_REASON = "reason";
        String SYSTEM_HOME_KEY = "homekey";
        String SYSTEM_HOME_KEY_LONG = "recentapps";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)) {
                String reason = intent.getStringExtra(SYSTEM_REASON);
                if (TextUtils.equals(reason, SYSTEM_HOME_KEY)) {
                    // incomingEnd runs before finish so ringing stops and the showing flag clears
                    // at once, not only when onDestroy arrives.
                    incomingEnd();
                    finish();
                } else if (TextUtils.equals(reason, SYSTEM_HOME_KEY_LONG)) {
                    incomingEnd();
                    finish();
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getApplicationContext();
        setContentView(R.layout.base_incall_layout);
        StatusBarCompat.init(this, ContextCompat.getColor(this, R.color.C1_H2));
        if (getIntent() != null) {
            mFakeCallBean = getIntent().getParcelableExtra("FakeCallBean");
            // With no bean there is nothing to show, so it finishes before any receiver, ringtone,
            // timer or wake lock is set up; onDestroy's null checks and try/catch cope with those
            // never having been created.
            if (mFakeCallBean == null) {
                LogUtil.e(TAG, TAG + " onCreate fakeCallBean == null !!!!!");
                finish();
                return;
            }
        }
        setSupportActionBar(null);
        // commitAllowingStateLoss lets the swap go ahead even if instance state was already saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.content, onInCallFragment()).commitAllowingStateLoss();
        registerReceiver();
        FakeCallUtil.setShowInCallActivity(true);
        // If playback cannot start, playInCallRing swallows the failure and the call shows
        // silently.
        playInCallRing(getSystemDefultRingtoneUri());

        registerReceiver(mHomeKeyEventReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));

        setIncomingTimer();

        PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // Turns the screen on so the ringing call can be seen on a sleeping device, until onDestroy.
        mWakelock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "StartupReceiver");
        mWakelock.acquire();
    }

    private Timer mTimer;

    /**
     * One-shot 60 s auto-hangup. Timer(true) runs on a daemon thread, and the task hops to the
     * main thread before finishing.
     */
    private void setIncomingTimer() {
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                LogUtil.v(TAG, TAG + " setIncomingTimer mIsOffHook " + mIsOffHook);
                UIThreadHelper.getInstance().runOnUIThread(new Runnable() {
                    @Override
                    public void run() {
                        // Checked inside the posted runnable, so an answer that lands after the
                        // task fired but before this runs still prevents the missed-call entry.
                        if (!mIsOffHook) {
                            // Logs the unanswered call as missed, using the bean's title and
                            // number.
                            FakeCallUtil.addInsert(context, CallLog.Calls.MISSED_TYPE, mFakeCallBean.title, mFakeCallBean.number, 0);
                            finish();
                        }
                    }
                });
            }
        };
        //间隔时间
        long timerDelay = 60 * 1000;
        mTimer = new Timer(true);
        //一分钟后本次通话没进行就挂断
        mTimer.schedule(timerTask, timerDelay);
    }

    /**
     * 设置头像
     *
     * @param headView 头像控件
     */
    public void setHeaderImg(final ImageView headView) {
        // Picks the avatar source in order: the cached headBitmap, then the bean's drawable
        // resource loaded asynchronously through Glide, then a contact photo looked up by number.
        // Needs mFakeCallBean, so call it only after onCreate succeeded.
        headView.setVisibility(View.VISIBLE);
        if (headBitmap != null) {
            if (headView instanceof CircleImageView) {
                CircleImageView headIconView = (CircleImageView) headView;
                headIconView.setVisibility(View.VISIBLE);
                headIconView.setImageBitmap(headBitmap);
            } else {
                // Non-circle views get the cached bitmap as background, while the contact branch
                // below sets it as the image.
                headView.setBackground(new BitmapDrawable(context.getResources(), headBitmap));
            }
        } else if (mFakeCallBean.headerResID != 0) {
            headView.setVisibility(View.VISIBLE);
            // The Glide result is applied when it arrives and is not stored in headBitmap, so each
            // call reloads it.
            Glide.with(this).load(mFakeCallBean.headerResID).asBitmap().into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                    headView.setImageBitmap(resource);
                }
            });
        } else {
            Bitmap bitmap = FakeCallUtil.getContactHeader(mFakeCallBean.number);
            if (bitmap != null) {
                if (headView instanceof CircleImageView) {
                    CircleImageView headIconView = (CircleImageView) headView;
                    headIconView.setVisibility(View.VISIBLE);
                    headIconView.setImageBitmap(bitmap);
                } else {
                    headView.setImageBitmap(bitmap);
                }
            } else {
                // No photo: the view keeps its layout space but shows nothing.
                headView.setVisibility(View.INVISIBLE);
            }
            // Stored even when null, so a later call with no photo repeats the contact lookup.
            headBitmap = bitmap;
        }
    }

    /**
     * 获取系统铃声
     *
     * @return uri
     */
    private Uri getSystemDefultRingtoneUri() {
        return RingtoneManager.getActualDefaultRingtoneUri(this, RingtoneManager.TYPE_RINGTONE);
    }

    /**
     * 播放传入的铃声
     *
     * @param uri 铃声uri
     */
    private void playInCallRing(Uri uri) {
        try {
            // Loops on the ring stream so the ringer volume applies; prepare() blocks until ready.
            // Any Throwable is caught, possibly leaving a created but not playing player, which
            // stopPlayRing still releases.
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(context, uri);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_RING);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void stopPlayRing() {
        // Can run more than once: after release the field is null, so offHookInCall followed by
        // onDestroy's incomingEnd releases the player only once.
        if (mMediaPlayer != null) {
            if (mMediaPlayer.isPlaying()) {
                mMediaPlayer.stop();
            }
            mMediaPlayer.release();
        }
        mMediaPlayer = null;
    }

    /**
     * 通话已接通，加载相应的界面
     */
    public void offHookInCall() {
        // Cancelling the timer stops a pending hang-up, and setting mIsOffHook covers a task that
        // already fired and queued its runnable.
        timerCancel();
        mIsOffHook = true;
        stopPlayRing();
        // 设置通话界面
        getSupportFragmentManager().beginTransaction().replace(R.id.content, onOffHookFragment()).commitAllowingStateLoss();
    }

    public abstract BaseInCallFragment onInCallFragment();

    public abstract BaseInCallFragment onOffHookFragment();

    public static boolean isShow() {
        return FakeCallUtil.isShowingInCallActivity();
    }

    /**
     * Closes whichever in-call screen is open from any context by broadcasting
     * FINISH_ACTIVITY_ACTION; it has an effect only while a screen's receiver is registered.
     */
    public static void finish(Context context) {
        Intent intent = new Intent(FINISH_ACTIVITY_ACTION);
        context.sendBroadcast(intent);
    }

    public static void launch(Context context, FakeCallBean fakeCallBean) {
        // Always opens SamsungInCallActivity; NEW_TASK is required when the context is not an
        // Activity. The extra key must match the one onCreate reads.
        Intent intent = new Intent(context, SamsungInCallActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("FakeCallBean", fakeCallBean);
        context.startActivity(intent);
    }

    public abstract Activity getCurrentActvity();

    private void registerReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(FINISH_ACTIVITY_ACTION);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    if (FINISH_ACTIVITY_ACTION.equals(action)) {
                        // Finishes the activity the subclass returns, skipping it if null or
                        // already finishing.
                        if (getCurrentActvity() != null && !getCurrentActvity().isFinishing())
                            getCurrentActvity().finish();
                    }
                }
            }
        };

        registerReceiver(mReceiver, intentFilter);
    }

    private void unRegisterReceiver() {
        // Clearing mReceiver makes a second call a no-op; an unregister failure is only logged.
        try {
            if (mReceiver != null) {
                unregisterReceiver(mReceiver);
                mReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void incomingEnd() {
        FakeCallUtil.setShowInCallActivity(false);
        stopPlayRing();
    }

    private void timerCancel() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (headBitmap != null && !headBitmap.isRecycled()) {
            headBitmap.recycle();
        }
        headBitmap = null;

        unRegisterReceiver();

        // Clears the showing flag and stops the ringtone on every exit path, including the timer's
        // finish, which does not call incomingEnd itself.
        incomingEnd();

        try {
            // The try/catch covers an early return from onCreate, when this receiver was never
            // registered.
            unregisterReceiver(mHomeKeyEventReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        timerCancel();

        // Null when onCreate returned early; otherwise releases the lock taken in onCreate so the
        // screen can sleep again.
        if (mWakelock != null) {
            mWakelock.release();
        }
    }

}
