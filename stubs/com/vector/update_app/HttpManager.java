package com.vector.update_app;

import java.io.File;
import java.io.Serializable;
import java.util.Map;

/**
 * Stand-in for the update_app library's HTTP interface (library not served by any registry): the
 * app supplies the implementation.
 */
public interface HttpManager extends Serializable {

    interface Callback {
        void onResponse(String result);

        void onError(String error);
    }

    interface FileCallback {
        void onProgress(float progress, long total);

        void onBefore();

        void onResponse(File file);

        void onError(String error);
    }

    void asyncGet(String url, Map<String, String> params, Callback callback);

    void asyncPost(String url, Map<String, String> params, Callback callback);

    void download(String url, String path, String fileName, FileCallback callback);
}
