package com.tencent.tauth;

/**
 * Stand-in for the QQ open SDK's result listener (the QQ app is a host the build does not have).
 */
public interface IUiListener {
    void onComplete(Object response);

    void onError(UiError error);

    void onCancel();
}
