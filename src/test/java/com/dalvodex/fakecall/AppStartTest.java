/*
 * Checks the app's start under Robolectric. Before any activity exists, the Application has
 * already started FakeCallDeamonService. The launcher activity's first screen then shows its
 * title, two tabs, a 10 s delay, a Random caller and no clear-all icon.
 */
package com.dalvodex.fakecall;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;

import com.dalvodex.fakecall.service.FakeCallDeamonService;
import com.dalvodex.fakecall.ui.FakeCallActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startLaunchesDaemonAndShowsFirstScreen() {
        // Read before any activity is built, so this service start can only come from the
        // Application's own start-up.
        Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(FakeCallDeamonService.class.getName(), service.getComponent().getClassName());

        // setupActivity runs create, start and resume, so the views hold the values the first
        // screen shows.
        FakeCallActivity activity = Robolectric.setupActivity(FakeCallActivity.class);
        TabLayout tabs = activity.findViewById(R.id.tab_layout);
        assertEquals("Fake Call", ((Toolbar) activity.findViewById(R.id.tb)).getTitle());
        assertEquals("Make call", tabs.getTabAt(0).getText());
        assertEquals("Records", tabs.getTabAt(1).getText());
        assertEquals("10 s", ((TextView) activity.findViewById(R.id.time_tv)).getText().toString());
        assertEquals("Random", ((TextView) activity.findViewById(R.id.caller_tv)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.clear_all_iv).getVisibility());
    }
}
