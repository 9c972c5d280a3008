/*
 * Decides whether a page may use a runtime permission and reports the outcome to an
 * ICheckPermissionView. It first checks the grant against the application context and answers at
 * once if it is held. Otherwise it hands the request to a UserPermission built for an Activity or
 * a Fragment, whose result must be forwarded back through onRequestPermissionsResult. Denial and
 * never-ask-again both end in onPermissionDeniedTip.
 */
package com.iqiyi.mall.common.permission;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.Fragment;

import com.iqiyi.mall.common.base.FFBaseApplication;
import com.iqiyi.mall.common.permission.impl.UserPermissionActivityImpl;
import com.iqiyi.mall.common.permission.impl.UserPermissionFragmentImpl;

/**
 * description: 页面权限检查处理
 */
public class CheckPermissionPresenter {


    protected Activity mActivity;
    protected Fragment fragment;
    protected ICheckPermissionView iCheckPermissionView;
    protected UserPermission mUserPermission;

    public CheckPermissionPresenter(Activity activity, ICheckPermissionView iCheckPermissionView) {
        mActivity = activity;
        this.iCheckPermissionView = iCheckPermissionView;
        // The Activity variant asks through ActivityCompat, so results arrive at the Activity's
        // onRequestPermissionsResult; fragment stays null here.
        mUserPermission = new UserPermissionActivityImpl(mActivity);
    }

    public CheckPermissionPresenter(Fragment fragment, ICheckPermissionView iCheckPermissionView) {
        this.fragment = fragment;
        this.iCheckPermissionView = iCheckPermissionView;
        // The Fragment variant asks through the fragment, so results arrive at the fragment's
        // onRequestPermissionsResult; mActivity stays null here.
        mUserPermission = new UserPermissionFragmentImpl(fragment);
    }

    public static boolean hasSelfPermission(Context context, String permission) {
        return UserPermission.hasSelfPermission(context, permission);
    }


    /**
     * deniedTip is captured by the callback and passed unchanged on both denial paths; per the
     * view contract a null tip shows no text.
     */
    public void checkPermission(String permission, int requestCode, String deniedTip) {
        if (UserPermission.hasSelfPermission(FFBaseApplication.getInstance(), permission)) {
            iCheckPermissionView.onPermissionGranted(permission);
        } else {
            mUserPermission.checkPermission(permission, requestCode, new UserPermission.CallBack() {
                @Override
                public void onNeverAskAgainChecked(String permission) {
                    //在没获取到权限并且用户点击了不再提示，则让用户自己手动前往开启权限
                    iCheckPermissionView.onPermissionDeniedTip(permission, deniedTip);
                }

                @Override
                public void onRequestPermissionsResult(String permission, boolean isSuccess) {
                    if (!isSuccess) {
                        iCheckPermissionView.onPermissionDeniedTip(permission, deniedTip);
                    } else {
                        iCheckPermissionView.onPermissionGranted(permission);
                    }
                }
            });
        }
    }



    /**
     * Every field is cleared, so the presenter is not used again after this call.
     */
    public void onDestroy() {
        mActivity = null;
        fragment = null;
        iCheckPermissionView = null;
        mUserPermission = null;
    }

    /**
     * 该方法需要关联到Activity的onRequestPermissionsResult方法
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Without this forwarding the view gets no answer for a request that reached the system
        // dialog.
        mUserPermission.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

}
