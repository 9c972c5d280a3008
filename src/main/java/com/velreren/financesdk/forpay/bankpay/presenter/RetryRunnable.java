/*
 * Posted by VerifyCallback; when run, it queries the verify result on that presenter using the
 * callback's platform.
 */
package com.velreren.financesdk.forpay.bankpay.presenter;

class RetryRunnable implements Runnable {
    final VerifyCallback callback;

    RetryRunnable(VerifyCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.presenter.queryVerifyResult(callback.platform);
    }
}
