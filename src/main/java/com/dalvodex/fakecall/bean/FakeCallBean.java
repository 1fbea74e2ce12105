/*
 * Models one scheduled fake call and keeps it in step with the FakeCall table, the alarm proxy and
 * Parcel form. startMakeCall is the entry point: it stamps the times, inserts or updates the row
 * through FakeCallDBDao, and then sets the alarm with this same bean. cursorToFakeCallBean and
 * fakeCallBeanToContentValues map each field to its column. The Parcel constructor and
 * writeToParcel must handle fields in the same order for marshall and unmarshall to round-trip.
 */
package com.dalvodex.fakecall.bean;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dalvodex.fakecall.alarm.FakeCallAlarmServiceProxy;
import com.dalvodex.fakecall.db.FakeCallContentProvider.FakeCallTableInfo;
import com.dalvodex.fakecall.db.FakeCallDBDao;
import com.dalvodex.fakecall.utils.LogUtil;

public class FakeCallBean implements Parcelable {

    /**
     * Values for callerType. CallerBean tags rows read from the hot-contacts table with
     * HOT_CONTACTS_TYPE.
     */
    public static final int RANDOM_TYPE = 1;
    public static final int CONTACTS_TYPE = 2;
    public static final int HOT_CONTACTS_TYPE = 3;

    public static final int SANMSUNG_INCALL_TYPE = 1;

    /**
     * Creation time in milliseconds. It doubles as the row key (the ID column) and as the identity
     * used by equals and by FakeCallDBDao's update, lookup and remove by ID.
     */
    public long creatTime;
    /**
     * Row id returned by the insert in startMakeCall, narrowed to int.
     */
    public int requestCode;
    /**
     * Absolute time the call is due, computed as the current time plus realTime.
     */
    public long triggerAtMillis;
    public String headerUrl;
    public int headerResID;
    public String title = "";
    public String number = "-1";
    /**
     * Label of the chosen delay. realTime below holds its length in milliseconds, which
     * startMakeCall adds to the current time.
     */
    public String displayTime;
    public long realTime;
    public int callerType = RANDOM_TYPE;
    public long updateTime;
    public boolean isFinished;
    public int inCallType = SANMSUNG_INCALL_TYPE;

    public FakeCallBean() {
    }

    /**
     * Copies the persisted fields from another bean into this one; inCallType is left unchanged.
     */
    public void updateFakeCallBean(FakeCallBean fakeCallBean) {
        this.creatTime = fakeCallBean.creatTime;
        this.requestCode = fakeCallBean.requestCode;
        this.triggerAtMillis = fakeCallBean.triggerAtMillis;
        this.headerUrl = fakeCallBean.headerUrl;
        this.title = fakeCallBean.title;
        this.number = fakeCallBean.number;
        this.displayTime = fakeCallBean.displayTime;
        this.realTime = fakeCallBean.realTime;
        this.callerType = fakeCallBean.callerType;
        this.isFinished = fakeCallBean.isFinished;
        this.updateTime = fakeCallBean.updateTime;
        this.headerResID = fakeCallBean.headerResID;
    }


