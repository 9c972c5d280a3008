/*
 * Follows the same flow as the Activity variant, but through a Fragment. The grant is checked
 * against the fragment's host Activity and the request goes through Fragment.requestPermissions.
 * The result must be forwarded from the fragment's onRequestPermissionsResult to become a
 * callback. The callback and last permission are single fields, so each request overwrites the
 * previous one.
 */
package com.iqiyi.mall.common.permission.impl;

import android.content.pm.PackageManager;

import androidx.fragment.app.Fragment;

import com.iqiyi.mall.common.permission.UserPermission;
import com.iqiyi.mall.common.util.LogUtils;

public class UserPermissionFragmentImpl extends UserPermission {
    private static final String TAG = "UserPermissionFragmentImpl";
    private Fragment fragment;
    private String mPermissionLastRequested;

    private CallBack mCallback;


    public UserPermissionFragmentImpl(Fragment fragment) {
        this.fragment = fragment;
    }

    private boolean checkNotNull() {
        if (fragment == null) {
            LogUtils.i(TAG, "fragment == null");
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
        // hasSelfPermission calls checkPermission on the context it is given, so the fragment must
        // be attached to an Activity when a request starts.
        if (UserPermission.hasSelfPermission(fragment.getActivity(), permission)) {//检查权限是否已经获取过，没获取过才执行获取操作
            mCallback.onRequestPermissionsResult(permission, true);
        } else {
            mPermissionLastRequested = permission;
            fragment.requestPermissions(permissionsRequested, requestCode);
        }

    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        //permissions requested result call back from fragment or activity
        if (mCallback != null && permissions != null && permissions.length > 0 && grantResults != null && grantResults.length > 0) {
            boolean hasPermission = grantResults[0] == PackageManager.PERMISSION_GRANTED;
            // Only grantResults[0] is read. A denial with no rationale to show is reported as
            // never-ask-again instead of a plain failure.
            if (!hasPermission && !fragment.shouldShowRequestPermissionRationale(mPermissionLastRequested)) {
                //在没获取到权限并且用户点击了不再提示，则让用户自己手动前往开启权限
                mCallback.onNeverAskAgainChecked(permissions[0]);
            } else {
                mCallback.onRequestPermissionsResult(permissions[0], hasPermission);
            }
        }
    }
}
