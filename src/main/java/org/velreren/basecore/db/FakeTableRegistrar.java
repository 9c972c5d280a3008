/*
 * Registers itself as a table definition named end_fake_tbl when it is constructed. Its
 * endRegister reports true, its create and upgrade hooks leave the database untouched, and its
 * update selection is null with an empty argument array.
 */
package org.velreren.basecore.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

/**
 * Placeholder table "end_fake_tbl" whose registration marks the end of table registration.
 */
public class FakeTableRegistrar implements QiyiContentProvider.TableDefinition {
    public FakeTableRegistrar(Context context) {
    	// Construction alone performs the registration, so each new instance calls registerTable
    	// again with the same name.
    	QiyiContentProvider.registerTable(context, "end_fake_tbl", this);
    }
    
    @Override
	public boolean endRegister() {
		return true;
	}

	@Override
	public void onCreate(SQLiteDatabase db, QiyiContentProvider.DatabaseHelper.TableHelper helper) {
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion,
			QiyiContentProvider.DatabaseHelper.TableHelper helper) {
	}

	@Override
	public String getSelectionForUpdate(ContentValues values) {
		return null;
	}

	@Override
	public String[] getSelectionArgsForUpdate(ContentValues values) {
		return new String[0];
	}

}