    /**
     * Two beans are equal when their creation times match, so a bean reloaded from the table
     * equals the in-memory one it came from.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof FakeCallBean)) {
            return false;
        }
        return this.creatTime == ((FakeCallBean) obj).creatTime;
    }

    @Override
    public String toString() {
        StringBuffer buffer = new StringBuffer();
        buffer.append(" creatTime ").append(creatTime)
                .append(" requestCode ").append(requestCode)
                .append("realTime ").append(realTime)
                .append(" number ").append(number);
        return buffer.toString();
    }

    /**
     * With isEdit false, this creates a task. The row is inserted first so its id can become
     * requestCode, then updated again to store that code, and only then is the alarm set. For
     * example, realTime 30000 at a current time of 1000 gives triggerAtMillis 31000. With isEdit
     * true, a pending alarm is cancelled and the trigger is recomputed. If the row keyed by
     * creatTime still exists, it is updated and rescheduled; otherwise the call falls back to the
     * create path.
     */
    public void startMakeCall(Context context, boolean isEdit) {
        this.updateTime = System.currentTimeMillis();
        if (!isEdit) {
            this.creatTime = System.currentTimeMillis();
            this.triggerAtMillis = System.currentTimeMillis() + realTime;
            long id = FakeCallDBDao.addFakeCallTask(context, this);
            LogUtil.v("FakeCallBean", " isEditMode startMakeCall id " + id + " realTime " + realTime);
            this.requestCode = (int) id;
            this.isFinished=false;
            FakeCallDBDao.updateFakeCallTask(context, this);
            FakeCallAlarmServiceProxy.setAlarm(context, this);
        } else {
            LogUtil.v("FakeCallBean", " NotEditMode startMakeCall isFinished:: " + isFinished + " realTime " + realTime);
            // Cancels only while the task is still pending; a finished task is rescheduled without
            // a cancel.
            if (!isFinished) {
                FakeCallAlarmServiceProxy.cancelAlarm(context, this);
            }
            isFinished = false;
            this.triggerAtMillis = System.currentTimeMillis() + realTime;
            FakeCallBean fakeCallBean = FakeCallDBDao.getFakeCallTaskByID(context,String.valueOf(creatTime));
            LogUtil.v("FakeCallBean", " getFakeCallTaskByID fakeCallBean " + fakeCallBean);
            if (fakeCallBean != null) {
                FakeCallDBDao.updateFakeCallTask(context, this);
                FakeCallAlarmServiceProxy.setAlarm(context, this);
            } else {
                // No row matches creatTime, so the task is re-created as new, with a fresh
                // creatTime and requestCode.
                this.startMakeCall(context, false);
            }
        }
    }

    /**
     * Reads the cursor's current row. ISFINISHED is stored as 1 or 0, and any value other than 1
     * reads as not finished. Throws if a column is missing.
     */
    public static FakeCallBean cursorToFakeCallBean(Cursor cursor) {
        FakeCallBean fakeCallBean = new FakeCallBean();
        fakeCallBean.creatTime = cursor.getLong(cursor.getColumnIndexOrThrow(FakeCallTableInfo.ID));
        fakeCallBean.requestCode = cursor.getInt(cursor.getColumnIndexOrThrow(FakeCallTableInfo.REQUESTCODE));
        fakeCallBean.triggerAtMillis = cursor.getLong(cursor.getColumnIndexOrThrow(FakeCallTableInfo.TRIGGERATMILLIS));
        fakeCallBean.headerUrl = cursor.getString(cursor.getColumnIndexOrThrow(FakeCallTableInfo.HEADERURL));
        fakeCallBean.title = cursor.getString(cursor.getColumnIndexOrThrow(FakeCallTableInfo.TITLE));
        fakeCallBean.number = cursor.getString(cursor.getColumnIndexOrThrow(FakeCallTableInfo.NUMBER));
        fakeCallBean.inCallType = cursor.getInt(cursor.getColumnIndexOrThrow(FakeCallTableInfo.INCALLTYPE));
        int isFinished = cursor.getInt(cursor.getColumnIndexOrThrow(FakeCallTableInfo.ISFINISHED));
        fakeCallBean.isFinished = isFinished == 1;
        fakeCallBean.displayTime = cursor.getString(cursor.getColumnIndexOrThrow(FakeCallTableInfo.DISPLAYTIME));
        fakeCallBean.realTime = cursor.getLong(cursor.getColumnIndexOrThrow(FakeCallTableInfo.REALTIME));
        fakeCallBean.callerType = cursor.getInt(cursor.getColumnIndexOrThrow(FakeCallTableInfo.CALLER_TYPE));
        fakeCallBean.updateTime = cursor.getLong(cursor.getColumnIndexOrThrow(FakeCallTableInfo.UPDATETIME_TYPE));
        fakeCallBean.headerResID = cursor.getInt(cursor.getColumnIndexOrThrow(FakeCallTableInfo.HEADER_RESID));
        return fakeCallBean;
    }

