/*
 * Callbacks for uploads: per-path progress percent, per-path success with its result, a URL-ready
 * code and message, an overall finished flag and a failure message.
 */
package com.iqiyi.mall.fanfan.listener;

import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

public interface UploadView {

    void onUploadProgress(String path, int precent);

    void onUploadSuccess(String path, UploadResult result);

    void onUploadUrlReady(String path, String code, String message);

    void onUploadFinished(boolean isSuccess, String msg);

    void onUploadFailed(String msg);
}
