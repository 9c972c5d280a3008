package com.iqiyi.mall.common.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * 运行时权限工具类
 * 执行的流程是这样的：
 * 1、检查权限是否已经有，如有则直接回调
 * 2、权限没有，申请权限
 * 3、收到申请结果，全部授权则回调授权；被拒绝且不再提示时回调打开功能引导，否则回调拒绝
 */
public class PermissionUtil {
    /**
     * Holds the callback from the latest requestPermissions call until its result is delivered.
     * Results go to it whatever the requestCode.
     */
    private RequestPermissionCallBack mPermissionCallBack;

    private PermissionUtil() {
    }

    /**
     * The single instance is created lazily by the holder class on the first call.
     */
    public static PermissionUtil getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 判断是否有权限
     *
     * @return 返回true是有权限 false 为没有权限
     */
    public boolean hasSelfPermission(Context context, String permission) {
        boolean has = context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED;
        LogUtils.d("PermissionUtil", "hasSelfPermission " + permission + ", hasPermission =" + has);
        return has;
    }

    /**
     * 请求回调
     */
    public void onRequestPermissionsResult(Activity context, int requestCode, String[] permissions
            , int[] grantResults) {
        boolean granted = grantResults.length > 0;
        // Stops at the first denied permission, so exactly one callback runs. No rationale after a
        // denial usually means the user chose not to be asked again, which leads to the open
        // guide. An empty grantResults array (an interrupted request) runs no callback.
        for (int i = 0; i < grantResults.length; i++) {
            if (grantResults[i] == PackageManager.PERMISSION_DENIED) {
                granted = false;
                boolean isShow = ActivityCompat.shouldShowRequestPermissionRationale(context, permissions[i]);
                if (!isShow) {
                    //引导用户打开功能
                    if (mPermissionCallBack != null) {
                        mPermissionCallBack.permissionOpenGuide(requestCode);
                    }

                } else {
                    //单纯的拒绝
                    if (mPermissionCallBack != null) {
                        mPermissionCallBack.permissionDenied();
                    }
                }
                break;
            }
        }
        if (granted) {
            if (mPermissionCallBack != null) {
                mPermissionCallBack.permissionGranted();
            }
        }
        mPermissionCallBack = null;

    }

    /**
     * 申请权限的方法
     */
    public void requestPermissions(Context context, String[] permissions, int requestCode
            , RequestPermissionCallBack permissionCallBack) {
        mPermissionCallBack = permissionCallBack;
        boolean granted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_DENIED) {
                granted = false;
                // context must be an Activity here. The whole array is requested, including
                // permissions already granted.
                ActivityCompat.requestPermissions((Activity) context, permissions, requestCode);
                break;
            }
        }
        // An empty permissions array also ends here and grants at once.
        if (granted) {
            mPermissionCallBack = null;
            permissionCallBack.permissionGranted();
        }
    }

    public interface RequestPermissionCallBack {
        //用户允许申请的权限
        void permissionGranted();

        //引导用户打开
        void permissionOpenGuide(int requestCode);

        void permissionDenied();
    }

    private final static class InstanceHolder {
        private final static PermissionUtil INSTANCE = new PermissionUtil();
    }

}
