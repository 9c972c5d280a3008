/*
 * Base class for a data source backed by one table. Each subclass names its table, and the content
 * URI is built from the app package and that name, matching the authority PingbackDataProvider
 * serves. With a null context the URI is null and enabled is false. The static helpers read cursor
 * columns with fallbacks.
 */
package org.velreren.android.pingback.internal.db;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.CrashReporter;

/**
 * A table reached through PingbackDataProvider. Disabled (writes skipped) without a context.
 */
public abstract class BaseDataSource {
    private static final String TAG = "PingbackManager.BaseDataSource";

    protected final Context context;
    protected final Uri uri;
    protected final boolean enabled;

    protected BaseDataSource(Context context) {
        this.context = context;
        this.enabled = context != null;
        this.uri = context == null ? null
                : Uri.parse("content://" + context.getPackageName() + ".pingback/" + getTableName());
    }

    protected abstract String getTableName();

    protected void reportError(RuntimeException e, String key, String detail) {
        // Sends the exception to the crash reporter first, then logs it together with the key and
        // detail.
        CrashReporter.report(TAG, e);
        PingbackLogger.error(TAG, key, " ", detail, " ", e);
    }

    protected static String getString(Cursor cursor, int index, String def) {
        // A negative index, such as the one returned for a missing column, or a null cell both
        // yield def.
        String s = index < 0 ? null : cursor.getString(index);
        return s == null ? def : s;
    }

    protected static long getLong(Cursor cursor, int index, int def) {
        // def is an int and is widened to long; a negative index or an SQL NULL returns it.
        return index < 0 || cursor.isNull(index) ? def : cursor.getLong(index);
    }

    protected static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
