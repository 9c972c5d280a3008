/*
 * Requests runtime permissions and reports the result through an OnPermissionListener. On API 22
 * and below the listener hears "granted" at once, since those versions grant permissions at
 * install time. On newer versions a helper activity makes the request, and its granted or denied
 * callback is forwarded to the matching listener method.
 */
package com.iqiyi.mall.common.util.SharePicGenerator;

import com.iqiyi.mall.fanfan.util.SharePicGenerator.PermissionHelper;
import com.iqiyi.mall.fanfan.util.SharePicGenerator.RequestPermissionsHelpActivity;

import android.content.Context;
import android.os.Build;

/**
 * desc: app权限申请辅助类
 */
public class AppPermissionUtil {

    public static void requestPermissions(Context context, String[] permissions,
                                          final OnPermissionListener listener) {
        // Both arguments are required; a null one throws before any request is made.
        if (context == null || listener == null) {
            throw new NullPointerException("context参数为空，或者listener参数为空");
        }
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.LOLLIPOP_MR1) {
            listener.onPermissionGranted();
        } else {
            RequestPermissionsHelpActivity.start(context, permissions, new PermissionHelper.PermissionCallback() {
                @Override
                public void onGranted() {
                    listener.onPermissionGranted();
                }

                @Override
                public void onDenied() {
                    listener.onPermissionDenied();
                }
            });
        }
    }

    public interface OnPermissionListener {

        void onPermissionGranted();

        void onPermissionDenied();
    }
}
