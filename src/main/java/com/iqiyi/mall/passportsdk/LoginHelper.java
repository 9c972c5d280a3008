package com.iqiyi.mall.passportsdk;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.iqiyi.passportsdk.api.Passport;
import com.iqiyi.passportsdk.bridge.AppConfig2;
import com.iqiyi.passportsdk.config.PassportConfig;
import com.iqiyi.passportsdk.utils.PermissionUtil;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportConfigHolder;

/**
 * The fan app's login screen set-up: the runtime permission its device id needs, and the
 * api.Passport layer that the screen's account check, SMS code and SMS login go through,
 * configured for this app (its agent type and product id) and this device.
 */
public class LoginHelper {

    /** Told whether the permissions were granted. */
    public interface LoginHelperCallback {
        void onResult(boolean result);
    }

    private static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE};

    private LoginHelper() {
    }

    /** Granted already: the callback is told at once; else the activity asks the user. */
    public static void checkPermissions(Activity activity, LoginHelperCallback callback) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M || PermissionUtil.hasSelfPermission(activity, PERMISSIONS[0])) {
            callback.onResult(true);
            return;
        }
        activity.requestPermissions(PERMISSIONS, PermissionUtil.PermissionReq.REQUEST_CODE_ALL.code());
    }

    /** The user's answer to checkPermissions' request. */
    public static void handlePermissionResult(Activity activity, int[] grantResults, LoginHelperCallback callback) {
        boolean granted = grantResults != null && grantResults.length > 0;
        if (grantResults != null) {
            for (int result : grantResults) {
                granted &= result == PackageManager.PERMISSION_GRANTED;
            }
        }
        callback.onResult(granted);
    }

    /** Sets the api.Passport layer up for this app and device (its stored session is restored). */
    public static void login(Context context, String deviceId) {
        AppConfig2 app = AppContext.getAppConfig();
        PassportConfig config = new PassportConfig.Builder(context,
                app == null ? "" : app.getAgentId(), app == null ? "" : app.getProductId())
                .setDeviceId(deviceId)
                .setWxAppId(PassportConfigHolder.getInstance().getConfig().weixinAppId)
                .build();
        Passport.INSTANCE.init(config);
    }
}
