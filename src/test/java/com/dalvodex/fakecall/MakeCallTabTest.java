/*
 * Exercises the make-call tab of FakeCallActivity. The side drawer opened from the time or caller
 * row lists delays or callers, and a pick closes it and updates the current call. A random caller
 * draws a phone contact or falls back to a private number. The contact picker filters, highlights,
 * keeps one selection and returns it as the caller. Drawer moves are animated, so each one is
 * followed by Host.render, and lists are laid out with Host.layOut before their rows are read.
 */
package com.dalvodex.fakecall;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.graphics.drawable.BitmapDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.fakecall.bean.CallerBean;
import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.db.FakeCallDBDao;
import com.dalvodex.fakecall.ui.FakeCallActivity;
import com.dalvodex.fakecall.ui.SelectContactsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class MakeCallTabTest {
    private FakeCallActivity activity;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(FakeCallActivity.class);
    }

    /**
     * Clicking the row opens the drawer with its list. render runs the opening animation, and
     * layOut binds the rows so that their view holders exist.
     */
    private RecyclerView openMenu(int rowId) {
        activity.findViewById(rowId).performClick();
        Host.render(activity);
        return Host.layOut((RecyclerView) activity.findViewById(R.id.menu_recyclerview));
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private boolean drawerOpen() {
        return ((DrawerLayout) activity.findViewById(R.id.drawer_layout)).isDrawerOpen(Gravity.END);
    }

    @Test
    public void pickingADelayClosesTheDrawerAndSetsTheCall() {
        RecyclerView list = openMenu(R.id.time_linear);
        assertTrue(drawerOpen());
        assertEquals("Incoming time", text(R.id.menu_title_tv));
        // The current delay's row, 1 here, carries a left compound drawable as its tick.
        assertEquals(8, list.getAdapter().getItemCount());
        TextView ticked = list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.time_tv);
        assertNotNull(ticked.getCompoundDrawables()[0]);

        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        Host.render(activity);
        assertFalse(drawerOpen());
        assertEquals("30 s", text(R.id.time_tv));
        // realTime holds the delay in milliseconds: row 2, shown as 30 s, gives 30000.
        assertEquals(30000, activity.getCurrentFackCall().realTime);
    }

    @Test
    public void pickingAPresetCarriesItsNameNumberAndAvatar() {
        RecyclerView list = openMenu(R.id.caller_linear);
        assertEquals("Incoming caller", text(R.id.menu_title_tv));
        // Row 0 is Random and row 1 opens the contact picker; the rows after them are callers such
        // as row 3.
        assertEquals(11, list.getAdapter().getItemCount());

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        FakeCallBean bean = activity.getCurrentFackCall();
        assertEquals("Mr. Putin", text(R.id.caller_tv));
        assertEquals("Mr. Putin", bean.title);
        assertEquals(R.drawable.global_2, bean.headerResID);
        // Only the leading plus is checked, so the rest of the number is not pinned down.
        assertTrue(bean.number.startsWith("+"));
        assertEquals(View.VISIBLE, activity.findViewById(R.id.fakecall_head_iv).getVisibility());

        list = openMenu(R.id.caller_linear);
        // After reopening, the tick is on the picked preset at row 3 and no longer on Random at
        // row 0.
        assertNotNull(((TextView) list.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.caller_item_tv)).getCompoundDrawables()[0]);
        assertNull(((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.caller_item_tv)).getCompoundDrawables()[0]);
    }

    @Test
    public void storedHotContactsFollowThePresets() {
        CallerBean hot = new CallerBean();
        hot.name = "Grandma";
        hot.number = "+4412345";
        hot.country = "GB";
        // Stored before the activity is rebuilt, so the new caller list includes it: 11 rows plus
        // the one hot contact gives 12, with the hot contact last.
        FakeCallDBDao.batchInsertHotContacts(activity, new ArrayList<>(Collections.singletonList(CallerBean.callerBeanToContentValues(hot))));
        activity = Robolectric.setupActivity(FakeCallActivity.class);
        RecyclerView list = openMenu(R.id.caller_linear);
        assertEquals(12, list.getAdapter().getItemCount());
        list.findViewHolderForAdapterPosition(11).itemView.performClick();
        assertEquals("Grandma", text(R.id.caller_tv));
        assertEquals("+4412345", activity.getCurrentFackCall().number);
        assertEquals(FakeCallBean.HOT_CONTACTS_TYPE, activity.getCurrentFackCall().callerType);
    }

    @Test
    public void randomDrawsAPhoneContactOrAHiddenNumber() {
        openMenu(R.id.caller_linear).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Random", text(R.id.caller_tv));
        assertEquals(View.GONE, activity.findViewById(R.id.fakecall_head_iv).getVisibility());
        // With no phone contacts, Random gives a private number and no avatar.
        assertEquals("Private number", activity.getCurrentFackCall().title);

        // With one phone contact, Random must draw that contact.
        ContactsProvider.install(new Object[]{7, "Ann", "555 01", false});
        openMenu(R.id.caller_linear).findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Ann", activity.getCurrentFackCall().title);
        assertEquals("555 01", activity.getCurrentFackCall().number);
    }

    @Test
    public void backClosesTheDrawerBeforeLeaving() {
        openMenu(R.id.time_linear);
        // The first back only closes the drawer; the second one finishes the activity.
        activity.onBackPressed();
        Host.render(activity);
        assertFalse(drawerOpen());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    private SelectContactsActivity openContactPicker() {
        // Row 1 of the caller menu starts the picker for a result. Other intents started for a
        // result are skipped until the picker's intent is found.
        openMenu(R.id.caller_linear).findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.render(activity);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        while (!pick.getComponent().getClassName().equals(SelectContactsActivity.class.getName())) {
            pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        }
        final SelectContactsActivity picker = Robolectric.buildActivity(SelectContactsActivity.class, pick).setup().get();
        // Contacts load on another thread, and the progress bar hides once they arrive.
        Host.until(() -> picker.findViewById(R.id.content_progress_bar).getVisibility() == View.GONE);
        return picker;
    }

    @Test
    public void pickingAPhoneContactSetsItAsTheCaller() {
        ContactsProvider.install(new Object[]{1, "Bob Stone", "555 12 34", true}, new Object[]{2, "Dana", "777", false});
        SelectContactsActivity picker = openContactPicker();
        assertFalse(drawerOpen());
        RecyclerView list = Host.layOut((RecyclerView) picker.findViewById(R.id.content_recycle_view));
        assertEquals(2, list.getAdapter().getItemCount());

        // The query's surrounding spaces are ignored, and numbers are shown without spaces: 555 12
        // 34 becomes 5551234, and the match 1234 is highlighted from index 3.
        picker.onQueryTextChange(" 1234 ");
        Host.layOut(list);
        assertEquals(1, list.getAdapter().getItemCount());
        TextView phone = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contact_item_phone);
        Spanned highlighted = (Spanned) phone.getText();
        assertEquals("5551234", highlighted.toString());
        ForegroundColorSpan span = highlighted.getSpans(0, 7, ForegroundColorSpan.class)[0];
        assertEquals(3, highlighted.getSpanStart(span));

        Button confirm = picker.findViewById(R.id.btn_confirm);
        // Confirm stays disabled and does nothing until a contact is checked. After that, its
        // label counts the selection.
        assertFalse(confirm.isEnabled());
        confirm.performClick();
        assertFalse(picker.isFinishing());

        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        assertEquals("Confirm (1)", confirm.getText().toString());
        confirm.performClick();
        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());

        // The picker's result is not delivered to the caller activity on its own, so it is passed
        // back here.
        shadowOf(activity).receiveResult(picker.getIntent(), Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("Bob Stone", text(R.id.caller_tv));
        assertEquals("5551234", activity.getCurrentFackCall().number);
        assertEquals(FakeCallBean.CONTACTS_TYPE, activity.getCurrentFackCall().callerType);
        // Bob has a photo, so the avatar is the PNG from ContactsProvider, shown as a
        // BitmapDrawable.
        assertTrue(((ImageView) activity.findViewById(R.id.fakecall_head_iv)).getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void nameSearchHighlightsTheNameAndASecondPickReplacesTheFirst() {
        ContactsProvider.install(new Object[]{1, "Bob Stone", "555 12 34", false}, new Object[]{2, "Dana", "777", false}, new Object[]{3, "Danny", "888", false});
        SelectContactsActivity picker = openContactPicker();
        RecyclerView list = Host.layOut((RecyclerView) picker.findViewById(R.id.content_recycle_view));
        // Name search ignores case: ANA matches Dana from index 1 but not Danny.
        picker.onQueryTextChange("ANA");
        Host.layOut(list);
        assertEquals(1, list.getAdapter().getItemCount());
        Spanned name = (Spanned) ((TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contact_item_title)).getText();
        assertEquals(1, name.getSpanStart(name.getSpans(0, 4, ForegroundColorSpan.class)[0]));

        picker.onQueryTextChange("");
        Host.layOut(list);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        // Checking a second row unchecks the first, so the picker keeps a single selection.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.layOut(list);
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contact_item_check)).isChecked());

        // The selection survives filtering. Under dan the rows are Dana at 0 and Danny at 1, so
        // checking Danny unchecks Dana, and the result names Danny.
        picker.onQueryTextChange("dan");
        Host.layOut(list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        Host.layOut(list);
        assertFalse(((CheckBox) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.contact_item_check)).isChecked());
        picker.findViewById(R.id.btn_confirm).performClick();
        assertEquals("Danny", shadowOf(picker).getResultIntent().getStringExtra(SelectContactsActivity.TITLE_PARAM));
    }

    @Test
    public void withNoPhoneContactsThePickerShowsItsEmptyView() {
        ContactsProvider.install();
        SelectContactsActivity picker = openContactPicker();
        // With no contacts, the picker shows its empty view and hides confirm.
        assertEquals(View.VISIBLE, picker.findViewById(R.id.empty_view).getVisibility());
        assertEquals("No contacts", ((TextView) picker.findViewById(R.id.empty_error_title)).getText().toString());
        assertEquals(View.GONE, picker.findViewById(R.id.btn_confirm).getVisibility());
    }
}
