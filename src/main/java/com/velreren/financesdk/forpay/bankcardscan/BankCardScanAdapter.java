/*
 * Implements the bank-card scanning library's delegate by forwarding each callback unchanged to
 * this SDK's signing, auth-cookie, toast, keyboard and pingback helpers, keeping no state of its
 * own.
 */
package com.velreren.financesdk.forpay.bankcardscan;

import android.app.Activity;

import com.iqiyi.finance.bankcardscan.delegate.IBankCardScanDelegate;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.pingback.BasePingback;
import com.velreren.financesdk.forpay.pingback.DurationPingback;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.SignUtils;

import java.util.Map;

/**
 * Wrap the methods for BankCardScan to get related information.
 */
public class BankCardScanAdapter implements IBankCardScanDelegate {

    @Override
    public String sign(Map<String, String> requestParams, String privateKey) {
        return SignUtils.signParams(requestParams, privateKey);
    }

    @Override
    public String getAuthCookie() {
        return DeviceUtils.getAuthCookie();
    }

    @Override
    public void showToast(Activity context, int resId) {
        ToastUtils2.show(context, resId);
    }

    @Override
    public void hideSoftKeyboard(Activity activity) {
        AndroidUtils.hideKeyboard(activity);
    }

    @Override
    public void sendPagePingback(String rpage) {
        // Page-view event, sent through the duration pingback's sender.
        BasePingback pb = DurationPingback.buildEvent("t", "22");
        // The library supplies rpage. The event is built the same way as BankCardResultFragment's
        // own page-view event and is sent only on flush.
        pb.addParam("rpage", rpage);
        pb.flush();
    }
}
