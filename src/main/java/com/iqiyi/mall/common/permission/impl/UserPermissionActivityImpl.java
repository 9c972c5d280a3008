/*
 * Runs a single-permission request for an Activity. checkPermission stores the callback and either
 * answers true at once or asks the system. onRequestPermissionsResult later turns the first grant
 * result into a success, failure or never-ask-again callback. Only the latest callback and
 * permission are kept, so a new request replaces a pending one.
 */
package com.iqiyi.mall.common.permission.impl;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;

import com.iqiyi.mall.common.permission.UserPermission;
import com.iqiyi.mall.common.util.LogUtils;

public class UserPermissionActivityImpl extends UserPermission {
    private static final String TAG = "UserPermissionActivityImpl";
    private Activity mActivity;
    private String mPermissionLastRequested;
    private CallBack mCallback;

    public UserPermissionActivityImpl(Activity activity) {
        mActivity = activity;
    }

    /**
     * A null Activity makes checkPermission return without calling the callback at all.
     */
    private boolean checkNotNull() {
        if (mActivity == null) {
            LogUtils.i(TAG, "mActivity == null");
            return false;
        }
        return true;
    }


    @Override
    public void checkPermission(String permission, int requestCode, CallBack callBack) {
        //check if permission successfully got
        if (!checkNotNull()) {
            return;
        }
        mCallback = callBack;
        String[] permissionsRequested = new String[]{permission};

        if (UserPermission.hasSelfPermission(mActivity, permission)) {//检查权限是否已经获取过，没获取过才执行获取操作
            mCallback.onRequestPermissionsResult(permission, true);
        } else {
            mPermissionLastRequested = permission;
            ActivityCompat.requestPermissions(mActivity, permissionsRequested, requestCode);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //permissions requested result call back from fragment or activity
        if (mCallback != null && permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
            boolean hasPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // After a denial, a false rationale flag is read as never-ask-again. requestCode is
            // not compared, so any forwarded result goes to the latest callback.
            if (!hasPermission && !ActivityCompat.shouldShowRequestPermissionRationale(mActivity, mPermissionLastRequested)) {
                //在没获取到权限并且用户点击了不再提示，则让用户自己手动前往开启权限
                mCallback.onNeverAskAgainChecked(permissions[0]);
            } else {
                mCallback.onRequestPermissionsResult(permissions[0], hasPermission);
            }
        }
    }
}
