/*
 * Runs the fake-call screen as a two-page pager whose first page is FakeCallFragment, where the
 * delay and caller are set up, and whose second is CreateRecordFragment. A right-edge drawer holds
 * an IFakeCallMenu that shows a time or caller picker. The activity is that menu's callback: it
 * closes the drawer and passes each pick to FakeCallFragment. The drawer is locked closed except
 * while open, so only code can open it. The clear-all icon shows only on the second tab, and only
 * when a background query finds at least one saved fake call task.
 */
package com.dalvodex.fakecall.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.dalvodex.fakecall.AppApplication;
import com.dalvodex.fakecall.R;
import com.dalvodex.fakecall.bean.CallerBean;
import com.dalvodex.fakecall.bean.FakeCallBean;
import com.dalvodex.fakecall.bean.TimeBean;
import com.dalvodex.fakecall.db.FakeCallDBDao;
import com.dalvodex.fakecall.utils.AdViewManager;
import com.dalvodex.fakecall.utils.FakeCallUtil;
import com.dalvodex.fakecall.widget.IFakeCallMenu;

import java.util.ArrayList;

public class FakeCallActivity extends AppCompatActivity implements IFakeCallMenu.CallBack {
    /**
     * onActivityResult treats a result carrying this code together with RESULT_OK as a contact
     * pick.
     */
    public static final int CONTACTS_SELECT_REQUESTCODE = 0xB;
    private ViewPager mViewPager;
    private TabLayout mTabLayout;
    /**
     * The order is fixed: index 0 is FakeCallFragment and index 1 is CreateRecordFragment.
     * selectToFakeCallTab and the tab listener rely on these positions.
     */
    private ArrayList<Fragment> mFragments = new ArrayList<>();
    private DrawerLayout mDrawerLayout;
    private IFakeCallMenu mFakeCallMenu;
    /**
     * Starts GONE. The tab listener shows it only on the record tab, and only when the database
     * holds at least one fake call task.
     */
    public ImageView mClearAllIV;
    private Context mContext;
    private CreateRecordFragment mCreateRecordFragment;
    private FakeCallFragment mFakeCallFragment;
    /**
     * The two values passed to showRightMenu, which forwards them to IFakeCallMenu.show to pick
     * the drawer's content.
     */
    public static final int SHOW_TIME_TYPE = 1;
    public static final int SHOW_CALLER_TYPE = 2;
    /**
     * The type passed to the most recent showRightMenu call.
     */
    private int mShowType;

    public CreateRecordFragment getCreateRecordFragment() {
        return mCreateRecordFragment;
    }

    public FakeCallFragment getFakeCallFragment() {
        return mFakeCallFragment;
    }

    public void selectToFakeCallTab() {
        mViewPager.setCurrentItem(0);
    }

    /**
     * The titles array has two entries in page order. The fragment list must therefore hold no
     * more than two fragments, or getPageTitle would index past the array.
     */
    public class FakeCallAdapter extends FragmentPagerAdapter {
        /**
         * Titles are read from the application context once, when the adapter is built.
         */
        private String[] mTitles = {AppApplication.sContext.getString(R.string.make_call), AppApplication.sContext.getString(R.string.create_record_text)};
        private ArrayList<Fragment> mFragments;

        public FakeCallAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return mTitles[position];
        }

        @Override
        public Fragment getItem(int position) {
            return mFragments.get(position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }
    }

