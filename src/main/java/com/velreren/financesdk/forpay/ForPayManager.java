package com.velreren.financesdk.forpay;

import android.content.Context;

import com.iqiyi.payment.session.PaySession;
import com.velreren.financesdk.forpay.base.PayActivityManager;
import com.velreren.financesdk.forpay.callback.CodeMessageCallback;
import com.velreren.financesdk.forpay.callback.ErrorCallback;
import com.velreren.financesdk.forpay.checkout.PayPageLauncher;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The finance SDK's entry for the pay engine and the cashier: opens its pay, password and
 * fingerprint pages through PayPageLauncher. The result comes back once through the given callback.
 */
public class ForPayManager {

    /**
     * Pays the submitted order without a chosen card.
     */
    public static void pay(Context context, String orderData, boolean showResultPage, CodeMessageCallback callback) {
        payWithCard(context, orderData, "", "", "cashier", showResultPage, callback);
    }

    /**
     * Pays the submitted order with the card the user chose (JSON); fingerprintOpen is the wallet's
     * "is_fp_open", handed to the pay page with the card as its wallet info.
     */
    public static void payWithCard(Context context, String orderData, String card, String fingerprintOpen,
                                   String from, boolean showResultPage, CodeMessageCallback callback) {
        String walletInfo = card;
        if (fingerprintOpen != null && !fingerprintOpen.isEmpty()) {
            try {
                JSONObject wallet = card != null && card.startsWith("{") ? new JSONObject(card) : new JSONObject();
                walletInfo = wallet.put("is_fp_open", fingerprintOpen).toString();
            } catch (JSONException e) {
                walletInfo = card;
            }
        }
        PayPageLauncher.launchPayPage(context, orderData, walletInfo, from, callback);
    }

    /**
     * Balance pay (MONEY_PLUS_PAY) of the submitted order through the given channel.
     */
    public static void start(Context context, String orderData, String channelCode, String from, CodeMessageCallback callback) {
        PayPageLauncher.launchPayPage(context, orderData, channelCode, from, callback);
    }

    /**
     * Offered by the cashier's result pages after any pay: the SDK starts with the pay SDK's
     * current user first, as the pay engine starts it before its own pays.
     */
    public static void setPayPassword(Context context, String from, ErrorCallback callback) {
        PaySession.init(context.getApplicationContext());
        PayPageLauncher.launchPasswordPage(context, callback);
    }

    public static void openFingerprintPay(Context context, String from, ErrorCallback callback) {
        PaySession.init(context.getApplicationContext());
        PayPageLauncher.launchFingerprintPage(context, callback);
    }

    /**
     * Drops the callbacks of the last pay, so a late result reaches no one.
     */
    public static void release() {
        PayPageLauncher.resultCallback = null;
        PayPageLauncher.resultListener = null;
    }

    /**
     * Ends the pay once its result is handed over: drops its callbacks and closes the SDK's pages
     * still open (the pay page under a fingerprint pay).
     */
    public static void finish() {
        release();
        PayActivityManager.getInstance().finishAllActivities();
    }
}
