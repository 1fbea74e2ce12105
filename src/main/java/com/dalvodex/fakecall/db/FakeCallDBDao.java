/*
 * Wraps ContentResolver calls on the provider's two tables, converting between rows and beans
 * through CallerBean and FakeCallBean. FakeCall rows are addressed by their creation time (the ID
 * column), not by the row id that insert returns. Each query method closes its cursor in a finally
 * block, early returns included. Each list or row query returns null rather than an empty result
 * when nothing matches, so callers must check for null.
 */
package com.dalvodex.fakecall.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dalvodex.fakecall.bean.CallerBean;
import com.dalvodex.fakecall.bean.FakeCallBean;

import java.util.ArrayList;

public class FakeCallDBDao {

    /**
     * Removes every hot-contact row. Paired with batchInsertHotContacts, it replaces the whole
     * list.
     */
    public static void deleteAllHotContacts(Context context) {
        context.getContentResolver().delete(FakeCallContentProvider.HotContactsTableInfo.CONTENT_URI, null, null);
    }

    /**
     * Converts the list to an array for a single bulkInsert call; an empty list passes an empty
     * array.
     */
    public static void batchInsertHotContacts(Context context, ArrayList<ContentValues> callerBeans) {
        ContentValues[] values = callerBeans.toArray(new ContentValues[callerBeans.size()]);
        context.getContentResolver().bulkInsert(FakeCallContentProvider.HotContactsTableInfo.CONTENT_URI, values);
    }

    /**
     * Returns null when the cursor is null or empty; otherwise it returns one CallerBean per row,
     * in the order the provider returns them.
     */
    public static ArrayList<CallerBean> getHotContacts(Context context) {
        ArrayList<CallerBean> callerBeans = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FakeCallContentProvider.HotContactsTableInfo.CONTENT_URI, null, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            callerBeans = new ArrayList<>();
            // moveToNext starts from before the first row, so the loop visits each row once.
            while (cursor.moveToNext()) {
                callerBeans.add(CallerBean.cursorToCallerBean(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return callerBeans;
    }

    /**
     * Returns the id parsed from the last segment of the URI that insert returns; startMakeCall
     * stores it as requestCode.
     */
    public static long addFakeCallTask(Context context, FakeCallBean fakeCallBean) {
        Uri insert = context.getContentResolver().insert(FakeCallContentProvider.FakeCallTableInfo.CONTENT_URI, FakeCallBean.fakeCallBeanToContentValues(fakeCallBean));
        return ContentUris.parseId(insert);
    }

    public static void updateFakeCallTask(Context context, FakeCallBean fakeCallBean) {
        // Matches on creatTime, so the bean must still hold the creation time its row was inserted
        // with. Every column, the key included, is rewritten.
        String where = FakeCallContentProvider.FakeCallTableInfo.ID + " = ? ";
        String[] value = new String[]{String.valueOf(fakeCallBean.creatTime)};
        context.getContentResolver().update(FakeCallContentProvider.FakeCallTableInfo.CONTENT_URI,
                FakeCallBean.fakeCallBeanToContentValues(fakeCallBean), where, value);
    }

    /**
     * taskID is the creation time as a string, the same key updateFakeCallTask matches on.
     */
    public static void removeFakeCallTask(Context context, String taskID) {
        String where = FakeCallContentProvider.FakeCallTableInfo.ID + " = ? ";
        String[] value = new String[]{taskID};
        context.getContentResolver().delete(FakeCallContentProvider.FakeCallTableInfo.CONTENT_URI, where, value);
    }

    public static void removeAllFakeCallTask(Context context) {
        context.getContentResolver().delete(FakeCallContentProvider.FakeCallTableInfo.CONTENT_URI, null, null);
    }

    public static ArrayList<FakeCallBean> getAllFakeCallTask(Context context) {
        ArrayList<FakeCallBean> fakeCallBeans = null;
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FakeCallContentProvider.FakeCallTableInfo.CONTENT_URI, null, null, null, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            fakeCallBeans = new ArrayList<>();
            while (cursor.moveToNext()) {
                fakeCallBeans.add(FakeCallBean.cursorToFakeCallBean(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return fakeCallBeans;
    }

    /**
     * Sorts by update time, newest first, and returns only the first row: the task most recently
     * started through startMakeCall, or null if the table is empty.
     */
    public static FakeCallBean getLastFakeCallTask(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(FakeCallContentProvider.FakeCallTableInfo.CONTENT_URI,
                    null, null, null, FakeCallContentProvider.FakeCallTableInfo.UPDATETIME_TYPE + " DESC ");
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToFirst();
            return FakeCallBean.cursorToFakeCallBean(cursor);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    public static ArrayList<FakeCallBean> getFakeCallListByFinish(Context context, boolean isFinishCall) {
        ArrayList<FakeCallBean> fakeCallBeans = null;
        Cursor cursor = null;
        // The flag is inlined as 1 or 0, matching how fakeCallBeanToContentValues stores
        // isFinished, so no selection arguments are needed.
        String where = FakeCallContentProvider.FakeCallTableInfo.ISFINISHED + " = " + (isFinishCall ? 1 : 0);
        try {
            cursor = context.getContentResolver().query(FakeCallContentProvider.FakeCallTableInfo.CONTENT_URI,
                    null, where, null, FakeCallContentProvider.FakeCallTableInfo.UPDATETIME_TYPE + " DESC ");
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            fakeCallBeans = new ArrayList<>();
            while (cursor.moveToNext()) {
                fakeCallBeans.add(FakeCallBean.cursorToFakeCallBean(cursor));
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return fakeCallBeans;
    }

    /**
     * Returns the first row whose creation time equals taskID, or null when none matches.
     */
    public static FakeCallBean getFakeCallTaskByID(Context context, String taskID) {
        Cursor cursor = null;
        String where = FakeCallContentProvider.FakeCallTableInfo.ID + " = ?";
        String[] values = new String[]{taskID};
        try {
            cursor = context.getContentResolver().query(FakeCallContentProvider.FakeCallTableInfo.CONTENT_URI,
                    null, where, values, null);
            if (cursor == null || cursor.getCount() <= 0) {
                return null;
            }
            cursor.moveToFirst();
            return FakeCallBean.cursorToFakeCallBean(cursor);
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }


}
