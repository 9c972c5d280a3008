/*
 * A content provider that routes every query, insert, update and delete to the single
 * PingbackDbHelper database. The table is taken from the last segment of the URI.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

/**
 * Shares the pingback database across the app's processes: content://&lt;package&gt;.pingback/&lt;table&gt;.
 */
public class PingbackDataProvider extends ContentProvider {
    @Override
    public boolean onCreate() {
        // Returns true without opening the database, which is opened on the first operation.
        return true;
    }

    private String table(Uri uri) {
        // Only the two table names are accepted: .../pingbacks passes, while .../other throws
        // IllegalArgumentException before the database is touched.
        String t = uri.getLastPathSegment();
        if (!"pingback_qos_data".equals(t) && !"pingbacks".equals(t)) {
            throw new IllegalArgumentException("Unknown uri " + uri);
        }
        return t;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // No GROUP BY or HAVING is passed through.
        return PingbackDbHelper.get(getContext()).getReadableDatabase()
                .query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = PingbackDbHelper.get(getContext()).getWritableDatabase().insert(table(uri), null, values);
        // SQLite returns -1 when the insert fails, and that becomes null. Otherwise the row id is
        // appended, for example .../pingbacks/42.
        return id == -1 ? null : ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return PingbackDbHelper.get(getContext()).getWritableDatabase().delete(table(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return PingbackDbHelper.get(getContext()).getWritableDatabase().update(table(uri), values, selection, selectionArgs);
    }
}
