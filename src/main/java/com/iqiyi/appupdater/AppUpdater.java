/*
 * Runs a version check against the update server and, when a reply comes back, shows an
 * UpdateDialog for it. checkUpdate stores the caller's UpdateListener on the one process-wide
 * instance and then calls requestUpdateInfo. requestUpdateInfo builds a sorted parameter map,
 * signs it with SignUtil and passes it to the update library's builder along with an anonymous
 * callback. That callback turns the JSON reply into an UpdateAppBean. Its a(UpdateAppBean, b_2)
 * override shows the dialog and then reports onCheckFinished, and its a(String) override reports
 * onCheckFailed.
 */
package com.iqiyi.appupdater;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;

import com.iqiyi.appupdater.http.OkGoUpdateHttpUtil;
import com.iqiyi.appupdater.util.SignUtil;
import com.vector.update_app.UpdateAppBean;
import com.vector.update_app.b_2;
import com.vector.update_app.c_2;
import com.vector.update_app.service.DownloadService;

import java.io.File;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdater {

    /**
     * Every callback runs only if the listener stored by the latest checkUpdate is non-null when
     * the callback fires.
     */
    public interface UpdateListener {
        void onCheckFinished();
        void onCheckFailed();
        void onUpdateConfirmed();
    }

    /**
     * Created eagerly, and the private constructor keeps it the only instance, so all callers
     * share the listener field.
     */
    private static AppUpdater sInstance = new AppUpdater();
    private UpdateListener listener;

    public static AppUpdater getInstance() {
        return sInstance;
    }

    private AppUpdater() {
    }

    /**
     * 检查新版本，有结果时显示更新对话框
     */
    public void checkUpdate(final Activity activity,
                            String authcookie, String deviceId,
                            UpdateListener updateListener) {
        if (activity == null) {
            return;
        }
        // Replaced on every call, null included, so a check still in flight reports to the newest
        // listener or to nobody.
        listener = updateListener;
        requestUpdateInfo(activity, authcookie, deviceId);

    }

    private void requestUpdateInfo(final Activity activity, String authcookie, String deviceId) {
        final String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        // A TreeMap iterates its keys in ascending order: app_key, authcookie, device_id,
        // platform, time, version.
        TreeMap<String, String> params = new TreeMap<>();
        params.put("platform", "android");
        params.put("app_key", "YOUR_APP_KEY");
        params.put("version", com.vector.update_app.f.a_2.g(activity));
        // A null authcookie or deviceId is sent as an empty string.
        params.put("authcookie", authcookie == null ? "" : authcookie);
        // Seconds, truncated by integer division; for example 12345678 ms becomes "12345".
        params.put("time", Long.toString(System.currentTimeMillis() / 1000));
        params.put("device_id", deviceId == null ? "" : deviceId);
        String sign = SignUtil.sign(params);
        // Added only after signing, so the signature is not part of its own input.
        params.put("sign", sign);

        b_2.c_2 builder = new b_2.c_2();
        builder.a(activity);
        builder.a(new OkGoUpdateHttpUtil());
        builder.c("https://updates.example/apis/fanfan/app/version/notice.action");
        builder.a("YOUR_APP_KEY");
        builder.a(true);
        builder.a(params);
        builder.b(path);
        builder.a().a(new c_2() {
            @Override
            public void a(UpdateAppBean updateApp, b_2 updateAppManager) {
                //自定义对话框
                showUpdateDialog(activity, updateApp, updateAppManager);
                if (listener != null) {
                    listener.onCheckFinished();
                }
            }

            @Override
            protected UpdateAppBean b(String json) {
                // Returned with no fields set when the reply can't be parsed or has no "data"
                // object; getJSONObject throws in that case and the exception is only printed.
                UpdateAppBean updateAppBean = new UpdateAppBean();
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    jsonObject = jsonObject.getJSONObject("data");
                    if (jsonObject != null) {
                        // Only the string "1" counts as set: update "1" gives "Yes" and anything
                        // else, including a missing key, gives "No"; constraint "1" likewise gives
                        // true.
                        String newVersion = (!jsonObject.optString("update").isEmpty() && jsonObject.optString("update").equals("1")) ? "Yes" : "No";
                        boolean constraint = (!jsonObject.optString("constraint").isEmpty() && jsonObject.optString("constraint").equals("1")) ? true : false;
                        // optString yields "" for each missing field, so no setter receives null.
                        updateAppBean.setUpdate(newVersion)
                                .setNewVersion(jsonObject.optString("new_version"))
                                .setApkFileUrl(jsonObject.optString("apk_file_url"))
                                .setUpdateLog(jsonObject.optString("update_log"))
                                .setTargetSize(jsonObject.optString("target_size"))
                                .setConstraint(constraint)
                                .setNewMd5(jsonObject.optString("new_md5"));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                return updateAppBean;
            }

            @Override
            public void a(String msg) {
                if (listener != null) {
                    listener.onCheckFailed();
                }
            }

            @Override
            public void a() {
            }

            @Override
            public void b() {
            }
        });
    }

    /**
     * 显示更新对话框
     */
    public void showUpdateDialog(final Activity activity, UpdateAppBean updateApp, b_2 updateAppManager) {
        // Nothing is shown onto a finishing activity, and updateAppManager.a() is not called either.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        updateAppManager.a();
        Bundle bundle = new Bundle();
        // The key must match the one UpdateDialog.readArguments reads back.
        bundle.putSerializable("update_dialog_values", updateApp);
        UpdateDialog updateDialog = UpdateDialog.newInstance(bundle);
        // UpdateDialog calls this listener when its cancel button is pressed, so that press is
        // what reports onUpdateConfirmed.
        updateDialog.setCancelListener(new com.vector.update_app.e.c_2() {
            @Override
            public void a(UpdateAppBean updateAppBean) {
                if (listener != null) {
                    listener.onUpdateConfirmed();
                }
            }
        });
        // The progress overrides are empty; only the start and error events reach the user, as
        // long toasts on the given activity.
        updateDialog.setDownloadCallback(new DownloadService.b_2() {
            @Override
            public void a(float progress, long total) {
            }

            @Override
            public void a(long current) {
            }

            @Override
            public boolean a(File file) {
                return false;
            }

            @Override
            public boolean b(File file) {
                return true;
            }

            @Override
            public void onError(String error) {
                Toast.makeText(activity, error, Toast.LENGTH_LONG).show();
            }

            @Override
            public void onStart() {
                Toast.makeText(activity, "开始下载", Toast.LENGTH_LONG).show();
            }
        });
        // The cast requires activity to be a FragmentActivity; any other Activity throws
        // ClassCastException here.
        updateDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "dialog");
    }

}
