package com.iqiyi.mall.fanfan.util.SharePicGenerator;

/**
 * The answer to a runtime permission request made through RequestPermissionsHelpActivity.
 */
public class PermissionHelper {

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }
}
