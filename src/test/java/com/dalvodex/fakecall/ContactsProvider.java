/*
 * Serves the phone's contacts in tests. install registers the provider under ContactsContract's
 * authority with rows of id, name, number and photo flag, and query answers three kinds of URI
 * from those rows. A phone_lookup URI returns the ids whose number, with spaces removed, equals
 * the last segment. A contacts URI returns an 8x8 PNG for a row that has a photo. Any other URI
 * lists every row, filling each requested column by its name.
 */
package com.dalvodex.fakecall;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * The phone's contacts, which the host supplies: a few rows served under ContactsContract's
 * authority. A contact added with a photo answers the photo query with a PNG.
 */
public class ContactsProvider extends ContentProvider {
    /**
     * Static, so the rows set by install are seen by the instance Robolectric creates. Cleared on
     * each install so tests do not share rows, and an install with no rows gives an empty
     * provider.
     */
    private static final List<Object[]> sRows = new ArrayList<>();

    /** Registers the provider with the given {id, name, number, hasPhoto} rows. */
    public static void install(Object[]... rows) {
        sRows.clear();
        for (Object[] row : rows) {
            sRows.add(row);
        }
        Robolectric.setupContentProvider(ContactsProvider.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // Segment 1 is the looked-up number. The row 555 12 34 matches only 5551234, its digits
        // without spaces.
        if (path.get(0).equals("phone_lookup")) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : sRows) {
                if (row[2].toString().replace(" ", "").equals(path.get(1))) {
                    // Holds only the row id, whatever the projection names, so the projection must
                    // have exactly one column or addRow throws.
                    cursor.addRow(new Object[]{row[0]});
                }
            }
            return cursor;
        }
        if (path.get(0).equals("contacts")) {
            MatrixCursor cursor = new MatrixCursor(projection);
            for (Object[] row : sRows) {
                // Segment 1 is the contact id. A row without a photo yields an empty cursor.
                if (String.valueOf(row[0]).equals(path.get(1)) && (Boolean) row[3]) {
                    // An 8x8 ARGB bitmap, compressed to PNG at quality 100 and served as the bytes
                    // of the single column.
                    Bitmap bitmap = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
                    ByteArrayOutputStream png = new ByteArrayOutputStream();
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, png);
                    cursor.addRow(new Object[]{png.toByteArray()});
                }
            }
            return cursor;
        }
        // Any other URI, such as the phone list, returns every row. Sort key reads the name, and a
        // column other than name, number or sort key reads the id, so the row {7, "Ann", ...}
        // gives 7 there.
        MatrixCursor cursor = new MatrixCursor(projection);
        for (Object[] row : sRows) {
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                switch (projection[i]) {
                    case ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME: values[i] = row[1]; break;
                    case ContactsContract.CommonDataKinds.Phone.NUMBER: values[i] = row[2]; break;
                    case ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY: values[i] = row[1]; break;
                    default: values[i] = row[0];
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
