package com.iqiyi.passportsdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Runtime permission checks.
 */
public class PermissionUtil {

    public static boolean hasSelfPermission(Context context, String permission) {
        return context != null && context.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    /** The permission requests of the login screens, by their request code. */
    public enum PermissionReq {
        REQUEST_CODE_ALL(1001);

        private final int code;

        PermissionReq(int code) {
            this.code = code;
        }

        public int code() {
            return code;
        }
    }
}
