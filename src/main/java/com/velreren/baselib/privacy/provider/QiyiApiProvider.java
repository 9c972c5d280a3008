package com.velreren.baselib.privacy.provider;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.text.TextUtils;

import com.velreren.baselib.privacy.PrivacyApi2;

import java.net.SocketException;
import java.util.concurrent.Semaphore;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;

/**
 * 通过 ContentProvider 提供隐私相关设备信息的查询。
 */
public class QiyiApiProvider extends ContentProvider {
    private static final String TAG = "PrivacyApi_" + QiyiApiProvider.class.getSimpleName();
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    /**
     * Caps concurrent getStringValue calls at 10; an eleventh caller blocks in acquire until a
     * permit is released.
     */
    private static final Semaphore semaphore = new Semaphore(10);
    private static volatile boolean initialized = false;

    /**
     * Synchronized, and guarded by the flag, so the pattern is added once even when onCreate and
     * getStringValue race.
     */
    private static synchronized void initUriMatcher(Context context) {
        if (initialized)
            return;

        String authorities = "com.velreren.video";//Provider的authorities
        // The authority comes from the package name whenever a context is given; the fixed name is
        // used only for a null context.
        if (context != null)
            authorities = context.getPackageName();

        // The suffix must match the one buildUri appends, or match would return NO_MATCH for every
        // URI built there.
        authorities += ".qyapi";
        // The star matches exactly one segment, so string/getPhDevId matches but string/a/b or a
        // bare string does not.
        uriMatcher.addURI(authorities, "string/*", 1);

        initialized = true;
    }

    /**
     * 通过本 Provider 读取指定 key 对应的字符串值
     */
    public static <T> T getStringValue(Context context, String key) {
        // A null context returns null before touching the matcher or the semaphore.
        if (context == null)
            return null;

        // Fills the matcher even if the provider's onCreate has not run yet, so the match below
        // can succeed.
        initUriMatcher(context);
        Uri uri = QiyiApiProvider.buildUri(context, key);
        ContentResolver pContentResolver;
        Cursor cursor = null;
        String columnName;
        String ret = null;
        // Tracks whether acquire completed, because acquire can throw InterruptedException and a
        // permit must be released only if taken.
        boolean acquired = false;
        try {
            semaphore.acquire();
            acquired = true;
            pContentResolver = context.getContentResolver();
            if (uriMatcher.match(uri) == 1) {
                cursor = queryCursor(pContentResolver, uri);
                // Covers both a null cursor from a failed query and an empty cursor.
                if (moveToFirstSafely(cursor)) {
                    // Same last segment that buildCursor uses as its single column name, so the
                    // lookup finds that column.
                    columnName = uri.getLastPathSegment();
                    DebugLog.logDebug(TAG, "columnName=", columnName);
                    if (!TextUtils.isEmpty(columnName)) {
                        int cIndex = cursor.getColumnIndex(columnName);
                        ret = cursor.getString(cIndex);

                        DebugLog.logDebug(TAG, "obtain ret=", ret);
                    }
                }
            }
        } catch (Exception e) {
            if (e instanceof InterruptedException) {
                // Restores the interrupt flag cleared by acquire's exception, so callers further
                // up can still see the interruption.
                Thread.currentThread().interrupt();
            }
            ExceptionUtils.logException(e);
            DebugLog.logError(TAG, "obtain error:", key);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (acquired) {
                semaphore.release();
            }
        }
        if (ret == null) {
            DebugLog.logDebug(TAG, "ret is null");
        }

        // The value is always a String or null; the cast to T is unchecked, so callers should
        // receive it as String.
        return (T) ret;
    }

    public static Uri buildUri(Context context, String key) {
        return Uri.parse("content://" + context.getPackageName() + ".qyapi/" + key);
    }

    /**
     * Every RuntimeException, including the null-pointer and security cases, is logged and turned
     * into a null cursor.
     */
    private static Cursor queryCursor(ContentResolver pContentResolver, Uri uri) {
        Cursor cursor = null;
        try {
            cursor = pContentResolver.query(uri, null, null, null, null);
        } catch (NullPointerException e) {
            ExceptionUtils.logException(e);
        } catch (SecurityException e) {
            ExceptionUtils.logException(e);
        } catch (RuntimeException e) {
            ExceptionUtils.logException(e);
        }
        return cursor;
    }

    /**
     * Returns false for a null cursor, an empty cursor, or a runtime error while moving.
     */
    private static boolean moveToFirstSafely(Cursor cursor) {
        if (cursor == null)
            return false;
        try {
            return cursor.moveToFirst();
        } catch (RuntimeException e) {
            return false;
        }
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // Fills the matcher in the provider's process before any query arrives; returning true
        // marks the provider as loaded.
        initUriMatcher(context);
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        if (DebugLog.isDebug())
            throw new UnsupportedOperationException("QiyiApiProvider not support insert operation");
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        if (DebugLog.isDebug())
            throw new UnsupportedOperationException(
                    "QiyiApiProvider: not supported uri " + uri
                            + " for update operation");
        return 0;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        if (DebugLog.isDebug())
            throw new UnsupportedOperationException("QiyiApiProvider not support delete operation");
        return 0;
    }

