/*
 * Requests Android runtime permissions from an activity whose window is one pixel, and reports the
 * outcome to a PermissionHelper.PermissionCallback. start() passes the permission names in the
 * "permissions" extra and parks the callback in a static slot, which onCreate moves into the
 * instance. Only permissions not yet granted are requested, under a random code. The result, or an
 * immediate grant when none is missing, is reported and the activity then finishes.
 */
package com.iqiyi.mall.fanfan.util.SharePicGenerator;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class RequestPermissionsHelpActivity extends AppCompatActivity {
    /**
     * Static so that the callback given to start() reaches the instance created later; it is
     * cleared once taken, so a later launch cannot reuse it.
     */
    private static PermissionHelper.PermissionCallback pendingCallback;
    private PermissionHelper.PermissionCallback callback;
    private int requestCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = this.getWindow();
        // Pins the 1x1 window to the corner so the activity stays effectively invisible.
        window.setGravity(Gravity.TOP | Gravity.LEFT);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;
        window.setAttributes(params);
        this.handleIntentPermissions();
    }

    private void handleIntentPermissions() {
        this.callback = pendingCallback;
        pendingCallback = null;
        String[] permissions = this.getIntent().getStringArrayExtra("permissions");
        if (permissions != null && permissions.length > 0) {
            this.requestMissingPermissions(permissions);
        } else {
            // A missing or empty "permissions" extra throws a NullPointerException out of
            // onCreate.
            throw new NullPointerException("申请的权限列表不能为空！");
        }
    }

    @TargetApi(23)
    private void requestMissingPermissions(String[] permissions) {
        // nextInt(1000) gives 0 to 999, so the code never equals the -1 that onPermissionResult
        // rejects.
        this.requestCode = (new Random()).nextInt(1000);
        List<String> missingPermissions = this.findUngrantedPermissions(permissions);
        // When every permission is already granted, no system dialog appears: onGranted fires at
        // once and the activity closes.
        if (missingPermissions.size() > 0) {
            this.requestPermissions(missingPermissions.toArray(new String[missingPermissions.size()]), this.requestCode);
        } else {
            if (this.callback != null) {
                this.callback.onGranted();
            }

            if (!this.isFinishing()) {
                this.finish();
            }
        }

    }

    public void onPermissionResult(int requestCode, int[] grantResults) {
        // Results for any other code are dropped and the activity stays open; for example, code 42
        // while requestCode is 517.
        if (requestCode != -1 && requestCode == this.requestCode) {
            if (allGranted(grantResults)) {
                if (this.callback != null) {
                    this.callback.onGranted();
                }

                this.finish();
            } else {
                if (this.callback != null) {
                    this.callback.onDenied();
                }

                this.finish();
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        this.onPermissionResult(requestCode, grantResults);
    }

    private List<String> findUngrantedPermissions(String[] permissions) {
        List<String> missingPermissions = new ArrayList<>();

        for (String permission : permissions) {
            // -1 is PackageManager.PERMISSION_DENIED, so the list keeps the ungranted names in
            // their input order.
            if (ContextCompat.checkSelfPermission(this, permission) == -1) {
                missingPermissions.add(permission);
            }
        }

        return missingPermissions;
    }

    private static boolean allGranted(int[] grantResults) {
        for (int grantResult : grantResults) {
            // 0 is PackageManager.PERMISSION_GRANTED; an empty array therefore counts as all
            // granted.
            if (grantResult != 0) {
                return false;
            }
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.callback = null;
    }

    public static void start(Context context, String[] permissions, PermissionHelper.PermissionCallback permissionCallback) {
        Intent starter = new Intent(context, RequestPermissionsHelpActivity.class);
        starter.putExtra("permissions", permissions);
        // Required when the context is not an Activity.
        starter.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(starter);
        // Set after startActivity; the activity reads it only in onCreate, which runs later.
        pendingCallback = permissionCallback;
    }
}
