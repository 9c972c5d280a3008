package com.iqiyi.mall.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;

import com.iqiyi.mall.common.util.LogUtils;

/**
 * description: 检查权限
 */
public abstract class UserPermission {


    /**
     * Implementations keep only one callback, so a second request made before the first result
     * replaces the first callback.
     */
    public interface CallBack {
        /**
         * callback on permission obtained or permission declined
         *
         * @param permission should denote the permission which was requested
         * @param isSuccess  true on success ,false on fail
         */
        void onRequestPermissionsResult(String permission, boolean isSuccess);

        /**
         * callback on permission  declined forever
         *
         * @param permission should denote the permission which was requested
         */
        void onNeverAskAgainChecked(String permission);
    }

    public abstract void checkPermission(String permission, int requestCode, CallBack callBack);

    /**
     * 判断manifest中权限有无获取
     *
     * @param context    或许权限的context
     * @param permission 需要判断权限
     * @return 是否已获取权限
     */
    public static boolean hasSelfPermission(Context context, String permission) {
        // The check uses this process's pid and uid, so it reflects this app's grants whichever
        // Context is passed. Only PERMISSION_GRANTED counts as granted.
        boolean hasPermission = (context.checkPermission(permission, android.os.Process.myPid(), android.os.Process.myUid()) == PackageManager.PERMISSION_GRANTED);
        LogUtils.d("UserPermission", "hasSelfPermission " + permission + ", hasPermission =" + hasPermission);
        return hasPermission;
    }

    /**
     * 该方法需要关联到fragment的onRequestPermissionsResult方法
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    public abstract void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);


}
