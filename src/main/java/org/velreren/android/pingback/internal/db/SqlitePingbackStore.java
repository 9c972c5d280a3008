/*
 * A pingback store that writes straight to the SQLite "pingbacks" table through PingbackDbHelper,
 * not through the content provider. The shared query helper deserializes each row's blob and marks
 * the resulting pingback with its row id and fromDb=true. save() uses insert-or-replace, so it
 * both creates rows and rewrites stored ones. Every method catches SQLException and
 * IllegalStateException, logs them and returns an empty list, -1 or nothing.
 */
package org.velreren.android.pingback.internal.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.velreren.android.pingback.Pingback;
import org.velreren.android.pingback.internal.PingbackConfig;
import org.velreren.android.pingback.internal.log.PingbackLogger;
import org.velreren.android.pingback.internal.utils.PingbackSerializer;

/**
 * Pingbacks waiting to be sent, in the SQLite table "pingbacks" (serialized, with the columns the
 * queries select on). A stored pingback gets its row id, and saving it again rewrites that row. The
 * queries for sending pass over pingbacks in flight (state 1). Errors are logged: lists come back
 * empty, counts -1.
 */
public class SqlitePingbackStore implements PingbackDataSource {
    private static final String TAG = "PingbackManager.SqlitePingbackStore";
    private static final String TABLE = "pingbacks";

    private final PingbackDbHelper helper;

    public SqlitePingbackStore(Context context) {
        helper = PingbackDbHelper.get(context);
    }

    /**
     * Returns the oldest rows first, by create_at, up to limit. A row whose blob does not
     * deserialize to a Pingback is skipped but still counts toward the limit. If an error occurs
     * partway through, the pingbacks already read are still returned.
     */
    private List<Pingback> query(String selection, String[] args, int limit) {
        List<Pingback> result = new ArrayList<>();
        Cursor c = null;
        try {
            c = helper.getReadableDatabase().query(TABLE, new String[]{"_id", "data"}, selection, args,
                    null, null, "create_at ASC", String.valueOf(limit));
            while (c.moveToNext()) {
                Object o = PingbackSerializer.deserialize(c.getBlob(1));
                if (o instanceof Pingback) {
                    Pingback p = (Pingback) o;
                    // The blob is serialized before the insert gives the pingback its id, so a new
                    // row's blob carries -1. The id therefore comes from the _id column instead.
                    p.setId(c.getLong(0));
                    p.setFromDb(true);
                    result.add(p);
                }
            }
        } catch (SQLException | IllegalStateException e) {
            PingbackLogger.error(TAG, e);
        } finally {
            // The cursor is null when query() itself threw, and closeCursor accepts that.
            BaseDataSource.closeCursor(c);
        }
        return result;
    }

    private int count(String selection, String[] args) {
        try {
            // queryNumEntries returns a long, which is cast to int.
            return (int) DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), TABLE, selection, args);
        } catch (SQLException | IllegalStateException e) {
            PingbackLogger.error(TAG, e);
            return -1;
        }
    }

    @Override
    public List<Pingback> getReadyToSend(long readyTime) {
        // Matches only waiting rows (state 0) whose target has arrived: a target of 1500 is ready
        // at readyTime 1500 but not at 1499. At most getMaxQueryCount() rows (50) are returned.
        return query("state=0 AND send_target<=?", new String[]{String.valueOf(readyTime)}, PingbackConfig.getMaxQueryCount());
    }

    @Override
    public List<Pingback> getExpired(long timeStamp, int count) {
        // Filters on create_at alone, so rows in the sending state are included.
        return query("create_at<?", new String[]{String.valueOf(timeStamp)}, count);
    }

    @Override
    public List<Pingback> getPingbacks(int policy, int count, long timeStamp) {
        return query("policy=? AND state=0 AND send_target<=?",
                new String[]{String.valueOf(policy), String.valueOf(timeStamp)}, count);
    }

    @Override
    public List<Pingback> getPingbacks(int policy, int count) {
        return query("policy=? AND state=0", new String[]{String.valueOf(policy)}, count);
    }

    @Override
    public int totalCount() {
        // Counts every row, in all states and policies; count() below returns the same value.
        return count(null, null);
    }

    @Override
    public int count() {
        return count(null, null);
    }

    @Override
    public int countByPolicy(int policy) {
        return count("policy=?", new String[]{String.valueOf(policy)});
    }

    @Override
    public void deleteBefore(long timePoint) {
        try {
            // Deletes by creation time alone, whatever the state or policy of the row.
            helper.getWritableDatabase().delete(TABLE, "create_at<?", new String[]{String.valueOf(timePoint)});
        } catch (SQLException | IllegalStateException e) {
            PingbackLogger.error(TAG, e);
        }
    }

    @Override
    public long save(Pingback pingback) {
        byte[] data = PingbackSerializer.serialize(pingback);
        if (data == null) {
            return -1;
        }
        ContentValues values = new ContentValues();
        // A pingback that has already been stored keeps its _id, so CONFLICT_REPLACE overwrites
        // that row. A new pingback leaves _id out and SQLite assigns the next one.
        if (pingback.getId() >= 0) {
            values.put("_id", pingback.getId());
        }
        values.put("uuid", pingback.getUuidValue());
        values.put("create_at", pingback.getCreateAt());
        values.put("policy", pingback.getTimingPolicy());
        values.put("state", pingback.getState());
        values.put("send_target", pingback.getSendTargetTimeMillis());
        values.put("data", data);
        try {
            long id = helper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            if (id != -1) {
                // The id is written back only after a successful insert, which lets a later save
                // or delete find the row.
                pingback.setId(id);
            }
            return id;
        } catch (SQLException | IllegalStateException e) {
            PingbackLogger.error(TAG, e);
            return -1;
        }
    }

    @Override
    public int saveAll(List<Pingback> pingbacks) {
        int saved = 0;
        // Keeps going after a failed save, so the result is how many rows were written, not an
        // all-or-nothing outcome.
        for (Pingback p : pingbacks) {
            if (save(p) != -1) {
                saved++;
            }
        }
        return saved;
    }

    @Override
    public void delete(Pingback pingback) {
        deleteRow(pingback);
    }

    private int deleteRow(Pingback pingback) {
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            // Deletes by row id when one is known. Otherwise it deletes every row carrying this
            // uuid.
            if (pingback.getId() >= 0) {
                return db.delete(TABLE, "_id=?", new String[]{String.valueOf(pingback.getId())});
            } else {
                return db.delete(TABLE, "uuid=?", new String[]{pingback.getUuidValue()});
            }
        } catch (SQLException | IllegalStateException e) {
            PingbackLogger.error(TAG, e);
            return -1;
        }
    }

    @Override
    public int deleteAll(List<Pingback> pingbacks) {
        int deleted = 0;
        for (Pingback p : pingbacks) {
            // Only -1, meaning an exception, is left out of the count. A pingback that matched no
            // row (0 deleted) still counts, so three pingbacks with one never stored give 3.
            if (deleteRow(p) != -1) {
                deleted++;
            }
        }
        return deleted;
    }
}
