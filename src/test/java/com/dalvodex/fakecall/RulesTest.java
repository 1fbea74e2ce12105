/*
 * Checks rules that sit outside the main screen flow, under Robolectric. These are the content
 * provider's URI matching, rescheduling a finished call whose stored row is gone, an alarm
 * broadcast with no stored call, and a ringing screen opened without a call. startedServiceActions
 * drains the shadow application's queue of started services and returns their actions in order.
 * Calling it once clears earlier entries; calling it again shows only what the code under test
 * started.
 */
package com.dalvodex.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.dalvodex.fakecall.alarm.AlarmManagerHelper;
import com.dalvodex.fakecall.alarm.FakeCallAlarmServiceProxy;
import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.db.FakeCallContentProvider;
import com.dalvodex.fakecall.db.FakeCallDBDao;
import com.dalvodex.fakecall.incall.SamsungInCallActivity;
import com.dalvodex.fakecall.utils.FakeCallUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private List<String> startedServiceActions() {
        List<String> actions = new ArrayList<>();
        Intent intent;
        // Each call removes the intent it returns, so the loop ends at null once the queue is
        // empty.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            actions.add(intent.getAction());
        }
        return actions;
    }

    @Test
    public void theProviderRejectsAUriOfNoTable() {
        // The path names no table the provider knows.
        Uri unknown = Uri.parse("content://" + FakeCallContentProvider.AUTHORITIES + "/Unknown");
        assertThrows(IllegalArgumentException.class, () -> app.getContentResolver().query(unknown, null, null, null, null));
    }

    @Test
    public void editingAFinishedCallWhoseRowIsGoneSchedulesItAsNew() {
        // Drains earlier service starts so the later count covers only startMakeCall.
        startedServiceActions();
        FakeCallBean bean = new FakeCallBean();
        // No row is stored under creatTime 42. The call is expected to get a fresh creatTime and
        // request code 1, be stored as unfinished, and start exactly one service with the
        // set-alarm action.
        bean.creatTime = 42;
        bean.realTime = 10000;
        bean.isFinished = true;
        bean.startMakeCall(app, true);

        assertNotEquals(42, bean.creatTime);
        assertEquals(1, bean.requestCode);
        FakeCallBean stored = FakeCallDBDao.getFakeCallTaskByID(app, String.valueOf(bean.creatTime));
        assertEquals(1, stored.requestCode);
        assertFalse(stored.isFinished);
        List<String> actions = startedServiceActions();
        assertEquals(1, actions.size());
        assertEquals(FakeCallAlarmServiceProxy.SET_ALARM_ACTION, actions.get(0));
    }

    @Test
    public void anAlarmWithoutACallOpensNoScreen() {
        // Sends the alarm broadcast with nothing stored; any activity started in response must
        // carry no component.
        app.sendBroadcast(new Intent(AlarmManagerHelper.AlarmBroadcastReceiver.ALARM_MANAGER_ACTION));
        Host.settle();
        Intent started;
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            assertNull(started.getComponent());
        }
        assertNull(FakeCallDBDao.getAllFakeCallTask(app));
    }

    @Test
    public void aRingingScreenWithoutACallClosesAtOnce() {
        // setup() runs the whole start-up lifecycle; with no call, the screen is expected to
        // finish itself during it and not count as showing.
        ActivityController<SamsungInCallActivity> screen = Robolectric.buildActivity(SamsungInCallActivity.class).setup();
        assertTrue(screen.get().isFinishing());
        assertFalse(FakeCallUtil.isShowingInCallActivity());
        // Destroys the screen so its lifecycle ends before the next test.
        screen.destroy();
    }
}
