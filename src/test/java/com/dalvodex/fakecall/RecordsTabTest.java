/*
 * Drives the fake-call activity under Robolectric to check the records tab. Calls are scheduled
 * from the first tab's make-call button. The activity is then brought back to the front and the
 * second tab selected to read the RecyclerView. The helpers chain: makeCall schedules a call;
 * backToRecords or recordsTab switch tabs and lay the list out; row and openRecord then reach into
 * a laid-out row or the dialog its click opens. Results are checked on screen, through
 * FakeCallDBDao, and through the alarm list from Host.
 */
package com.dalvodex.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.bean.TimeBean;
import com.dalvodex.fakecall.db.FakeCallDBDao;
import com.dalvodex.fakecall.ui.FakeCallActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RecordsTabTest {
    private Application app;
    private ActivityController<FakeCallActivity> controller;
    private FakeCallActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // setup() runs create, start and resume, so the views exist before any test looks them up.
        controller = Robolectric.buildActivity(FakeCallActivity.class).setup();
        activity = controller.get();
        Host.runServices();
    }

    private void makeCall(String label, long delay) throws Exception {
        // Sets the chosen time on the fragment directly instead of going through a picker, then
        // presses the same button a user would.
        activity.getFakeCallFragment().updateFakeCallTime(new TimeBean(label, delay, true));
        Host.tapOnce(activity.findViewById(R.id.make_call_tv));
        Host.runServices();
    }

    /** Shows the records tab after the app comes back to the front. */
    private RecyclerView backToRecords() {
        // The full pause-to-resume cycle acts as the app leaving and returning to the front, which
        // is when the records list is expected to reload.
        controller.pause().stop().restart().start().resume();
        Host.settle();
        return recordsTab();
    }

    private RecyclerView recordsTab() {
        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(1).select();
        Host.settle();
        return laidOut();
    }

    private RecyclerView laidOut() {
        return Host.layOut((RecyclerView) activity.findViewById(R.id.recyclerview));
    }

    private static View row(RecyclerView list, int position, int id) {
        // findViewHolderForAdapterPosition returns null for a row that is not laid out, so callers
        // lay the list out first, or this throws NullPointerException.
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private MaterialDialog openRecord(RecyclerView list, int position) {
        row(list, position, R.id.create_record_item_frame).performClick();
        // The row click is expected to open a MaterialDialog, read back as the most recently shown
        // dialog.
        return (MaterialDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void listsPendingCallsWithALiveCountdownThenFinishedOnes() throws Exception {
        // The first call fires at once and so ends up finished, while the 30-minute call stays
        // pending.
        makeCall("3 s", 3000);
        long due = System.currentTimeMillis() + 3000;
        Host.fireNextAlarm();
        makeCall("30 min", 30 * 60 * 1000);
        // Math.max keeps the wait at zero when the due time has already passed, since Thread.sleep
        // rejects a negative value.
        Thread.sleep(Math.max(0, due - System.currentTimeMillis()));
        RecyclerView list = backToRecords();
        assertEquals(View.VISIBLE, activity.mClearAllIV.getVisibility());
        assertEquals(2, list.getAdapter().getItemCount());
        // The pending call is listed first and the finished one second.
        assertEquals("30 min", ((TextView) row(list, 0, R.id.time_tv)).getText().toString());
        TextView countdown = (TextView) row(list, 0, R.id.count_down_tv);
        String shown = countdown.getText().toString();
        // The 30-minute call (1,800,000 ms) shows 30:00 right after scheduling; 29:50 to 29:59
        // covers up to about ten seconds spent since.
        assertTrue(shown, shown.matches("(29:5\\d|30:00)"));
        // The finish label and divider show only on finished rows, as rows 0 and 1 compare.
        assertEquals(View.GONE, row(list, 0, R.id.finish_tv).getVisibility());
        assertEquals(View.GONE, row(list, 0, R.id.line_view).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1, R.id.finish_tv).getVisibility());
        assertEquals(View.VISIBLE, row(list, 1, R.id.line_view).getVisibility());

        // Waits just over a second so the countdown ticks at least once before its text is
        // compared with the value captured above.
        Thread.sleep(1100);
        Host.settle();
        laidOut();
        assertFalse(shown.equals(((TextView) row(list, 0, R.id.count_down_tv)).getText().toString()));

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        // The clear-all icon belongs to the records tab and is hidden on the call tab.
        assertEquals(View.GONE, activity.mClearAllIV.getVisibility());
    }

    @Test
    public void withNoCallsTheEmptyTextShows() {
        recordsTab();
        // Polls because the empty text may become visible only after the list loads.
        Host.until(() -> activity.findViewById(R.id.empty_record_tv).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, activity.mClearAllIV.getVisibility());
    }

    @Test
    public void editReschedulesTheSameStoredCall() throws Exception {
        makeCall("30 min", 30 * 60 * 1000);
        RecyclerView list = backToRecords();
        // Captured before editing so its creatTime and requestCode can find and compare the same
        // row afterwards.
        FakeCallBean pending = FakeCallDBDao.getLastFakeCallTask(app);
        openRecord(list, 0).findViewById(R.id.edit_linear).performClick();
        Host.settle();
        // Edit switches the pager back to the call page with the record's label filled in.
        assertEquals(0, ((android.support.v4.view.ViewPager) activity.findViewById(R.id.viewpager)).getCurrentItem());
        assertEquals("30 min", ((TextView) activity.findViewById(R.id.time_tv)).getText().toString());

        long before = System.currentTimeMillis();
        makeCall("1 min", 60000);
        assertEquals("The call comes in 1 min", ShadowToast.getTextOfLatestToast());
        // An edit updates the stored call in place: there is still one row, looked up by the old
        // creatTime, with the same requestCode and the new 60000 ms time.
        assertEquals(1, FakeCallDBDao.getAllFakeCallTask(app).size());
        FakeCallBean edited = FakeCallDBDao.getFakeCallTaskByID(app, String.valueOf(pending.creatTime));
        assertEquals(60000, edited.realTime);
        assertEquals(pending.requestCode, edited.requestCode);
        assertEquals(1, Host.alarms().getScheduledAlarms().size());
        // The single alarm must fall at least 60 s after the time taken before the call was made.
        assertTrue(Host.alarms().peekNextScheduledAlarm().triggerAtTime >= before + 60000);
    }

    @Test
    public void deleteCancelsTheAlarmAndRemovesTheCall() throws Exception {
        makeCall("30 min", 30 * 60 * 1000);
        RecyclerView list = backToRecords();
        openRecord(list, 0).findViewById(R.id.clear_all_linear).performClick();
        Host.settle();
        Host.runServices();
        assertTrue(Host.alarms().getScheduledAlarms().isEmpty());
        // getAllFakeCallTask returns null, not an empty list, when nothing is stored.
        assertNull(FakeCallDBDao.getAllFakeCallTask(app));
        assertEquals(0, laidOut().getAdapter().getItemCount());
    }

    @Test
    public void clearAllAsksThenCancelsAndDeletesEverything() throws Exception {
        makeCall("10 s", 10000);
        Host.fireNextAlarm();
        recordsTab();
        activity.mClearAllIV.performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        // With only a finished call, the dialog shows the first message; once a pending call is
        // listed it shows the second.
        assertEquals(app.getString(R.string.clear_all_descrip1), dialog.getContentView().getText().toString());
        // Cancelling keeps the finished call, so the second round clears both calls.
        dialog.getActionButton(DialogAction.NEGATIVE).performClick();

        ((TabLayout) activity.findViewById(R.id.tab_layout)).getTabAt(0).select();
        makeCall("30 min", 30 * 60 * 1000);
        recordsTab();
        activity.mClearAllIV.performClick();
        dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.clear_all_descrip2), dialog.getContentView().getText().toString());
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.settle();
        Host.runServices();
        assertTrue(Host.alarms().getScheduledAlarms().isEmpty());
        assertNull(FakeCallDBDao.getAllFakeCallTask(app));
        assertEquals(0, laidOut().getAdapter().getItemCount());
        // Polls because the icon hides only after the list reloads empty.
        Host.until(() -> activity.mClearAllIV.getVisibility() == View.GONE);
    }
}
