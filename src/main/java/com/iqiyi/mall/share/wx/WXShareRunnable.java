/*
 * A package-private Runnable whose run method has an empty body.
 */
package com.iqiyi.mall.share.wx;

class WXShareRunnable implements Runnable {
    @Override
    public void run() {
    }
}
