package com.dalvodex.fakecall;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dalvodex.fakecall.service.FakeCallDeamonService;
import com.dalvodex.fakecall.utils.FakeCallUtil;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

import java.time.Duration;
import java.util.concurrent.ExecutorService;

import static org.robolectric.Shadows.shadowOf;

/**
 * Lets the app's background work finish, as the host would between two user actions: drains the
 * app's executors and the main looper until nothing is left.
 */
public class Host {

    public static void settle() {
        try {
            for (int round = 0; round < 4; round++) {
                for (ExecutorService executor : new ExecutorService[]{FakeCallUtil.sSingleThread, FakeCallUtil.sSingleThread2}) {
                    executor.submit(new Runnable() {
                        @Override
                        public void run() {
                        }
                    }).get();
                }
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** Draws the activity's frames for half a second, which runs its animations to the end. */
    public static void render(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(Math.max(1, decor.getWidth()), Math.max(1, decor.getHeight()), Bitmap.Config.ARGB_8888));
        for (int frame = 0; frame < 30; frame++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(17));
            decor.draw(canvas);
        }
    }

    /** Waits up to five seconds for work on the host's own worker threads, such as a content query. */
    public static void until(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
    }

    private static long sLastTap;

    /** Taps a view after the app's one-second guard against double taps has passed. */
    public static void tapOnce(View view) throws InterruptedException {
        long wait = sLastTap + 1100 - System.currentTimeMillis();
        if (wait > 0) {
            Thread.sleep(wait);
        }
        view.performClick();
        sLastTap = System.currentTimeMillis();
        settle();
    }

    /** Hands every intent the app started its daemon service with to one running service. */
    public static void runServices() {
        Application app = RuntimeEnvironment.getApplication();
        ServiceController<FakeCallDeamonService> service = null;
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(FakeCallDeamonService.class, intent).create();
            }
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    public static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Application.ALARM_SERVICE));
    }

    /** Fires the next scheduled alarm, as the host does when its time comes. */
    public static void fireNextAlarm() {
        alarms().fireAlarm(alarms().peekNextScheduledAlarm());
        settle();
    }

    /** Measures and lays out a list as the host would on screen, which binds its visible rows. */
    public static RecyclerView layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(600, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 600, 4000);
        return list;
    }
}
