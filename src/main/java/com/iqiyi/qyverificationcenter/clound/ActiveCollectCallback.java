package com.iqiyi.qyverificationcenter.clound;

/**
 * Whether the cloud config could be loaded.
 */
public interface ActiveCollectCallback {
    void onSuccess();

    void onFailure();
}
