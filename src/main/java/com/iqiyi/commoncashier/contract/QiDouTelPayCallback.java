/*
 * Receives phone payment cashier info or message results, each with a code and message, and
 * handles a given uri.
 */
package com.iqiyi.commoncashier.contract;

import android.net.Uri;

import com.iqiyi.commoncashier.model.QiDouTelPayCashierInfo;

public interface QiDouTelPayCallback {

    void showTelCashier(QiDouTelPayCashierInfo cashierInfo, String code, String msg);

    void showTelMessage(String code, String errorMsg, String coupon, String type);

    void handleUri(Uri uri);

}
