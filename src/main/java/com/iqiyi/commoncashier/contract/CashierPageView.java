/*
 * Cashier page contract: host activity, loading and dialog control, showing cashier info with a
 * success flag, and payment errors with page and block names.
 */
package com.iqiyi.commoncashier.contract;

import android.app.Activity;

import com.iqiyi.basepay.base.ResultCallback;
import com.iqiyi.commoncashier.model.CashierInfo;

public interface CashierPageView extends ResultCallback<RefreshCallback> {

    Activity getHostActivity();

    void showLoading();

    void dismissDialogs();

    void showCashier(boolean success, CashierInfo cashierInfo, String message);

    void showPayError(String code, String message, String rpage, String block);
}
