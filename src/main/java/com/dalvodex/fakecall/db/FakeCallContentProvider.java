package com.dalvodex.fakecall.db;

import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.SparseArray;

import java.util.Map;

public class FakeCallContentProvider extends BaseContentProvider {
    public static final String DATA_BASE_NAME = "fake_call";
    /**
     * Authority part of both content URIs; resolver calls reach this provider only if it matches
     * the authority the provider is registered under.
     */
    public static final String AUTHORITIES = "com.mycaller.fakecall.fakeCallProvider";

    public static final int FAKE_CALL_CODE = 11;
    public static final int HOT_CONTACTS_CODE = 22;

    @Override
    public void onAddTableInfo(SparseArray<TableInfo> tableInfos) {
        tableInfos.put(FAKE_CALL_CODE, new FakeCallTableInfo());
        tableInfos.put(HOT_CONTACTS_CODE, new HotContactsTableInfo());
    }

    @Override
    public String onDataBaseName() {
        return DATA_BASE_NAME;
    }

    @Override
    public int onDataBaseVersion() {
        return 1;
    }

    @Override
    public void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }

    public static class FakeCallTableInfo extends TableInfo {
        public static final String TABLE_NAME = "FakeCall";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIES + "/" + TABLE_NAME);

        /**
         * The key column is named after the creation time: FakeCallBean stores creatTime here, and
         * FakeCallDBDao matches rows on it.
         */
        public static final String ID = "creatTime";
        public static final String REQUESTCODE = "request_code";
        public static final String TRIGGERATMILLIS = "trigger_at_millis";
        public static final String HEADERURL = "headerUrl";
        public static final String TITLE = "title";
        public static final String NUMBER = "number";
        public static final String DISPLAYTIME = "displaytime";
        public static final String REALTIME = "realTime";
        public static final String CALLER_TYPE = "callerType";
        public static final String UPDATETIME_TYPE = "updatetimeType";
        public static final String ISFINISHED = "isFinished";
        public static final String INCALLTYPE = "incall_type";
        public static final String HEADER_RESID = "header_resid";


        @Override
        public String onTableName() {
            return TABLE_NAME;
        }

        @Override
        public Uri onContentUri() {
            return CONTENT_URI;
        }

        @Override
        public void onInitColumnsMap(Map<String, String> mColumns) {
            // Millisecond timestamps such as the ID, trigger and update times are declared "int".
            // SQLite gives any type name containing INT integer affinity, which holds values up to
            // 64 bits.
            mColumns.put(ID, "int");
            mColumns.put(REQUESTCODE, "int");
            mColumns.put(TRIGGERATMILLIS, "int");
            mColumns.put(HEADERURL, "text");
            mColumns.put(TITLE, "text");
            mColumns.put(NUMBER, "text");
            mColumns.put(INCALLTYPE, "int");
            mColumns.put(ISFINISHED, "int");
            mColumns.put(DISPLAYTIME, "text");
            mColumns.put(REALTIME, "int");
            mColumns.put(CALLER_TYPE, "int");
            mColumns.put(UPDATETIME_TYPE, "int");
            mColumns.put(HEADER_RESID, "int");
        }
    }

    public static class HotContactsTableInfo extends TableInfo {

        public static final String TABLE_NAME = "Hot_Contacts";
        public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITIES + "/" + TABLE_NAME);

        public static final String COUNTRY = "country";
        public static final String NAME = "name";
        public static final String URL = "url";
        public static final String NUMBER = "number";

        @Override
        public String onTableName() {
            return TABLE_NAME;
        }

        @Override
        public Uri onContentUri() {
            return CONTENT_URI;
        }

        @Override
        public void onInitColumnsMap(Map<String, String> mColumns) {
            mColumns.put(COUNTRY, "text");
            mColumns.put(NAME, "text");
            mColumns.put(URL, "text");
            mColumns.put(NUMBER, "text");
        }
    }


}
