package com.iqiyi.qyverificationcenter.interfaces;

/**
 * Load state of the verification page.
 */
public interface UrlLoadCallback {
    void onPageLoaded();

    void onLoadError(String error);
}
