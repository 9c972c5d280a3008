/*
 * A ContentProvider backed by one SQLite database whose tables come from a static registry. A
 * Table is adapted into a TableDefinition. The definition that reports endRegister opens the
 * database. When the database file is first created or its version rises, DatabaseHelper runs
 * every registered definition in registration order. Each CRUD call resolves its table from the
 * URI's last path segment and rejects names that were never registered. The registry and helper
 * are static, so every caller in the process shares them.
 */
package org.velreren.basecore.db;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The app's table store: modules register their tables by name (a TableDefinition creates and
 * upgrades its table), then read and write rows through content://AUTHORITY/&lt;table&gt;. An
 * update whose selection is empty uses the table's own selection for the values.
 */
public class QiyiContentProvider extends ContentProvider {
    public static final String AUTHORITY = "com.iqiyi.mall.fanfan.qiyicontent";
    private static final String DB_NAME = "qyvideo.db";
    private static final int DB_VERSION = 1;
    /**
     * LinkedHashMap keeps registration order, which is the order tables are created in.
     * Registering a name again replaces its definition but keeps its first position. Every access
     * synchronizes on this map.
     */
    private static final Map<String, TableDefinition> TABLES = new LinkedHashMap<>();
    /**
     * The helper is created lazily by database() under the class lock and then kept for the life
     * of the process.
     */
    private static DatabaseHelper helper;

    public interface TableDefinition {
        void onCreate(SQLiteDatabase db, DatabaseHelper.TableHelper helper);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, DatabaseHelper.TableHelper helper);

        /**
         * This is used only by update when the caller passes an empty selection. It receives the
         * values being written.
         */
        String getSelectionForUpdate(ContentValues values);

        String[] getSelectionArgsForUpdate(ContentValues values);

