/*
 * ContentProvider through which another process fetches this process's BridgeStub binder. Any
 * query returns a BridgeCursor carrying it, and getUri builds the URI a caller queries for a given
 * process name. onCreate initializes CableClient with the provider's context, while insert,
 * update, delete and getType throw. The thirty nested P0 to P29 classes are empty subclasses that
 * behave exactly like CableProvider.
 */
package com.iqiyi.cable;

import android.annotation.SuppressLint;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import androidx.annotation.Keep;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.iqiyi.cable.util.ProcessUtils;

/**
 * contentProvider 拉起 bridge
 */

@SuppressLint("Registered")
public class CableProvider extends ContentProvider {

    /**
     * Filled with the package name, and in the sub form also with the process alias.
     */
    private static final String CONTENT_URI_SUB = "content://%s.cable.%s/bridge";
    private static final String CONTENT_URI_MAIN = "content://%s.cable/bridge";

    /**
     * Keeps the part after the last colon; for example, "com.example.app:push" gives "push". A
     * name without a colon is left unchanged by this step.
     */
    private static String getSimpleProcessNameAlias(String alias) {
        if (alias.contains(":")) {
            alias = alias.substring(alias.lastIndexOf(":") + 1);
        }
        if (alias.contains("\\.")) {
            alias = alias.replaceAll("\\.", "_");
        }
        return alias;
    }

    public static Uri getUri(String processName) {
        String alias = ProcessUtils.isPackageName(CableClient.getContext(), processName) ? null : getSimpleProcessNameAlias(processName);
        String authority = CableClient.getContext().getPackageName();
        Uri uri;
        if (TextUtils.isEmpty(alias)) {
            uri = Uri.parse(String.format(CONTENT_URI_MAIN, authority));
        } else {
            uri = Uri.parse(String.format(CONTENT_URI_SUB, authority, alias));
        }
        return uri;
    }

    @Override
    public boolean onCreate() {
        // Android creates providers before Application.onCreate, so the client gets its context
        // here in the process that hosts this provider. The null config keeps any existing one.
        CableClient.init(getContext());
        return false;
    }

    @Nullable
    @Override
    public Cursor query(@NonNull Uri uri, @Nullable String[] projection, @Nullable String selection, @Nullable String[] selectionArgs, @Nullable String sortOrder) {
        // The uri and query arguments are ignored; each query returns a new cursor around the one
        // shared stub.
        return BridgeCursor.create(BridgeStub.getInstance());
    }

    @Nullable
    @Override
    public String getType(@NonNull Uri uri) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Nullable
    @Override
    public Uri insert(@NonNull Uri uri, @Nullable ContentValues values) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int delete(@NonNull Uri uri, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int update(@NonNull Uri uri, @Nullable ContentValues values, @Nullable String selection, @Nullable String[] selectionArgs) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Keep
    public static class P29 extends CableProvider {}

    @Keep
    public static class P28 extends CableProvider {}

    @Keep
    public static class P27 extends CableProvider {}

    @Keep
    public static class P26 extends CableProvider {}

    @Keep
    public static class P25 extends CableProvider {}

    @Keep
    public static class P24 extends CableProvider {}

    @Keep
    public static class P23 extends CableProvider {}

    @Keep
    public static class P22 extends CableProvider {}

    @Keep
    public static class P21 extends CableProvider {}

    @Keep
    public static class P20 extends CableProvider {}

    @Keep
    public static class P19 extends CableProvider {}

    @Keep
    public static class P18 extends CableProvider {}

    @Keep
    public static class P17 extends CableProvider {}

    @Keep
    public static class P16 extends CableProvider {}

    @Keep
    public static class P15 extends CableProvider {}

    @Keep
    public static class P14 extends CableProvider {}

    @Keep
    public static class P13 extends CableProvider {}

    @Keep
    public static class P12 extends CableProvider {}

    @Keep
    public static class P11 extends CableProvider {}

    @Keep
    public static class P10 extends CableProvider {}

    @Keep
    public static class P9 extends CableProvider {}

    @Keep
    public static class P8 extends CableProvider {}

    @Keep
    public static class P7 extends CableProvider {}

    @Keep
    public static class P6 extends CableProvider {}

    @Keep
    public static class P5 extends CableProvider {}

    @Keep
    public static class P4 extends CableProvider {}

    @Keep
    public static class P3 extends CableProvider {}

    @Keep
    public static class P2 extends CableProvider {}

    @Keep
    public static class P1 extends CableProvider {}

    /**
     * Last of the series: P0 through P29 make thirty identical provider classes.
     */
    @Keep
    public static class P0 extends CableProvider {}
}
