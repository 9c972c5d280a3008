package com.vector.update_app.f;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.fragment.app.Fragment;

import com.vector.update_app.UpdateAppBean;

import java.io.File;

/**
 * Stand-in for the update_app library's utilities (library not served by any registry), under the
 * names the code calls: g(ctx) version name, c(bean) the apk file, a(bean) whether it is downloaded,
 * a(fragment, file) opens the installer.
 */
public class a_2 {
    public static String g(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    public static File c(UpdateAppBean bean) {
        String url = bean.getApkFileUrl() == null ? "" : bean.getApkFileUrl();
        String name = url.substring(url.lastIndexOf('/') + 1);
        return new File(bean.getTargetPath(), name.isEmpty() ? "update.apk" : name);
    }

    public static boolean a(UpdateAppBean bean) {
        return bean.getTargetPath() != null && c(bean).isFile() && c(bean).length() > 0;
    }

    public static void a(Fragment fragment, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW)
                .setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive")
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivityForResult(intent, 99);
    }
}
