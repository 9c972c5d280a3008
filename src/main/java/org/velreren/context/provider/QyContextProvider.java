package org.velreren.context.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;

import org.velreren.context.QyContext;
import org.velreren.context.back.BackPopLayerManager;
import org.velreren.context.monitor.AppStatusMonitor;

/**
 * The main process's context data for the app's other processes: "backpop_info" (the back
 * popup's state, read with getData) and "appstatus" (an activity count a process reports with
 * update). Its authority is the app's package name + ".qycontext".
 */
public class QyContextProvider extends ContentProvider {

    public static Uri buildUri(Context context, String path) {
        return Uri.parse("content://" + context.getPackageName() + ".qycontext/" + path);
    }

    public static Uri getUri(Context context, String key) {
        return buildUri(context, key);
    }

    /** The main process's value for key: read in place there, through the provider elsewhere. */
    public static Object getData(Context context, String key) {
        if (QyContext.isMainProcess(context)) {
            return localData(key);
        }
        try {
            Bundle result = context.getContentResolver().call(buildUri(context, key), "getData", key, null);
            if (result != null) {
                result.setClassLoader(QyContextProvider.class.getClassLoader());
                return result.getParcelable("data");
            }
        } catch (RuntimeException e) {
            // the main process is gone or refuses: no data
        }
        return null;
    }

    private static Parcelable localData(String key) {
        return "backpop_info".equals(key) ? BackPopLayerManager.getInstance().getPopupInfo() : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        if (!"getData".equals(method)) {
            return null;
        }
        Bundle result = new Bundle();
        result.putParcelable("data", localData(arg));
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        if ("appstatus".equals(uri.getLastPathSegment()) && values != null) {
            AppStatusMonitor.getInstance().updateProcessActivity(getContext(), values);
            return 1;
        }
        return 0;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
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
}
