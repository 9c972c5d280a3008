/*
 * Resets the provider's static helper by reflection, registers one table definition, and checks
 * insert, update and query through the content resolver. The definition creates note_tbl with a
 * text primary key and makes updates without a selection match rows by key. The order is fixed:
 * set up the provider, register the table, construct FakeTableRegistrar, then make the resolver
 * calls.
 */
package org.velreren.basecore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Tables registered before the closing FakeTableRegistrar are created and served through the provider. */
@RunWith(RobolectricTestRunner.class)
public class QiyiContentProviderTest {

    /** The provider keeps its database in a static field: the test starts with none, as a fresh process does. */
    @Before
    public void freshProviderDatabase() throws Exception {
        // Reflection is used because helper is not reachable from the test.
        java.lang.reflect.Field helper = QiyiContentProvider.class.getDeclaredField("helper");
        helper.setAccessible(true);
        // The first null is the target, which is correct for a static field. The second clears the
        // stored database helper.
        helper.set(null, null);
    }

    @Test
    public void registeredTablesAreCreatedAndServed() {
        Application app = RuntimeEnvironment.getApplication();
        // Registering the provider under AUTHORITY lets resolver calls on getTableUri URIs reach
        // it.
        Robolectric.setupContentProvider(QiyiContentProvider.class, QiyiContentProvider.AUTHORITY);
        QiyiContentProvider.register(app, "note_tbl", new QiyiContentProvider.TableDefinition() {
            @Override
            public void onCreate(SQLiteDatabase db, QiyiContentProvider.DatabaseHelper.TableHelper helper) {
                // The table is created through the helper's execSQL rather than directly on db.
                helper.execSQL(db, "create table note_tbl (key text primary key, body text)");
            }

            // The body is empty, so a version change leaves the table as it is.
            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion,
                                  QiyiContentProvider.DatabaseHelper.TableHelper helper) {
            }

            @Override
            public String getSelectionForUpdate(ContentValues values) {
                // This selection is used when update gets none. Its placeholder is filled by
                // getSelectionArgsForUpdate.
                return "key=?";
            }

            @Override
            public String[] getSelectionArgsForUpdate(ContentValues values) {
                // For example, a row with key "a" yields {"a"}, so the update becomes key='a'.
                return new String[]{values.getAsString("key")};
            }

            @Override
            public boolean endRegister() {
                return false;
            }
        });
        new FakeTableRegistrar(app);

        ContentResolver resolver = app.getContentResolver();
        ContentValues row = new ContentValues();
        row.put("key", "a");
        row.put("body", "first");
        resolver.insert(QiyiContentProvider.getTableUri("note_tbl"), row);
        // The same ContentValues is reused: key stays "a" and only body changes.
        row.put("body", "second");
        // No selection: the table picks the row by its key.
        assertEquals(1, resolver.update(QiyiContentProvider.getTableUri("note_tbl"), row, null, null));

        Cursor cursor = resolver.query(QiyiContentProvider.getTableUri("note_tbl"), new String[]{"body"}, "key=?", new String[]{"a"}, null);
        assertTrue(cursor.moveToFirst());
        // Reading "second" shows the update reached the row inserted as "first".
        assertEquals("second", cursor.getString(0));
        cursor.close();
    }
}
