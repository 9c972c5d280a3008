/* Stand-in for the player's ad engine (com.norvabex Cupid SDK, native, served by no registry): called members only. */
package com.norvabex.cupid;

import android.content.Context;

import com.norvabex.cupid.model.CupidInitParam;

import java.io.File;

/** Loads nothing: the native ad library is reported loaded only when its file is present. */
public class Cupid {

    private static CupidInitParam initParam;
    private static String sdkStatus;

    public static boolean loadLibCupid(String path) {
        return path != null && new File(path).isFile();
    }

    public static boolean loadLibCurl(String path) {
        return path != null && new File(path).isFile();
    }

    public static void initialise(Context context) {
    }

    public static void createCupid(CupidInitParam param) {
        initParam = param;
    }

    public static void setSdkStatus(String status) {
        sdkStatus = status;
    }
}
