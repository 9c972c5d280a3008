package com.vector.update_app;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the update_app library's manager (library not served by any registry), under the
 * names the code calls: c_2 is its builder; a(callback) asks the update server through the app's
 * HttpManager and reports on the main thread.
 */
public class b_2 {

    public static class c_2 {
        private Activity activity;
        private HttpManager httpManager;
        private String updateUrl;
        private String appKey;
        private boolean post;
        private Map<String, String> params = new HashMap<>();
        private String targetPath;

        public c_2 a(Activity activity) { this.activity = activity; return this; }
        public c_2 a(HttpManager httpManager) { this.httpManager = httpManager; return this; }
        public c_2 c(String updateUrl) { this.updateUrl = updateUrl; return this; }
        /**
         * The key is stored but never sent, whereas the library adds it to the request parameters
         * as appKey.
         */
        public c_2 a(String appKey) { this.appKey = appKey; return this; }
        public c_2 a(boolean post) { this.post = post; return this; }
        public c_2 a(Map<String, String> params) { this.params = params; return this; }
        public c_2 b(String targetPath) { this.targetPath = targetPath; return this; }

        public b_2 a() {
            return new b_2(this);
        }
    }

    private final c_2 config;
    private UpdateAppBean bean;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private b_2(c_2 config) {
        this.config = config;
    }

    /** The update found by the last check (null before). */
    public UpdateAppBean a() {
        return bean;
    }

    public void a(final com.vector.update_app.c_2 callback) {
        callback.a();
        HttpManager.Callback answer = new HttpManager.Callback() {
            @Override
            public void onResponse(final String result) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.b();
                        // An exception from parsing escapes this posted task onto the main thread,
                        // whereas the library catches it and reports it through the no-new-version
                        // callback.
                        bean = callback.parse(result);
                        bean.setTargetPath(config.targetPath);
                        bean.setHttpManager(config.httpManager);
                        if (bean.isUpdate()) {
                            callback.a(bean, b_2.this);
                        } else {
                            callback.a("没有新版本");
                        }
                    }
                });
            }

            @Override
            public void onError(final String error) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.b();
                        callback.a(error);
                    }
                });
            }
        };
        if (config.post) {
            config.httpManager.asyncPost(config.updateUrl, config.params, answer);
        } else {
            config.httpManager.asyncGet(config.updateUrl, config.params, answer);
        }
    }
}