    public static ContentValues fakeCallBeanToContentValues(FakeCallBean fakeCallBean) {
        ContentValues contentValues = new ContentValues();
        contentValues.put(FakeCallTableInfo.ID, fakeCallBean.creatTime);
        contentValues.put(FakeCallTableInfo.REQUESTCODE, fakeCallBean.requestCode);
        contentValues.put(FakeCallTableInfo.TRIGGERATMILLIS, fakeCallBean.triggerAtMillis);
        contentValues.put(FakeCallTableInfo.HEADERURL, fakeCallBean.headerUrl);
        contentValues.put(FakeCallTableInfo.TITLE, fakeCallBean.title);
        contentValues.put(FakeCallTableInfo.NUMBER, fakeCallBean.number);
        contentValues.put(FakeCallTableInfo.INCALLTYPE, fakeCallBean.inCallType);
        contentValues.put(FakeCallTableInfo.ISFINISHED, fakeCallBean.isFinished ? 1 : 0);
        contentValues.put(FakeCallTableInfo.DISPLAYTIME, fakeCallBean.displayTime);
        contentValues.put(FakeCallTableInfo.REALTIME, fakeCallBean.realTime);
        contentValues.put(FakeCallTableInfo.CALLER_TYPE, fakeCallBean.callerType);
        contentValues.put(FakeCallTableInfo.UPDATETIME_TYPE, fakeCallBean.updateTime);
        contentValues.put(FakeCallTableInfo.HEADER_RESID, fakeCallBean.headerResID);
        return contentValues;
    }

    /**
     * Writes the bean with writeToParcel, rewinds, and returns the raw Parcel bytes. The Parcel is
     * recycled only after the bytes are taken.
     */
    public static byte[] marshall(Parcelable fakeCallBean) {
        Parcel parcel = Parcel.obtain();
        fakeCallBean.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        byte[] bytes = parcel.marshall();
        parcel.recycle();
        return bytes;
    }

    /**
     * Reverses marshall. It loads the bytes and rewinds to the start, because otherwise reading
     * would begin at the end of the data. It always builds a FakeCallBean through CREATOR,
     * whatever Parcelable was marshalled.
     */
    public static Parcelable unmarshall(byte[] data) {
        Parcel parcel = Parcel.obtain();
        parcel.unmarshall(data, 0, data.length);
        parcel.setDataPosition(0);
        FakeCallBean fakeCallBean = FakeCallBean.CREATOR.createFromParcel(parcel);
        parcel.recycle();
        return fakeCallBean;
    }

    /**
     * Reads fields in exactly the order writeToParcel writes them. Adding or moving a field in one
     * place without the other shifts every later value.
     */
    protected FakeCallBean(Parcel in) {
        creatTime = in.readLong();
        requestCode = in.readInt();
        triggerAtMillis = in.readLong();
        headerUrl = in.readString();
        headerResID = in.readInt();
        title = in.readString();
        number = in.readString();
        displayTime = in.readString();
        realTime = in.readLong();
        callerType = in.readInt();
        isFinished = in.readByte() != 0;
        updateTime = in.readLong();
        inCallType = in.readInt();
    }

    public static final Creator<FakeCallBean> CREATOR = new Creator<FakeCallBean>() {
        @Override
        public FakeCallBean createFromParcel(Parcel in) {
            return new FakeCallBean(in);
        }

        @Override
        public FakeCallBean[] newArray(int size) {
            return new FakeCallBean[size];
        }
    };

    /**
     * No file descriptors are written, so no content flags are set.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(creatTime);
        dest.writeInt(requestCode);
        dest.writeLong(triggerAtMillis);
        dest.writeString(headerUrl);
        dest.writeInt(headerResID);
        dest.writeString(title);
        dest.writeString(number);
        dest.writeString(displayTime);
        dest.writeLong(realTime);
        dest.writeInt(callerType);
        dest.writeByte((byte) (isFinished ? 1 : 0));
        dest.writeLong(updateTime);
        dest.writeInt(inCallType);
    }
}
