package com.iqiyi.mall.fanfan.listener;

import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

public interface UploadView {

    void onUploadProgress(String sign, int precent);

    void onUploadSuccess(String sign, UploadResult result);

    void onUploadUrlReady(String sign, String uri, String token);

    void onUploadFinished(boolean isSuccess, String msg);

    void onUploadFailed(String msg);
}
