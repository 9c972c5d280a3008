/*
 * Content provider that serves cross-process requests through call(). "set" and "get" write and
 * read string variables in a static in-memory map, and "get_de" returns the session bundle from
 * SessionManager. Its content URI is built lazily from the package name and shared with
 * GlobalVariableHelper. Query, insert, delete and update are unsupported and throw.
 */
package org.velreren.android.pingback.internal.global;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.velreren.android.pingback.util.SessionManager;

public class GlobalVariableProvider extends ContentProvider {

    // cross-context shared variables. It is only for contentprovider itself
    private static ConcurrentMap<String, String> variables = new ConcurrentHashMap<>(4);

    /**
     * Volatile because the double-checked locking in initContentUri relies on it, so other threads
     * see the fully built Uri.
     */
    private static volatile Uri contentUri;

    public static Uri getContentUri(Context context) {
        // With a null context and no earlier initialization this returns null.
        initContentUri(context);

        return contentUri;
    }

    private static void initContentUri(Context context) {
        if (context == null) {
            return;
        }

        if (contentUri == null) {
            synchronized (GlobalVariableProvider.class) {
                if (contentUri == null) {
                    String authority = context.getPackageName() + ".pingback.global_variable";
                    contentUri = Uri.parse("content://" + authority);
                }
            }
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        if (context == null) {
            return false;
        }

        initContentUri(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        throw new UnsupportedOperationException("Not implemented");
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {

        // A null method throws NullPointerException from the String switch. "set" and unknown
        // methods return null.
        switch (method) {
            case "set": {
                setVariable(arg, extras);
                break;
            }
            case "get": {
                return getVariable(arg);
            }
            case "get_de": {
                return SessionManager.getSessionBundle();
            }
        }

        return null;
    }

    /**
     * Wraps the stored value in a Bundle under "data", the same key setVariable reads. An unknown
     * name yields null.
     */
    private Bundle getVariable(String name) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Variable name MUST not be null or empty.");
        }

        String value = variables.get(name);
        if (value == null) {
            return null;
        }

        Bundle result = new Bundle();
        result.putString("data", value);
        return result;
    }

    private void setVariable(String name, Bundle bundle) {
        if (TextUtils.isEmpty(name)) {
            throw new IllegalArgumentException("Variable name MUST not be null or empty.");
        }

        if (bundle == null) {
            variables.remove(name);
            return;
        }

        // A missing "data" entry reads as the empty default, which removes the variable, as a null
        // bundle does, instead of storing an empty value.
        String data = bundle.getString("data", "");
        if (TextUtils.isEmpty(data)) {
            variables.remove(name);
            return;
        }

        variables.put(name, data);
    }
}
