/*
 * Checks one runtime permission at a time and reports the outcome to a CheckPermissionView. A
 * constructor picks the UserPermission implementation for the host, an Activity or a Fragment.
 * checkPermission answers at once when the permission is already held; otherwise it starts a
 * request whose callback is turned into view calls. The host must forward its
 * onRequestPermissionsResult into this presenter for that request to finish. onDestroy drops every
 * reference, so no other method may be called after it.
 */
package com.iqiyi.mall.fanfan.presenter;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.iqiyi.mall.common.permission.UserPermission;
import com.iqiyi.mall.common.permission.impl.UserPermissionActivityImpl;
import com.iqiyi.mall.common.permission.impl.UserPermissionFragmentImpl;
import com.iqiyi.mall.fanfan.FFApplication;
import com.iqiyi.mall.fanfan.ui.view.CheckPermissionView;

/**
 * 权限检测
 */
public class CheckPermissionPresenter {
    protected Activity mActivity;
    protected Fragment fragment;
    protected CheckPermissionView iCheckPermissionView;
    protected UserPermission mUserPermission;

    public CheckPermissionPresenter(Activity activity, CheckPermissionView checkPermissionView) {
        mActivity = activity;
        iCheckPermissionView = checkPermissionView;
        mUserPermission = new UserPermissionActivityImpl(mActivity);
    }

    public CheckPermissionPresenter(Fragment fragment, CheckPermissionView checkPermissionView) {
        this.fragment = fragment;
        iCheckPermissionView = checkPermissionView;
        mUserPermission = new UserPermissionFragmentImpl(fragment);
    }

    /**
     * tipStr is not used on the granted path; it goes to onPermissionDenied both for a plain
     * refusal and when the user chose never to be asked again, so the view sees those two cases
     * the same way.
     */
    public void checkPermission(String permission, int requestCode, final String tipStr) {
        // The check uses the application instance instead of the host, so the fast path is the
        // same for both constructors.
        if (UserPermission.hasSelfPermission(FFApplication.getInstance(), permission)) {
            iCheckPermissionView.onPermissionGranted(permission);
        } else {
            mUserPermission.checkPermission(permission, requestCode, new UserPermission.CallBack() {
                @Override
                public void onRequestPermissionsResult(String permission, boolean granted) {
                    if (!granted) {
                        iCheckPermissionView.onPermissionDenied(permission, tipStr);

                    } else {
                        iCheckPermissionView.onPermissionGranted(permission);
                    }
                }

                @Override
                public void onNeverAskAgainChecked(String permission) {
                    iCheckPermissionView.onPermissionDenied(permission, tipStr);
                }
            });
        }
    }


    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        mUserPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public static boolean hasSelfPermission(Context context, String permission) {
        return UserPermission.hasSelfPermission(context, permission);
    }

    public void onDestroy() {
        mActivity = null;
        fragment = null;
        iCheckPermissionView = null;
        mUserPermission = null;
    }
}
