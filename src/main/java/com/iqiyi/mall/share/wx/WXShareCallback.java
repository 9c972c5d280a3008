/*
 * Callback contract for the three outcomes of a WeChat share: success, failure with a message, or
 * cancel.
 */
package com.iqiyi.mall.share.wx;

public interface WXShareCallback {
    void onSuccess();
    void onFail(String msg);
    void onCancel();
}
