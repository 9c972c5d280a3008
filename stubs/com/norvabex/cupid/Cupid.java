package com.norvabex.cupid;

import android.content.Context;

import com.norvabex.cupid.model.CupidInitParam;

/**
 * Stand-in for the player's ad SDK core (native, served by no registry; an ad service): it loads
 * the native library it is given and refuses when that fails; with no library nothing else runs.
 */
public class Cupid {

    private static boolean sLoaded;
    private static CupidInitParam sParam;
    private static String sSdkStatus;

    public static boolean loadLibCupid(String path) {
        try {
            System.load(path);
            sLoaded = true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            sLoaded = false;
        }
        return sLoaded;
    }

    public static boolean loadLibCurl(String path) {
        try {
            System.load(path);
            return true;
        } catch (UnsatisfiedLinkError | SecurityException e) {
            return false;
        }
    }

    public static void initialise(Context context) {
    }

    public static void createCupid(CupidInitParam param) {
        if (sLoaded) {
            sParam = param;
        }
    }

    public static void setSdkStatus(String status) {
        sSdkStatus = status;
    }
}
