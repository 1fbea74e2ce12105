/*
 * Loads every phone row from the contacts provider off the calling thread and hands the rows, as
 * ContactInfoBean objects, to a caller-supplied callback. A caller picks a startQuery overload,
 * which stores the callback (and optionally a flag) in fields and then issues the query through a
 * lazily created AsyncQueryHandler subclass. When the query finishes, onQueryComplete copies each
 * cursor row into a bean, calls onLoadOver with the list, and closes the cursor. The callback
 * field is shared by all queries, so a later startQuery replaces it for any query still pending.
 */
package com.dalvodex.fakecall.utils;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.dalvodex.fakecall.AppApplication;
import com.dalvodex.fakecall.bean.ContactInfoBean;

import java.util.ArrayList;
import java.util.List;

public class ContactQueryTask {
    /**
     * Read only when a query completes, so whichever callback was stored last receives every
     * pending result; the no-argument startQuery keeps the previously stored one, which may be
     * null.
     */
    private LoadOverCallback mLoadOverCallback;
    private ContactAsyncQueryHandler queryHandler;
    private boolean mNoBlack = false;

    public interface LoadOverCallback {
        boolean isFilterContacts(String name);

        void onLoadOver(List<ContactInfoBean> infos);
    }

    public void startQuery(LoadOverCallback callback) {
        mLoadOverCallback = callback;
        startQuery();
    }

    public void startQuery(LoadOverCallback callback, boolean noBlack) {
        mLoadOverCallback = callback;
        mNoBlack = noBlack;
        startQuery();
    }

    /**
     * No selection is passed, so every phone row comes back: a contact with two numbers yields two
     * rows and two beans.
     */
    public void startQuery() {
        Uri uri = ContactsContract.CommonDataKinds.Phone.CONTENT_URI;

        // onQueryComplete reads these columns by position 0 to 3, so reordering this array changes
        // which bean field gets which value.
        String[] projection = new String[] {
                ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                ContactsContract.CommonDataKinds.Phone.NUMBER,
                ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                ContactsContract.CommonDataKinds.Phone.CONTACT_ID
        };
        // Built once and reused; AsyncQueryHandler is a Handler tied to the Looper of the thread
        // that creates it, so the first call must come from a thread with a Looper, and results
        // are delivered back on that thread.
        if (queryHandler == null) {
            queryHandler = new ContactAsyncQueryHandler(AppApplication.sContext.getContentResolver());
        }
        // Token 0 and a null cookie are ignored in onQueryComplete; rows are ordered by the
        // localized sort key, ascending.
        queryHandler.startQuery(0, null, uri, projection, null, null,
                "sort_key COLLATE LOCALIZED asc");
    }


    private class ContactAsyncQueryHandler extends AsyncQueryHandler {
        public ContactAsyncQueryHandler(ContentResolver cr) {
            super(cr);
        }

        @Override
        public void startQuery(int token, Object cookie, Uri uri,
                               String[] projection, String selection, String[] selectionArgs,
                               String orderBy) {
            super.startQuery(token, cookie, uri, projection, selection,
                    selectionArgs, orderBy);
        }

        @Override
        protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
            super.onQueryComplete(token, cookie, cursor);

            // Created before the try so the finally block can hand it over even when the cursor is
            // null or reading throws.
            List<ContactInfoBean> list = new ArrayList<>();
            try {
                if (cursor == null) {
                    // Returning here still runs the finally block, so the callback receives an
                    // empty list.
                    return;
                }

                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    int len = cursor.getCount();
                    for (int i = 0; i < len; i++) {
                        // Positions are visited in order, so the list keeps the provider's sort
                        // order.
                        cursor.moveToPosition(i);
                        String displayName = cursor.getString(0);
                        String phoneNum = cursor.getString(1);
                        String sortKey = cursor.getString(2);
                        String contactId = cursor.getString(3);


                        ContactInfoBean info = new ContactInfoBean();
                        info.displayName = displayName;
                        info.phoneNum = phoneNum;
                        info.sortKey = sortKey;
                        info.contactId = contactId;
                        list.add(info);

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // the callback always gets the list, empty when the query failed
                if (mLoadOverCallback != null) {
                    mLoadOverCallback.onLoadOver(list);
                }

                // Closed after the callback returns, so the callback must not rely on the cursor;
                // the beans hold copies of its strings.
                if (cursor != null && !cursor.isClosed()) {
                    cursor.close();
                }
            }
        }
    }
}
