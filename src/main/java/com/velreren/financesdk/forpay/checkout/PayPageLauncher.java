/*
 * Starts the host activity for the small-change password-free pay screens, selecting the screen
 * with the "page_type" extra: 1 for the pay page, 2 for the password page, 3 for the fingerprint
 * page. Each launcher first stores the caller's callback in a static field, then starts the
 * activity. The fragments shown in that activity later read these fields to report their result
 * codes. Because the fields are static and shared, a later launch replaces the callback stored by
 * an earlier one.
 */
package com.velreren.financesdk.forpay.checkout;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.velreren.financesdk.forpay.callback.CodeMessageCallback;
import com.velreren.financesdk.forpay.callback.ErrorCallback;
import com.velreren.financesdk.forpay.smallchange.activity.SmallChangePlusPayActivity;

/**
 * 跳转小额免密支付页面的入口类
 */

public class PayPageLauncher {
    private final static String activityClassName = SmallChangePlusPayActivity.class.getName();//小额免密支付所有页面的宿主
    /**
     * Read by FingerprintPayFragment.finishWithResult to report codes such as 1, -1, -198 and
     * -199.
     */
    public static CodeMessageCallback resultCallback;
    /**
     * Read by SetPwdFirstStepFragment and PlusFingerprintPayFragment to report their result codes
     * through onError.
     */
    public static ErrorCallback resultListener;


    public static void launchPayPage(Context context, String OrderInfoModel, String walletInfo, String fromFLag, CodeMessageCallback listener) {
        // Set before startActivity so the callback is already in place when the page reports back.
        resultCallback = listener;
        Intent intent = new Intent();
        // An explicit component inside the caller's own package, so only the small-change host
        // activity can receive this intent.
        intent.setComponent(new ComponentName(context.getPackageName(), activityClassName));
        Bundle bundle = new Bundle();
        bundle.putInt("page_type", 1);
        bundle.putString("data", OrderInfoModel);
        bundle.putString("from", fromFLag);
        bundle.putString("walletInfo", walletInfo);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }


    public static void launchPasswordPage(Context context, ErrorCallback listener) {
        resultListener = listener;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), activityClassName));
        Bundle bundle = new Bundle();
        bundle.putInt("page_type", 2);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    public static void launchFingerprintPage(Context context, ErrorCallback listener) {
        resultListener = listener;
        Intent intent = new Intent();
        intent.setComponent(new ComponentName(context.getPackageName(), activityClassName));
        Bundle bundle = new Bundle();
        bundle.putInt("page_type", 3);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

}
