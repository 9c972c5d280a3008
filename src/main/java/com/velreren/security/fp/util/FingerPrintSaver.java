/*
 * Stores a fingerprint string through SharedPrefs, passing a fixed key and a fixed store name so
 * that every save lands in the same slot.
 */
package com.velreren.security.fp.util;

import android.content.Context;

import org.velreren.basecore.util.SharedPrefs;

public class FingerPrintSaver {

    private static final String BI_FINGER_PRINT_KEY = "BI_FINGER_PRINT";
    private static final String BI4_SDK = "bi4sdk";

    public static void saveFingerPrint(Context context, String fingerPrint) {
        SharedPrefs.putString(context, BI_FINGER_PRINT_KEY, fingerPrint, BI4_SDK);
    }
}
