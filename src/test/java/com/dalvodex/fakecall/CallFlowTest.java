/*
 * Drives a fake call from end to end under Robolectric. Picking a caller and tapping make call
 * stores a task, and the daemon service sets an exact wake-up alarm for it. Firing that alarm
 * opens SamsungInCallActivity. Answering, declining, ringing out or pressing home each ends the
 * call with its own call-log entry. The ringtone is registered as a 5 s media item so that the
 * MediaPlayer shadow can play it, and every player the app makes is kept in order.
 */
package com.dalvodex.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.Settings;
import android.telecom.TelecomManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.fakecall.bean.CallerBean;
import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.db.FakeCallDBDao;
import com.dalvodex.fakecall.incall.SamsungInCallActivity;
import com.dalvodex.fakecall.ui.FakeCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.TimerTask;

@RunWith(RobolectricTestRunner.class)
public class CallFlowTest {
    private Application app;
    private FakeCallActivity activity;
    /**
     * Every MediaPlayer the app creates, in creation order. The last one is the player for the
     * ring just started.
     */
    private final List<MediaPlayer> players = new ArrayList<>();
    /**
     * Kept so that a test can destroy the ringing screen and then check that its wake lock is
     * released.
     */
    private ActivityController<SamsungInCallActivity> screenController;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Uri ringtone = Uri.parse("content://media/internal/audio/media/1");
        // The app reads its ringtone from system settings. The same URI is registered with
        // ShadowMediaPlayer as 5000 ms long with no preparation delay, so that playing it can be
        // simulated.
        Settings.System.putString(app.getContentResolver(), Settings.System.RINGTONE, ringtone.toString());
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, ringtone), new ShadowMediaPlayer.MediaInfo(5000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        activity = Robolectric.setupActivity(FakeCallActivity.class);
        // Handles the service starts the app made at launch, so that later runServices calls see
        // only new ones.
        Host.runServices();
    }

    /** Picks the first preset caller and makes the call, then lets the daemon service set the alarm. */
    private void makeCall() throws Exception {
        // Sets the caller directly rather than through the menu. tapOnce waits out the double-tap
        // guard and settles background work, and runServices then lets the daemon service handle
        // the new task.
        activity.getFakeCallFragment().updateFakeCallCaller(new CallerBean(3, R.drawable.global_9, "Santa", "+100"));
        Host.tapOnce(activity.findViewById(R.id.make_call_tv));
        Host.runServices();
    }

    private SamsungInCallActivity ringingScreen() {
        Intent intent;
        // Drains started activities in order and skips the others until the ringing screen
        // appears. Null means the alarm opened no screen.
        while ((intent = shadowOf(app).getNextStartedActivity()) != null) {
            if (intent.getComponent() != null && intent.getComponent().getClassName().equals(SamsungInCallActivity.class.getName())) {
                // setup runs create, start and resume, and settle then lets the screen's
                // background loads finish.
                screenController = Robolectric.buildActivity(SamsungInCallActivity.class, intent).setup();
                Host.settle();
                return screenController.get();
            }
        }
        return null;
    }

    private SamsungInCallActivity ring() throws Exception {
        makeCall();
        Host.fireNextAlarm();
        return ringingScreen();
    }

    private static void touch(View view) {
        // A down and an up at the same instant and point, dispatched straight to the view without
        // hit testing.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
    }

    private ContentValues lastCallLogEntry() {
        Host.settle();
        // Scans from newest to oldest, so the entry of the call that just ended wins over earlier
        // calls in the same test.
        List<ShadowContentResolver.InsertStatement> inserts = shadowOf(app.getContentResolver()).getInsertStatements();
        for (int i = inserts.size() - 1; i >= 0; i--) {
            if (inserts.get(i).getUri().equals(CallLog.Calls.CONTENT_URI)) {
                return inserts.get(i).getContentValues();
            }
        }
        return null;
    }

    @Test
    public void makeCallStoresTheTaskAndSetsAnExactAlarm() throws Exception {
        // The alarm must fall 10 s (the default delay) after the tap, so it is bounded by the
        // clock read before and after makeCall.
        long before = System.currentTimeMillis();
        makeCall();
        FakeCallBean stored = FakeCallDBDao.getLastFakeCallTask(app);
        assertEquals(1, stored.requestCode);
        assertFalse(stored.isFinished);
        assertEquals("Santa", stored.title);
        ShadowAlarmManager.ScheduledAlarm alarm = Host.alarms().peekNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
        assertTrue(alarm.triggerAtTime >= before + 10000 && alarm.triggerAtTime <= System.currentTimeMillis() + 10000);
        assertEquals("The call comes in 10 s", ShadowToast.getTextOfLatestToast());

        // performClick skips tapOnce's wait, so this click follows the first one closely. The
        // counts below must still be one.
        activity.findViewById(R.id.make_call_tv).performClick();
        Host.runServices();
        assertEquals(1, FakeCallDBDao.getAllFakeCallTask(app).size());
        assertEquals(1, Host.alarms().getScheduledAlarms().size());
    }

    @Test
    public void theAlarmOpensTheRingingScreen() throws Exception {
        SamsungInCallActivity screen = ring();
        // Firing the alarm marks the stored task as finished.
        assertTrue(FakeCallDBDao.getLastFakeCallTask(app).isFinished);
        assertEquals("Santa", ((TextView) screen.findViewById(R.id.title_tv)).getText().toString());
        assertEquals("+100", ((TextView) screen.findViewById(R.id.number_tv)).getText().toString());
        // The avatar loads off the main thread, so this polls for up to five seconds.
        Host.until(() -> ((ImageView) screen.findViewById(R.id.head_iv)).getDrawable() != null);
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(AudioManager.STREAM_RING, shadowOf(player).getTheAudioStreamType());
        assertTrue(player.isPlaying());
        assertTrue(player.isLooping());
    }

    @Test
    public void noRingingScreenWhileThePhoneIsInACallOrOneShows() throws Exception {
        TelecomManager telecom = (TelecomManager) app.getSystemService(Application.TELECOM_SERVICE);
        // While the phone reports a call in progress, the alarm still finishes the task but opens
        // no screen.
        shadowOf(telecom).setIsInCall(true);
        assertNull(ring());
        assertTrue(FakeCallDBDao.getLastFakeCallTask(app).isFinished);

        shadowOf(telecom).setIsInCall(false);
        assertNotNull(ring());
        // A third ring while the second screen is still up opens nothing either.
        assertNull(ring());
    }

    @Test
    public void answerThenHangUpLogsAnIncomingCallInSeconds() throws Exception {
        SamsungInCallActivity screen = ring();
        touch(screen.findViewById(R.id.off_hook));
        Host.settle();
        Chronometer timer = screen.findViewById(R.id.time_tv);
        assertNotNull(timer);
        assertFalse(players.get(players.size() - 1).isPlaying());

        // Sleeps just over a second, so the duration, logged in whole seconds, comes out as 1 or
        // at most 2.
        Thread.sleep(1100);
        screen.findViewById(R.id.hangup).performClick();
        ContentValues entry = lastCallLogEntry();
        assertEquals(CallLog.Calls.INCOMING_TYPE, (int) entry.getAsInteger(CallLog.Calls.TYPE));
        int seconds = entry.getAsInteger(CallLog.Calls.DURATION);
        assertTrue("duration " + seconds, seconds >= 1 && seconds <= 2);
        assertEquals("Santa", entry.getAsString(CallLog.Calls.CACHED_NAME));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void declineLogsTheCallAndCloses() throws Exception {
        SamsungInCallActivity screen = ring();
        // The ringing screen holds a wake lock, which it releases only on destroy, not on finish.
        assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
        touch(screen.findViewById(R.id.eject));
        ContentValues entry = lastCallLogEntry();
        assertEquals(3, (int) entry.getAsInteger(CallLog.Calls.TYPE));
        assertEquals("+100", entry.getAsString(CallLog.Calls.NUMBER));
        assertEquals(0, (int) entry.getAsInteger("new"));
        assertTrue(screen.isFinishing());
        screenController.destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void unansweredForAMinuteIsLoggedAsMissed() throws Exception {
        SamsungInCallActivity screen = ring();
        // Back is ignored while the call rings.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());

        // The minute-long ring-out is not waited for: its task is pulled off the screen's Timer
        // and run at once.
        TimerTask ringOut = scheduledTask(screen);
        ringOut.run();
        Host.settle();
        assertEquals(CallLog.Calls.MISSED_TYPE, (int) lastCallLogEntry().getAsInteger(CallLog.Calls.TYPE));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void theHomeKeyStopsTheRingAndCloses() throws Exception {
        SamsungInCallActivity screen = ring();
        // The system sends this broadcast with reason homekey when the home key is pressed. The
        // screen stops the ring, which leaves the player in END, and then finishes.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
        Host.settle();
        assertTrue(screen.isFinishing());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(players.size() - 1)).getState());
    }

    /** The ring-out task on the screen's java.util.Timer, due a minute after the screen opened. */
    private static TimerTask scheduledTask(SamsungInCallActivity screen) throws Exception {
        // mTimer is declared on the screen's superclass, so getDeclaredField has to look there.
        Field timerField = screen.getClass().getSuperclass().getDeclaredField("mTimer");
        timerField.setAccessible(true);
        Object timer = timerField.get(screen);
        Field queueField = timer.getClass().getDeclaredField("queue");
        queueField.setAccessible(true);
        Object queue = queueField.get(timer);
        Field tasksField = queue.getClass().getDeclaredField("queue");
        tasksField.setAccessible(true);
        // java.util.Timer keeps its tasks in a private TaskQueue whose array is a heap indexed
        // from 1, so slot 1 holds the task due soonest.
        TimerTask task = ((TimerTask[]) tasksField.get(queue))[1];
        Field due = TimerTask.class.getDeclaredField("nextExecutionTime");
        due.setAccessible(true);
        // Due between 55 and 60 s from now, which is about a minute after the screen opened, minus
        // the time the test has spent since then.
        long inMillis = (Long) due.get(task) - System.currentTimeMillis();
        assertTrue(inMillis > 55000 && inMillis <= 60000);
        return task;
    }
}