    /**
     * Uses clear_all_descrip2 when the query for unfinished calls returns a non-null result,
     * otherwise clear_all_descrip1. The check is for null only, not for an empty list. Confirm
     * clears every record through CreateRecordFragment, and cancel only dismisses the dialog.
     */
    private void showClearAllRecordDialog() {
        int id = R.string.clear_all_descrip1;
        if (FakeCallDBDao.getFakeCallListByFinish(mContext, false) != null) {
            id = R.string.clear_all_descrip2;
        }
        new MaterialDialog.Builder(this)
                .content(getString(id))
                .title(getString(R.string.clear_all_title))
                .positiveText(R.string.confirm_dialog_confirm)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        mCreateRecordFragment.clearAll();
                    }
                })
                .negativeText(R.string.global_cancel_uppercase)
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    @Override
    public void onBackPressed() {
        // Back closes an open drawer first and leaves the activity only when the drawer is already
        // closed.
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the database queries and the background task below.
        mContext = getApplicationContext();
        // Runs before setContentView so the layout is inflated under the already transparent
        // status bar.
        translucentStatusBar();
        setContentView(R.layout.fake_call_main);

        AdViewManager.getInstances().initInterstitialAd();
        AdViewManager.getInstances().requestNewInterstitial();

        Toolbar tb = ((Toolbar) findViewById(R.id.tb));
        tb.setTitle(R.string.fake_call_title);

        mClearAllIV = (ImageView) findViewById(R.id.clear_all_iv);
        // Hidden at start because the pager opens on the make-call page.
        mClearAllIV.setVisibility(View.GONE);
        mClearAllIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClearAllRecordDialog();
            }
        });

        mFakeCallFragment = new FakeCallFragment();
        mCreateRecordFragment = new CreateRecordFragment();
        mFragments.add(mFakeCallFragment);
        mFragments.add(mCreateRecordFragment);

        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        FakeCallAdapter adapter = new FakeCallAdapter(getSupportFragmentManager(), mFragments);
        mViewPager.setAdapter(adapter);
        mTabLayout = (TabLayout) findViewById(R.id.tab_layout);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Position 1 is the record tab. The record count is checked on
                // FakeCallUtil.sSingleThread, and the icon is updated from onPostExecute on the UI
                // thread. Any other tab hides the icon and returns to page 0.
                if (tab.getPosition() == 1) {
                    mViewPager.setCurrentItem(1);
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... voids) {
                            ArrayList<FakeCallBean> list = FakeCallDBDao.getAllFakeCallTask(mContext);
                            // True only for a non-null list with at least one entry, so a null
                            // result and an empty result both hide the icon.
                            if (list != null && list.size() > 0) {
                                return true;
                            }
                            return false;
                        }

                        @Override
                        protected void onPostExecute(Boolean aBoolean) {
                            super.onPostExecute(aBoolean);
                            if (aBoolean) {
                                mClearAllIV.setVisibility(View.VISIBLE);
                            } else {
                                mClearAllIV.setVisibility(View.GONE);
                            }
                        }
                    }.executeOnExecutor(FakeCallUtil.sSingleThread);
                } else {
                    mClearAllIV.setVisibility(View.GONE);
                    mViewPager.setCurrentItem(0);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        // Locked closed so an edge swipe cannot open the drawer. Only showRightMenu or
        // toggleRightSliding can open it.
        mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        mDrawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {

            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Unlocks while the drawer is open so the user can swipe it shut.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                // Relocks on close so the drawer again opens only from code.
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        mFakeCallMenu = ((IFakeCallMenu) findViewById(R.id.fakecall_menu_linear));
        // The menu is attached to this activity first. setCallBack then routes its picks to the
        // CallBack methods below.
        mFakeCallMenu.attach(this);
        mFakeCallMenu.setCallBack(this);

        FakeCallUtil.ignoreBatteryOptimization(this);
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseSelectContacts returns the number at index 0 and the name at index 1. This is the
        // reverse of FakeCallUtil.getRandomContacts, which the fragment reads as name first.
        if (requestCode == CONTACTS_SELECT_REQUESTCODE && resultCode == RESULT_OK) {
            String[] contacts = SelectContactsActivity.parseSelectContacts(resultCode, data);
            CallerBean bean = new CallerBean(FakeCallBean.CONTACTS_TYPE);
            bean.number = contacts[0];
            bean.name = contacts[1];
            mFakeCallFragment.updateFakeCallCaller(bean);
        }
    }

    private void translucentStatusBar() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            View decorView = getWindow().getDecorView();
            // Lays content out behind the status bar and keeps the layout stable. Below API 21 the
            // window is left unchanged.
            int option = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
            decorView.setSystemUiVisibility(option);
            getWindow().setStatusBarColor(Color.TRANSPARENT);
        }
    }

    /**
     * Opens the drawer when it is closed and closes it when it is open. The menu callbacks use
     * this to close a drawer that showRightMenu opened.
     */
    public void toggleRightSliding() {
        if (mDrawerLayout.isDrawerOpen(Gravity.END)) {
            mDrawerLayout.closeDrawer(Gravity.END);
        } else {
            mDrawerLayout.openDrawer(Gravity.END);
        }
    }

    /**
     * Records the type, opens the drawer, then tells the menu which picker to show.
     */
    public void showRightMenu(int type) {
        mShowType = type;
        mDrawerLayout.openDrawer(Gravity.END);
        mFakeCallMenu.show(mShowType);
    }

    @Override
    public void onSelectTime(TimeBean timeBean) {
        // Closes the drawer before passing the chosen delay to the fragment.
        toggleRightSliding();
        mFakeCallFragment.updateFakeCallTime(timeBean);
    }

    @Override
    public void onSelectContact() {
        // Only closes the drawer; no caller is passed to the fragment here.
        toggleRightSliding();
    }

    @Override
    public void onSelectCaller(CallerBean callerBean) {
        toggleRightSliding();
        mFakeCallFragment.updateFakeCallCaller(callerBean);
    }

    @Override
    public FakeCallBean getCurrentFackCall() {
        // Returns the fragment's own bean rather than a copy, so changes to it reach the bean the
        // next call is started from.
        return mFakeCallFragment.getFakeCallBean();
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen. Any Throwable is
     * printed and swallowed.
     */
    public static void launch(Context ctx) {
        try {
            Intent intent = new Intent(ctx, FakeCallActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ctx.startActivity(intent);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }
}