    /**
     * Projection, selection and sort order are ignored; only matcher code 1 yields a cursor, and
     * anything else returns null.
     */
    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        Cursor cursor = null;
        switch (uriMatcher.match(uri)) {
            case 1:
                DebugLog.logDebug(TAG, "query get string info, uri=", uri);
                cursor = buildCursor(getContext(), uri);
                break;

        }
        return cursor;
    }

    /**
     * 按路径读取对应的信息并放入单列单行的游标中，未知路径返回 null
     */
    private Cursor buildCursor(Context context, Uri uri) {
        String path = uri.getPath();

        int cursorCount = 0;
        // Uri.getPath starts with a slash, so it is stripped to compare against names such as
        // string/getPhDevId.
        if (path.length() > 0 && path.charAt(0) == '/') {
            path = path.substring(1);
        }
        DebugLog.logDebug(TAG, "uri=", uri, ", path=", path);
        String columnName = uri.getLastPathSegment();
        // The one column is named after the last segment, for example getPhMac, which is the name
        // getStringValue looks up.
        String[] columnNames = new String[]{columnName};

        MatrixCursor matrixCursor = new MatrixCursor(columnNames);
        // The row is created before the path is known; for unknown paths the whole cursor is
        // dropped below.
        MatrixCursor.RowBuilder rowBuilder = matrixCursor.newRow();
        if ("string/getPhDevId".equals(path)) {
            rowBuilder.add(PrivacyApi2.getDeviceId(context));
        } else if ("string/getDeviceIdIndex".equals(path)) {
            String indexStr = uri.getQueryParameter("index");
            int index = 0;
            try {
                // A missing or non-numeric index makes parseInt throw; the error is logged and
                // slot 0 is used, while index=1 reads slot 1.
                index = Integer.parseInt(indexStr);
            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }

            rowBuilder.add(PrivacyApi2.getDeviceIdForSlot(context, index));
        } else if ("string/getPhDevSoftwareVersion".equals(path)) {
            rowBuilder.add(PrivacyApi2.getSoftwareVersion(context));
        } else if ("string/getPhIme".equals(path)) {
            rowBuilder.add(PrivacyApi2.getImei(context));
        } else if ("string/getPhImeIndex".equals(path)) {
            String indexStr = uri.getQueryParameter("index");
            int index = 0;
            try {
                index = Integer.parseInt(indexStr);
            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }

            rowBuilder.add(PrivacyApi2.getImeiForSlot(context, index));
        } else if ("string/getPhLineNum".equals(path)) {
            rowBuilder.add(PrivacyApi2.getLine1Number(context));
        } else if ("string/getPhMei".equals(path)) {
            rowBuilder.add(PrivacyApi2.getMeid(context));
        } else if ("string/getPhMeiIndex".equals(path)) {
            String indexStr = uri.getQueryParameter("index");
            int index = 0;
            try {
                index = Integer.parseInt(indexStr);
            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }

            rowBuilder.add(PrivacyApi2.getMeidForSlot(context, index));
        } else if ("string/getPhSimSerialNum".equals(path)) {
            rowBuilder.add(PrivacyApi2.getSimSerialNumber(context));
        } else if ("string/getPhSubId".equals(path)) {
            rowBuilder.add(PrivacyApi2.getSubscriberId(context));
        } else if ("string/getPhSubIdIndex".equals(path)) {
            String indexStr = uri.getQueryParameter("index");
            int index = 0;
            try {
                index = Integer.parseInt(indexStr);
            } catch (Exception e) {
                ExceptionUtils.logException(e);
            }

            rowBuilder.add(PrivacyApi2.getSubscriberIdForSlot(context, index));
        } else if ("string/getPhVoiceMailNum".equals(path)) {
            rowBuilder.add(PrivacyApi2.getVoiceMailNumber(context));
        } else if ("string/getPhWifiMac".equals(path)) {
            rowBuilder.add(PrivacyApi2.getWifiMacAddress(context));
        } else if ("string/getPhAndId".equals(path)) {
            rowBuilder.add(PrivacyApi2.getAndroidId(context));
        } else if ("string/getPhMac".equals(path)) {
            // A SocketException from the interface lookup leaves the empty-string default in the
            // row.
            String interfaceName = uri.getQueryParameter("interfaceName");
            String macAddress = "";
            try {
                macAddress = PrivacyApi2.getMacAddressByInterface(interfaceName);
            } catch (SocketException e) {
                ExceptionUtils.logException(e);
            }
            rowBuilder.add(macAddress);
        } else if ("string/getPhNetType".equals(path)) {
            // The numeric network type is turned into a String so that the column can be read with
            // getString.
            rowBuilder.add(PrivacyApi2.getNetworkType(context) + "");
        } else {
            // Marks an unknown path so that null is returned instead of a row with no value.
            cursorCount = -1;

        }
        Cursor cursor = null;
        if (cursorCount != -1) {
            cursor = matrixCursor;
        }
        return cursor;
    }
}
