package com.iqiyi.mall.passportsdk.share.wx;

/**
 * Result of a WeChat share, delivered by WXShareUtil from the share response broadcast.
 */
public interface WXShareCallback {
    void onSuccess();

    void onCancel();

    void onFail(String message);
}
