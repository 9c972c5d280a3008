/*
 * Hands a binder to another process through a ContentProvider query. create builds a cursor with
 * one "bridge" column and no rows, and its extras carry the binder under "KEY_BRIDGE". getBinder
 * reads the binder back and gives null for a null cursor.
 */
package com.iqiyi.cable;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.BundleCompat;

public class BridgeCursor extends MatrixCursor {

    private static final String[] COLUMNS = {"bridge"};
    private Bundle extras = new Bundle();

    private BridgeCursor(String[] columns, IBinder bridge) {
        super(columns);
        BundleCompat.putBinder(extras, "KEY_BRIDGE", bridge);
    }

    static MatrixCursor create(IBinder bridge) {
        return new BridgeCursor(COLUMNS, bridge);
    }

    @Override
    public Bundle getExtras() {
        return extras;
    }

    static IBinder getBinder(Cursor cursor) {
        if (cursor != null) {
            return BundleCompat.getBinder(cursor.getExtras(), "KEY_BRIDGE");
        }
        return null;
    }
}
