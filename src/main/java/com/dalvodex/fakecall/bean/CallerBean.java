/*
 * Holds one selectable caller (name, number and avatar) and converts it to and from rows of the
 * hot-contacts table. cursorToCallerBean reads a row into a bean, and callerBeanToContentValues
 * turns a bean back into values for insertion. Both use the same four columns, so a bean written
 * and then read back keeps its country, name, number and avatar URL.
 */
package com.dalvodex.fakecall.bean;

import android.content.ContentValues;
import android.database.Cursor;

import com.dalvodex.fakecall.db.FakeCallContentProvider;

public class CallerBean {
    public int callerType;
    public int headerRes;
    public String headerUrl;
    public String name="";
    public String number="";
    public String country;
    /**
     * Selection flag for display; it is neither written to nor read from the table.
     */
    public boolean isSelect;

    public CallerBean() {
    }

    public CallerBean(int callerType) {
        this.callerType = callerType;
    }

    public CallerBean(int callerType, int headerRes, String name, String number) {
        this.callerType = callerType;
        this.headerRes = headerRes;
        this.name = name;
        this.number = number;
    }

    /**
     * Reads the row the cursor is on and always sets callerType to the hot-contacts type, whatever
     * the row holds; headerRes stays 0. Throws if any of the four columns is missing from the
     * projection.
     */
    public static CallerBean cursorToCallerBean(Cursor cursor) {
        CallerBean callerBean = new CallerBean();
        callerBean.callerType = FakeCallBean.HOT_CONTACTS_TYPE;
        callerBean.number = cursor.getString(cursor.getColumnIndexOrThrow(FakeCallContentProvider.HotContactsTableInfo.NUMBER));
        callerBean.name = cursor.getString(cursor.getColumnIndexOrThrow(FakeCallContentProvider.HotContactsTableInfo.NAME));
        callerBean.country = cursor.getString(cursor.getColumnIndexOrThrow(FakeCallContentProvider.HotContactsTableInfo.COUNTRY));
        callerBean.headerUrl = cursor.getString(cursor.getColumnIndexOrThrow(FakeCallContentProvider.HotContactsTableInfo.URL));
        return callerBean;
    }

    public static ContentValues callerBeanToContentValues(CallerBean callerBean){
        ContentValues values = new ContentValues();
        values.put(FakeCallContentProvider.HotContactsTableInfo.COUNTRY,callerBean.country);
        values.put(FakeCallContentProvider.HotContactsTableInfo.NAME,callerBean.name);
        values.put(FakeCallContentProvider.HotContactsTableInfo.URL,callerBean.headerUrl);
        values.put(FakeCallContentProvider.HotContactsTableInfo.NUMBER,callerBean.number);
        return  values;
    }

}