        /**
         * True for the table that closes registration.
         */
        boolean endRegister();
    }

    /**
     * A table given the database's SQL executor (the form the download and user tables take).
     */
    public interface Table {
        void onCreate(SQLiteDatabase db, DatabaseHelper.SqlExecutor executor);

        void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, DatabaseHelper.SqlExecutor executor);

        String getSelectionForUpdate(ContentValues values);

        String[] getSelectionArgsForUpdate(ContentValues values);

        boolean endRegister();
    }

    public interface TableHandler extends Table {
    }

    /**
     * Wraps a Table as a TableDefinition by forwarding each call. Passing the TableHelper straight
     * through works because TableHelper extends SqlExecutor.
     */
    public static void register(Context context, String table, final Table handler) {
        register(context, table, new TableDefinition() {
            @Override
            public void onCreate(SQLiteDatabase db, DatabaseHelper.TableHelper helper) {
                handler.onCreate(db, helper);
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion, DatabaseHelper.TableHelper helper) {
                handler.onUpgrade(db, oldVersion, newVersion, helper);
            }

            @Override
            public String getSelectionForUpdate(ContentValues values) {
                return handler.getSelectionForUpdate(values);
            }

            @Override
            public String[] getSelectionArgsForUpdate(ContentValues values) {
                return handler.getSelectionArgsForUpdate(values);
            }

            @Override
            public boolean endRegister() {
                return handler.endRegister();
            }
        });
    }

    /**
     * A table must be registered before the database is first opened. DatabaseHelper's onCreate
     * runs only when the file is created, so a table added later is not created by it. An
     * endRegister definition with a null context is stored but opens nothing.
     */
    public static void register(Context context, String table, TableDefinition definition) {
        synchronized (TABLES) {
            TABLES.put(table, definition);
        }
        // The closing table completes the set, so the database is created with every table.
        if (definition.endRegister() && context != null) {
            // getWritableDatabase is what makes SQLiteOpenHelper call onCreate or onUpgrade over
            // the tables registered so far.
            database(context);
        }
    }

    public static void registerTable(Context context, String table, TableDefinition definition) {
        register(context, table, definition);
    }

    public static Uri getTableUri(String table) {
        return Uri.parse("content://" + AUTHORITY + "/" + table);
    }

    /** The user table's name for getTableUri. */
    public static Uri buildUri(String table) {
        return getTableUri(table);
    }

    /**
     * For example, ("user", "uid") gives "CREATE INDEX IF NOT EXISTS user_uid_idx ON user(uid);".
     * IF NOT EXISTS lets the same statement run again during an upgrade without error.
     */
    public static String createIndexSql(String table, String column) {
        return "CREATE INDEX IF NOT EXISTS " + table + "_" + column + "_idx ON " + table + "(" + column + ");";
    }

    /**
     * Synchronizing on the class makes concurrent first calls build one helper. The application
     * context is kept rather than whatever context was passed. Later calls reuse the database
     * SQLiteOpenHelper already opened.
     */
    private static synchronized SQLiteDatabase database(Context context) {
        if (helper == null) {
            helper = new DatabaseHelper(context.getApplicationContext());
        }
        return helper.getWritableDatabase();
    }

    /**
     * Only a bare table URI resolves. A row URI returned by insert, such as one ending in "/1",
     * has "1" as its last segment and throws.
     */
    private static String tableOf(Uri uri) {
        String table = uri.getLastPathSegment();
        synchronized (TABLES) {
            if (table == null || !TABLES.containsKey(table)) {
                throw new IllegalArgumentException("unknown table: " + uri);
            }
        }
        return table;
    }

    @Override
    public boolean onCreate() {
        // Nothing is opened here. The database opens on the first CRUD call or endRegister
        // registration.
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return database(getContext()).query(tableOf(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + tableOf(uri);
    }

    /** A row with the key of a stored one replaces it (the user table saves its one row under id 1). */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // With CONFLICT_REPLACE, a row whose key matches a stored one is deleted and the new row
        // inserted. SQLite returns -1 on error, which gives a null URI. Otherwise the new row id
        // is appended to the table URI.
        long id = database(getContext()).insertWithOnConflict(tableOf(uri), null, values, SQLiteDatabase.CONFLICT_REPLACE);
        return id < 0 ? null : Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return database(getContext()).delete(tableOf(uri), selection, selectionArgs);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String table = tableOf(uri);
        // When the caller passes no selection, the table's definition supplies both selection and
        // args. If it returns a null selection, SQLite applies the update to every row.
        if (selection == null || selection.isEmpty()) {
            TableDefinition definition;
            synchronized (TABLES) {
                definition = TABLES.get(table);
            }
            selection = definition.getSelectionForUpdate(values);
            selectionArgs = definition.getSelectionArgsForUpdate(values);
        }
        return database(getContext()).update(table, values, selection, selectionArgs);
    }

    public static class DatabaseHelper extends SQLiteOpenHelper {

        /**
         * Runs a table's SQL on the database being created or upgraded.
         */
        public static class SqlExecutor {
            /**
             * execSql is only another name for this method, so both run the same SQL.
             */
            public void execSQL(SQLiteDatabase db, String sql) {
                db.execSQL(sql);
            }

            /** The user table's name for execSQL. */
            public void execSql(SQLiteDatabase db, String sql) {
                execSQL(db, sql);
            }
        }

        public static class TableHelper extends SqlExecutor {
        }

        DatabaseHelper(Context context) {
            super(context, DB_NAME, null, DB_VERSION);
        }

        /**
         * This runs only when the database file does not exist yet. The registry lock is held
         * while every definition creates its table, so a register call on another thread waits
         * until creation finishes.
         */
        @Override
        public void onCreate(SQLiteDatabase db) {
            TableHelper tableHelper = new TableHelper();
            synchronized (TABLES) {
                for (TableDefinition definition : TABLES.values()) {
                    definition.onCreate(db, tableHelper);
                }
            }
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            TableHelper tableHelper = new TableHelper();
            synchronized (TABLES) {
                for (TableDefinition definition : TABLES.values()) {
                    definition.onUpgrade(db, oldVersion, newVersion, tableHelper);
                }
            }
        }
    }
}
