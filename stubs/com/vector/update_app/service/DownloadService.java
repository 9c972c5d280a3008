package com.vector.update_app.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.IBinder;

import com.vector.update_app.HttpManager;
import com.vector.update_app.UpdateAppBean;

import java.io.File;

/**
 * Stand-in for the update_app library's download service (library not served by any registry),
 * under the names the code calls: a(ctx, conn) binds it, a_2 is its binder (a(bean, cb) downloads
 * the apk through the app's HttpManager, a(msg) stops), b_2 the download callback, f "running".
 */
public class DownloadService extends Service {

    public static boolean f = false;

    public interface b_2 {
        void a(float progress, long total);

        void a(long current);

        boolean a(File file);

        boolean b(File file);

        void onError(String error);

        void onStart();
    }

    public class a_2 extends Binder {
        public void a(UpdateAppBean bean, final b_2 callback) {
            f = true;
            File target = com.vector.update_app.f.a_2.c(bean);
            // The download here shows no notification, whereas the library's service shows
            // download progress in a notification.
            bean.getHttpManager().download(bean.getApkFileUrl(), target.getParent(), target.getName(),
                    new HttpManager.FileCallback() {
                        @Override
                        public void onProgress(float progress, long total) {
                            if (callback != null) callback.a(progress, total);
                        }

                        @Override
                        public void onBefore() {
                            if (callback != null) callback.onStart();
                        }

                        @Override
                        public void onResponse(File file) {
                            f = false;
                            if (callback != null) callback.b(file);
                        }

                        @Override
                        public void onError(String error) {
                            f = false;
                            if (callback != null) callback.onError(error);
                        }
                    });
        }

        public void a(String msg) {
            f = false;
            stopSelf();
        }
    }

    private final a_2 binder = new a_2();

    public static void a(Context context, ServiceConnection connection) {
        Intent intent = new Intent(context, DownloadService.class);
        context.startService(intent);
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
