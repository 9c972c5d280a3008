/*
 * Reply handler for the bind-and-pay request. A00000 reports success, while a null body or a
 * failed call reports failure with a default message. Any other code defers to a later order query
 * instead of reporting failure.
 */
package com.velreren.financesdk.forpay.bankpay.presenter;

import com.velreren.financesdk.forpay.bankcard.models.WVerifySmsCodeModel;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.net.adapter.ResponseCallback;

class VerifyCallback implements ResponseCallback<WVerifySmsCodeModel> {
    final SmsCodePresenterImpl presenter;
    final String platform;

    VerifyCallback(SmsCodePresenterImpl presenter, String platform) {
        this.presenter = presenter;
        this.platform = platform;
    }

    @Override
    public void onSuccess(WVerifySmsCodeModel data) {
        if (data == null) {
            presenter.view.onVerifyFailed();
            presenter.view.showError("网络不给力，请重试");
            return;
        }
        if ("A00000".equals(data.code)) { //验证成功
            presenter.view.onVerifySuccess(data);
        } else {
            // A non-A00000 code schedules queryVerifyResult once, 3000 ms later, on the
            // presenter's main-looper handler with the same platform.
            presenter.handler.postDelayed(new RetryRunnable(this), 3 * 1000);
        }
    }

    @Override
    public void onError(Exception exception) {
        PayLog.error(exception);
        presenter.view.onVerifyFailed();
        presenter.view.showError("网络不给力，请重试");
    }
}
