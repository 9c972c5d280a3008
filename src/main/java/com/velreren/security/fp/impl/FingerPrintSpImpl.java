/*
 * Maps the SDK's preference-store interface onto SharedPrefs string reads and writes.
 */
package com.velreren.security.fp.impl;

import android.content.Context;

import com.velreren.security.fingerprint.wrapper.sp.IFingerPrintSp;

import org.velreren.basecore.util.SharedPrefs;

/**
 * <p>@Description :sp实现实例
 */
public class FingerPrintSpImpl implements IFingerPrintSp {
    @Override
    public String get(Context context, String name, String defaultValue) {
        return SharedPrefs.getString(context, name, defaultValue);
    }

    @Override
    public void set(Context context, String fileName, String key, String value) {
        // SharedPrefs takes the file name as its last argument, so the arguments are reordered
        // here.
        SharedPrefs.putString(context, key, value, fileName);
    }

    @Override
    public void set(Context context, String name, String extendInfo) {
        // The three-argument form writes through putString2, which takes no file name.
        SharedPrefs.putString2(context, name, extendInfo);
    }
}
