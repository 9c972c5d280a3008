package com.velreren.security.fingerprint.wrapper.sp;

import android.content.Context;

/**
 * Stand-in for the maker's device-fingerprint SDK (served by no registry): key-value store the host app supplies.
 */
public interface IFingerPrintSp {
    String get(Context context, String name, String defaultValue);

    void set(Context context, String fileName, String key, String value);

    void set(Context context, String name, String extendInfo);
}
