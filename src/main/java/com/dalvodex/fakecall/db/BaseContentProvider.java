/*
 * Serves a set of SQLite tables through one ContentProvider. In onCreate the subclass fills a
 * code-to-table map, and each table's content URI is registered with the UriMatcher under its
 * code. A SQLiteOpenHelper is then built: its onCreate runs every table's CREATE statement, and
 * its onUpgrade is passed to the subclass. Each query, insert, update and delete maps its URI back
 * to a table name through the matcher and the map, and every write notifies that URI so that
 * cursors from query refresh.
 */
package com.dalvodex.fakecall.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.SparseArray;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A ContentProvider over one SQLite database. Subclasses register their tables under codes in
 * onAddTableInfo; each table's content URI routes to it, and every change notifies that URI.
 */
public abstract class BaseContentProvider extends ContentProvider {
    /**
     * Keyed by the code that each table's URI matches. SparseArray keeps its keys sorted, so
     * tables are created in code order.
     */
    private SparseArray<TableInfo> mTableInfos = new SparseArray<>();
    private UriMatcher mUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    private SQLiteOpenHelper mOpenHelper;

    public abstract void onAddTableInfo(SparseArray<TableInfo> tableInfos);

    public abstract String onDataBaseName();

    public abstract int onDataBaseVersion();

    public abstract void onDBUpgrade(SQLiteDatabase db, int oldVersion, int newVersion);

    /**
     * One table: its name, its content URI and its columns (name to SQLite type). Every table
     * also gets an _id row id, which insert returns at the end of the URI.
     */
    public abstract static class TableInfo {
        public abstract String onTableName();

        public abstract Uri onContentUri();

        public abstract void onInitColumnsMap(Map<String, String> mColumns);

        /**
         * Builds the CREATE statement with _id first, then the columns in the order
         * onInitColumnsMap put them, which the LinkedHashMap keeps. For example, name TEXT
         * followed by time INTEGER gives CREATE TABLE IF NOT EXISTS t (_id INTEGER PRIMARY KEY
         * AUTOINCREMENT, name TEXT, time INTEGER).
         */
        String createSql() {
            Map<String, String> columns = new LinkedHashMap<>();
            onInitColumnsMap(columns);
            StringBuilder sql = new StringBuilder("CREATE TABLE IF NOT EXISTS " + onTableName()
                    + " (_id INTEGER PRIMARY KEY AUTOINCREMENT");
            for (Map.Entry<String, String> column : columns.entrySet()) {
                sql.append(", ").append(column.getKey()).append(' ').append(column.getValue());
            }
            return sql.append(')').toString();
        }
    }

    @Override
    public boolean onCreate() {
        onAddTableInfo(mTableInfos);
        for (int i = 0; i < mTableInfos.size(); i++) {
            Uri uri = mTableInfos.valueAt(i).onContentUri();
            mUriMatcher.addURI(uri.getAuthority(), uri.getPath().substring(1), mTableInfos.keyAt(i));
        }
        // Tables must be registered before this helper exists, because its onCreate walks
        // mTableInfos. The database itself opens on the first getReadableDatabase or
        // getWritableDatabase call.
        mOpenHelper = new SQLiteOpenHelper(getContext(), onDataBaseName(), null, onDataBaseVersion()) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                for (int i = 0; i < mTableInfos.size(); i++) {
                    db.execSQL(mTableInfos.valueAt(i).createSql());
                }
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
                onDBUpgrade(db, oldVersion, newVersion);
            }
        };
        return true;
    }

    private String tableName(Uri uri) {
        // For an unknown URI, UriMatcher.match gives NO_MATCH (-1), which finds no table and leads
        // to the exception.
        TableInfo tableInfo = mTableInfos.get(mUriMatcher.match(uri));
        if (tableInfo == null) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        return tableInfo.onTableName();
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mOpenHelper.getReadableDatabase().query(tableName(uri), projection, selection,
                selectionArgs, null, null, sortOrder);
        // Ties the cursor to this URI so that the notifyChange after each write reaches it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + tableName(uri);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = mOpenHelper.getWritableDatabase().insert(tableName(uri), null, values);
        notifyChange(uri);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = tableName(uri);
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // All rows go in one transaction. If an insert throws, setTransactionSuccessful is never
        // reached, so endTransaction in the finally block rolls back every row.
        db.beginTransaction();
        try {
            for (ContentValues value : values) {
                db.insert(table, null, value);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        notifyChange(uri);
        // Returns the length of the array passed in, and notifies once for the whole batch.
        return values.length;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().update(tableName(uri), values, selection, selectionArgs);
        // Notifies even when no row changed.
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = mOpenHelper.getWritableDatabase().delete(tableName(uri), selection, selectionArgs);
        notifyChange(uri);
        return count;
    }
}
