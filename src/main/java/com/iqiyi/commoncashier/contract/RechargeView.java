/*
 * Recharge page contract: host activity, loading and dialog control, recharge info with a success
 * flag and message, and a result with code, message and UI policy.
 */
package com.iqiyi.commoncashier.contract;

import android.app.Activity;

import com.iqiyi.basepay.base.ResultCallback;
import com.iqiyi.commoncashier.model.RechargeInfo;

public interface RechargeView extends ResultCallback<EmptyCallback> {

    Activity getHostActivity();

    void showLoading();

    void dismissDialogs();

    void showRecharge(boolean success, RechargeInfo rechargeInfo, String message);

    void showResult(String code, String message, String uiPolicy);

}
