/*
 * Requests the runtime permissions passed in the "permissions" string array extra, then starts Mi
 * push and finishes without setting a content view. On API 23 and above, if any listed permission
 * is not yet granted, it requests the whole array with request code 1 and waits for
 * onRequestPermissionsResult. Otherwise it starts Mi push straight away.
 */
package com.iqiyi.mipush;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.iqiyi.commom.util.PushUtils;
import com.iqiyi.mipush.manager.MiPushServiceManager;
import com.iqiyi.pushservice.PushType;

import java.util.List;

public class PermissionActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] permissions = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // The extra must be present on API 23 and above, because the loop reads
            // permissions.length without a null check.
            permissions = getIntent().getStringArrayExtra("permissions");

            for (int i = 0; i < permissions.length; ++i) {
                int v = this.checkSelfPermission(permissions[i]);
                if (v != PackageManager.PERMISSION_GRANTED) {
                    // Requests every listed permission, including those already granted, and
                    // returns without finishing so the result callback can finish the activity.
                    this.requestPermissions(permissions, 1);
                    return;
                }
            }
        }

        startMiPush();
        finish();
    }

    /** Starts Mi push when it is one of the app's push types. */
    private void startMiPush() {
        List<PushType> pushTypes = PushUtils.getPushTypes(this);
        if (pushTypes == null) {
            return;
        }
        for (PushType pushType : pushTypes) {
            if (pushType.value() == PushType.MI_PUSH.value()) {
                MiPushServiceManager.startWork(this);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        // Results with any other request code are ignored, and the activity is not finished.
        if (requestCode == 1) {
            if (grantResults == null) {
                finish();
                return;
            }
            boolean result = false;
            // A single granted permission is enough: results {GRANTED, DENIED} still start Mi
            // push, while an empty array leaves result false.
            for (int i = 0; i < grantResults.length; ++i) {
                if (grantResults[i] == PackageManager.PERMISSION_GRANTED) {
                    result = true;
                }
            }
            if (result) {
                Log.w("PermissionActivity", "Permissions granted:" + result);
                startMiPush();
            }
            finish();
        }
    }
}
