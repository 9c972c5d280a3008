/*
 * Opens the single pingback.db file (schema version 1), which holds two tables: stored pingbacks
 * and QoS records. One process-wide instance is created lazily.
 */
package org.velreren.android.pingback.internal.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The pingback database: stored pingbacks (table pingbacks) and QoS counts (pingback_qos_data).
 */
final class PingbackDbHelper extends SQLiteOpenHelper {
    private static volatile PingbackDbHelper instance;

    private PingbackDbHelper(Context context) {
        super(context, "pingback.db", null, 1);
    }

    static PingbackDbHelper get(Context context) {
        if (instance == null) {
            synchronized (PingbackDbHelper.class) {
                if (instance == null) {
                    // The application context is stored rather than the caller's context, so the
                    // shared helper does not keep an activity alive.
                    instance = new PingbackDbHelper(context.getApplicationContext());
                }
            }
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each pingback is stored as a serialized blob in data. The other columns copy the fields
        // the store filters and sorts on.
        db.execSQL("CREATE TABLE pingbacks (_id INTEGER PRIMARY KEY AUTOINCREMENT, uuid TEXT,"
                + " create_at INTEGER, policy INTEGER, state INTEGER, send_target INTEGER, data BLOB)");
        db.execSQL("CREATE TABLE pingback_qos_data (_id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + " start_time INTEGER, end_time INTEGER, content_json TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
