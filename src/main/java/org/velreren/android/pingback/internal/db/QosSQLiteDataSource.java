/*
 * Stores QosData records in a content-provider-backed table named pingback_qos_data and reads them
 * back. It uses the context, uri and enabled state inherited from BaseDataSource. insert writes
 * start_time, end_time and content_json and returns the row id parsed from the returned content
 * URI. loadAll rebuilds objects from content_json alone, oldest first, and stamps each with its
 * row id. delete removes the row with that id. Database-type failures go to reportError with a
 * tag, and any other runtime failure goes to the crash reporter and log, so none of the three
 * methods throws.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.CrashReporter;
import org.velreren.android.pingback.internal.qos.QosData;

public class QosSQLiteDataSource extends BaseDataSource {
    private static final String TAG = "PingbackManager.QosSQLiteDataSource";

    /**
     * Columns read by loadAll. end_time is stored but not read back, and cursorToQosData takes the
     * object's fields from the JSON and only the id from _id.
     */
    private static final String[] PROJECTION_COLUMNS = new String[]{
            "_id",
            "start_time",
            "content_json"
    };

    QosSQLiteDataSource(Context context) {
        super(context);
    }

    @Override
    protected String getTableName() {
        return "pingback_qos_data";
    }

    private ContentValues toContentValues(QosData qosData) {
        ContentValues values = new ContentValues();
        values.put("start_time", qosData.getStartTime());
        values.put("end_time", qosData.getEndTime());
        values.put("content_json", qosData.getContentJson());
        return values;
    }

    public void delete(QosData qosData) {
        // An id of -1 marks data never stored (see insert), so there is no row to delete. Unlike
        // insert, this runs even when the source is disabled.
        if (qosData == null || qosData.id == -1) {
            // Quick return
            return;
        }

        try {
            // The id is bound as a selection argument, so only the row with that _id is matched;
            // an id with no row deletes nothing.
            context.getContentResolver().delete(uri,
                    "_id=?", new String[]{String.valueOf(qosData.id)});
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            reportError(e, "PM_DB_delete_qos_data", "");
        } catch (RuntimeException | ExceptionInInitializerError e) {
            CrashReporter.report(TAG, e);
            PingbackLogger.error(TAG, e);
        }
    }

    public long insert(QosData qosData) {
        if (qosData == null) {
            return -1;
        }

        // A disabled source stores nothing and reports -1, the same value a failed insert returns.
        if (!enabled) {
            return -1;
        }

        ContentValues values = toContentValues(qosData);
        long id = -1;
        try {
            // The resolver returns the new row's URI, for example one ending in /42, and parseId
            // takes 42 from it; a null URI leaves id at -1.
            Uri uri = context.getContentResolver().insert(this.uri, values);
            if (uri != null) {
                id = ContentUris.parseId(uri);
            }
            PingbackLogger.verbose(TAG, "QosData saved with id: ", id);
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            reportError(e, "PM_db_insert_failure", String.valueOf(qosData));
        } catch (RuntimeException | ExceptionInInitializerError e) {
            CrashReporter.report(TAG, e);
            PingbackLogger.error(TAG, e);
        }

        return id;
    }

    public List<QosData> loadAll() {
        List<QosData> resultList = new ArrayList<>();

        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(uri, PROJECTION_COLUMNS, null, null, "start_time ASC");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    QosData qosData = cursorToQosData(cursor);
                    if (qosData != null) {
                        resultList.add(qosData);
                    }
                }
            }
        } catch (SQLException | IllegalArgumentException | IllegalStateException e) {
            reportError(e, "PM_DB_load_qos_data", "");
        } catch (RuntimeException | ExceptionInInitializerError e) {
            CrashReporter.report(TAG, e);
            PingbackLogger.error(TAG, e);
        } finally {
            // Runs on every path, including after a caught exception, so the cursor is released
            // even when the loop stops midway; rows added before the failure are still returned.
            closeCursor(cursor);
        }

        if (PingbackLogger.isEnabled()) {
            PingbackLogger.verbose(TAG, "loaded QosData: ", resultList.size(), " QosData");
        }

        return resultList;
    }

    private QosData cursorToQosData(Cursor cursor) {
        try {
            // getColumnIndexOrThrow raises IllegalArgumentException when a column is missing,
            // which the catch below turns into a skipped row rather than a failed load.
            long id = getLong(cursor, cursor.getColumnIndexOrThrow("_id"), -1);
            QosData qosData = QosData.fromJson(getString(cursor,
                    cursor.getColumnIndexOrThrow("content_json"), ""));
            // A row whose JSON does not yield a QosData gives null here, and loadAll leaves it out
            // of the result.
            if (qosData != null) {
                qosData.id = id;
                return qosData;
            }
        } catch (IllegalArgumentException e) {
            PingbackLogger.error(TAG, e);
        }
        return null;
    }
}
