/*
 * Every method works on the one cookie file at FileUtils.getAuthDirectory. Reads and deletes first
 * check that the file exists, so an absent file yields "" or no action. Protected members are
 * reachable from this package, where Passport calls them.
 */
package com.iqiyi.passportsdk.api;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.passportsdk.utils.FileUtils;
import com.lordaza.Utils;

/**
 * Static helpers that store the auth cookie in a file under FileUtils.getAuthDirectory through
 * com.lordaza.Utils.
 */
public class WhiteBoxUtils {

    protected static void setAuthCookie(Context context, String authCookie) {
        // A null context or an empty cookie writes nothing and leaves any stored file as it was.
        if (context != null && !TextUtils.isEmpty(authCookie))
            Utils.saveData(context, FileUtils.getAuthDirectory() , authCookie);
    }

    protected static String getAuthCookie(Context context) {
        return hasAuthCookie() ? Utils.fetchData(context, FileUtils.getAuthDirectory()) : "";
    }

    protected static void deleteAuthCookie() {
        if (hasAuthCookie()) {
            FileUtils.deleteFile(FileUtils.getAuthDirectory());
        }
    }

    protected static boolean hasAuthCookie() {
        return FileUtils.hasFile(FileUtils.getAuthDirectory());
    }

    protected static String encryptCookie(Context context, String cookie) {
        return Utils.encryptData(context, cookie);
    }

}
