/*
 * Shows a searchable list of the device's contacts with a confirm button that counts the current
 * selection. onCreate reads the list type from the launching intent and binds the views. initData
 * then builds the adapter and starts an asynchronous ContactQueryTask, but only for CONTACT_LIST;
 * the task's callback either fills the RecyclerView or shows the empty view. For contacts, the
 * options menu adds a SearchView whose text is passed to the adapter's filter. The adapter reports
 * selection counts back through onSelectCountChange, which enables and labels the confirm button;
 * subclasses can replace onClick and the public hooks isSingSelectMode and isFilterNumber.
 */
package com.dalvodex.fakecall.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvodex.fakecall.R;
import com.dalvodex.fakecall.adapter.InterceptionContactListAdapter;
import com.dalvodex.fakecall.bean.ContactInfoBean;
import com.dalvodex.fakecall.utils.ContactQueryTask;
import com.dalvodex.fakecall.utils.StatusBarCompat;

import java.lang.reflect.Field;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

public class PhoneNumberInfoSelectListActivity extends AppCompatActivity implements View.OnClickListener,
        SearchView.OnQueryTextListener, InterceptionContactListAdapter.SelectCountListener {

    /**
     * HISTORY_LIST is the default when the intent carries no type extra, but only CONTACT_LIST
     * builds an adapter, a search menu and a contact query in this class.
     */
    public static final int HISTORY_LIST  = 0x101;
    public static final int CONTACT_LIST  = 0x102;
    /**
     * Public so subclasses can read the selection. It is created only for CONTACT_LIST, so it
     * stays null for other types, and it is set back to null when the query finishes after the
     * activity has started finishing.
     */
    public InterceptionContactListAdapter mAdapter;
    public static final String TYPE_KEY  = "type";
    public static final String CATEGORY_URI  = "category_uri";
    private RecyclerView mRecyclerView;
    private MaterialProgressBar mProgressBar;
    private View mEmptyView;
    private Button mBtBlackConfirm;
    private SearchView mSearchView;
    /**
     * Decides the toolbar title, whether the search menu is added and what the empty view shows.
     */
    public int mCurrentType;
    private Toolbar mToolbar;
    private String mCategory;

    /**
     * Hook that returns false here; SelectContactsActivity overrides it to return true.
     */
    public boolean isSingSelectMode() {
        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone_number_info_select_list);
        StatusBarCompat.init(this, ContextCompat.getColor(getApplicationContext(),R.color.colorPrimary));
        Intent intent = getIntent();
        // finish() does not return from onCreate, so initView and initData still run on a null
        // intent; mCurrentType then stays 0, which matches neither type, so no adapter or query is
        // created.
        if(intent != null){
            mCurrentType = intent.getIntExtra(TYPE_KEY,HISTORY_LIST);
        }else{
            finish();
        }
        // Must come before initData, which uses mToolbar, mRecyclerView and mBtBlackConfirm.
        initView();
        initData();
    }

    private void initData() {
        // The layout manager is set now, while the adapter is attached only later, from the query
        // callback.
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        if(mCurrentType == CONTACT_LIST){
            mToolbar.setTitle(R.string.contacts);
            mAdapter = new InterceptionContactListAdapter(this);
            mAdapter.setSelectedListener(this);
            getAllContactList();
        }
        mToolbar.setNavigationIcon(R.drawable.global_btn_back);
        setSupportActionBar(mToolbar);
        mToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //click to search and now again click to back
                if(mSearchView != null && !mSearchView.isIconified()){
                    mSearchView.setIconified(true);
                }else {
                    finish();
                }

            }
        });
        mBtBlackConfirm.setOnClickListener(this);
    }

    private void initView() {
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        mRecyclerView = (RecyclerView) findViewById(R.id.content_recycle_view);
        mBtBlackConfirm = (Button)findViewById(R.id.btn_confirm);
        mEmptyView = findViewById(R.id.empty_view);
        mProgressBar = (MaterialProgressBar) findViewById(R.id.content_progress_bar);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Returning true makes the inflated search menu appear; for other types the default
        // handling is used.
        if(mCurrentType == CONTACT_LIST){
            getMenuInflater().inflate(R.menu.phone_number_select_menu_search, menu);
            mSearchView = (SearchView) menu.findItem(R.id.action_search).getActionView();
            mSearchView.setOnQueryTextListener(this);
            mSearchView.setQueryHint(getString(R.string.phone_number_list_quick_searching));
            // The cursor resource is set through a private TextView field by reflection; any
            // failure, such as a missing field or a failed cast, is printed and leaves the default
            // cursor.
            try{
                AutoCompleteTextView searchTextView = (AutoCompleteTextView) mSearchView.findViewById(R.id.search_src_text);
                Field mCursorDrawableRes = TextView.class.getDeclaredField("mCursorDrawableRes");
                mCursorDrawableRes.setAccessible(true);
                // set the cursor drawable of the search field
                mCursorDrawableRes.set(searchTextView,R.drawable.cursor_yellow);
            }catch (Exception e){
                e.printStackTrace();
            }
            return true;
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onClick(View v) {
        // SelectContactsActivity overrides this method, so its confirm press returns the first
        // selected contact instead of reaching this switch.
        switch (v.getId()){
            case R.id.btn_confirm:
                addBlackList();

                break;
            default:
                break;

        }
    }

    private void addBlackList() {

    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false lets the SearchView run its default submit action.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // The adapter is null for non-contact types; the text is trimmed first, so "  Ann "
        // filters by "Ann".
        if(mAdapter != null) {
            mAdapter.filterContact(newText.trim());
        }
        return false;
    }

    /**
     * ContactQueryTask asks this hook about each number through isFilterContacts; the base version
     * answers false for every number.
     */
    public boolean isFilterNumber(String number){
        return false;
    }

    private void getAllContactList() {
        // The bar stays visible until the callback hides it.
        showProgressBar();
        ContactQueryTask contactQueryTask = new ContactQueryTask();
        contactQueryTask.startQuery(new ContactQueryTask.LoadOverCallback() {
            @Override
            public void onLoadOver(List<ContactInfoBean> list) {
                // After finishing starts, no views are touched and the adapter is dropped.
                if (!isFinishing()) {
                    if (list != null) {
                        // With at least one contact, the confirm button is shown but disabled
                        // until onSelectCountChange reports a non-zero count.
                        if (list.size() > 0) {
                            mAdapter.setContactList(list);
                            mRecyclerView.setAdapter(mAdapter);
                            mBtBlackConfirm.setEnabled(false);
                            mBtBlackConfirm.setVisibility(View.VISIBLE);
                        } else {
                            mBtBlackConfirm.setVisibility(View.GONE);
                            showEmptyView();
                        }
                    } else {
                        // A null list is handled the same way as an empty one.
                        mBtBlackConfirm.setVisibility(View.GONE);
                        showEmptyView();
                    }
                    // The bar is hidden only in the not-finishing branch.
                    hideProgressBar();
                }else {
                    mAdapter = null;
                }

            }

            @Override
            public boolean isFilterContacts(String number) {
                return isFilterNumber(number);
            }
        }, true);

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    public void showProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.VISIBLE);
        }
    }

    public void hideProgressBar() {
        if (mProgressBar != null) {
            mProgressBar.setVisibility(View.GONE);
        }
    }

    private void showEmptyView(){
        ImageView ivIcon = (ImageView) mEmptyView.findViewById(R.id.empty_error_icon);
        TextView tvTitle = (TextView) mEmptyView.findViewById(R.id.empty_error_title);

        // Only the contact type sets an icon and title; other types keep the layout's defaults.
        if(mCurrentType == CONTACT_LIST){
            ivIcon.setImageResource(R.drawable.ic_empty_contact);
            tvTitle.setText(R.string.phone_number_list_empty_contacts_title);
        }
        // The tips line is hidden in every case.
        mEmptyView.findViewById(R.id.empty_error_tips).setVisibility(View.GONE);
        mEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onSelectCountChange(int count) {
        // For example, a count of 3 enables the button and labels it with the confirm text
        // followed by " (3)"; a count of 0 disables it and shows the plain text.
        mBtBlackConfirm.setEnabled(count != 0);
        mBtBlackConfirm.setText(count==0 ? getString(R.string.global_confirm):
                getString(R.string.global_confirm)+" ("+count+")");
    }
}
