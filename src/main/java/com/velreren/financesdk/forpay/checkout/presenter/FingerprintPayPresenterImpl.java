/*
 * requestOrderWithType stores the auth type, fetches the challenge, stores the finger-signed
 * answer in a field, and then pays. requestOrder and verifySms call the same pay step and reuse
 * those two fields. Their request therefore depends on an earlier requestOrderWithType on this
 * instance; without one they send empty strings. Whether the first attempt had a code decides how
 * a RISK00001 answer is handled.
 */
package com.velreren.financesdk.forpay.checkout.presenter;

import android.content.Context;
import android.view.View;

import com.iqiyi.finance.fingerprintpay.callback.ChallengeCallback;
import com.iqiyi.finance.fingerprintpay.config.PassportUtils;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.api.PayApi;
import com.velreren.financesdk.forpay.api.request.BankCardApi;
import com.velreren.financesdk.forpay.bankcard.models.FingerprintForPayResponse;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.checkout.contract.FingerprintPayPresenter;
import com.velreren.financesdk.forpay.checkout.contract.FingerprintPayView;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.smallchange.model.OrderInfoModel;
import com.velreren.net.adapter.ResponseCallback;

/**
 * Password-free fingerprint pay of a balance order: the wallet's challenge for this device
 * (security/fingerprint/challenge, its msg) is signed with the finger through the passport module,
 * and the order is paid with the signed answer instead of the password (money_plus/pay). A00000
 * is paid, RISK00001 asks for an SMS code (its key is the next ticket), ERR00004 is a message to
 * acknowledge, any other answer a failure. A cancelled or failed finger goes back to the password.
 */
public class FingerprintPayPresenterImpl implements FingerprintPayPresenter {

    private final FingerprintPayView view;
    private final Context context;
    /** The finger's answer to the challenge and its auth type, sent again with an SMS code. */
    private String signedChallenge = "";
    /**
     * Both stay empty until requestOrderWithType runs, and each run overwrites them.
     */
    private String authType = "";

    public FingerprintPayPresenterImpl(Context context, FingerprintPayView view) {
        this.context = context;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void requestOrderWithType(final OrderInfoModel orderInfo, int supportType) {
        // The support type is kept as text, so 1 becomes "1", and every later pay call reuses it.
        authType = String.valueOf(supportType);
        // One loading dialog covers both the challenge request and the pay; every branch below
        // ends with hideDialog.
        view.showLoading();
        BankCardApi.requestFingerprintChallenge(authType).enqueue(new ResponseCallback<FingerprintForPayResponse>() {
            @Override
            public void onSuccess(FingerprintForPayResponse response) {
                // The challenge request counts as successful on SUC00000, while the pay call
                // checks for A00000.
                if (response == null || !"SUC00000".equals(response.code)) {
                    view.hideDialog();
                    // A null response shows the stock data-error text; otherwise the server's msg
                    // is shown.
                    view.showErrorMessage(response == null ? context.getString(R.string.p_getdata_error) : response.msg);
                    return;
                }
                PassportUtils.fetchSignChallenge(response.msg, new ChallengeCallback() {
                    @Override
                    public void onChallenge(String challenge) {
                        // The answer is saved before paying, so an SMS retry through verifySms
                        // sends the same signed answer.
                        signedChallenge = challenge;
                        // On this first attempt smsCode is empty, so a RISK00001 answer opens the
                        // SMS dialog instead of just updating the ticket.
                        pay(orderInfo, "", "");
                    }

                    @Override
                    public void onCancel() {
                        view.hideDialog();
                        view.exitToPayPage();
                    }

                    @Override
                    public void onError() {
                        view.hideDialog();
                        view.onFingerprintFailed();
                    }
                });
            }

            @Override
            public void onError(Exception e) {
                PayLog.error(e);
                view.hideDialog();
                view.showToastRes(R.string.p_network_error);
                // A network failure on the challenge shows a toast, then returns to the pay page.
                view.goBackToPay();
            }
        });
    }

    @Override
    public void requestOrder(OrderInfoModel orderInfo) {
        // Pays with whatever challenge and auth type an earlier requestOrderWithType left, or
        // empty strings if there was none.
        pay(orderInfo, "", "");
    }

    @Override
    public void verifySms(OrderInfoModel orderInfo, String smsTicket, String code) {
        pay(orderInfo, smsTicket, code);
    }

    private void pay(OrderInfoModel orderInfo, String smsKey, final String smsCode) {
        // A null order pays with an empty order code instead of failing here.
        String orderCode = orderInfo == null ? "" : orderInfo.getOrderCode();
        // The first two arguments go out empty; only the order code, the SMS pair, the signed
        // challenge and the auth type are filled.
        PayApi.payByCard("", "", orderCode, smsKey, smsCode, signedChallenge, authType)
                .enqueue(new ResponseCallback<WBankCardPayModel>() {
                    @Override
                    public void onSuccess(WBankCardPayModel data) {
                        view.hideDialog();
                        if (data == null) {
                            view.showToastRes(R.string.p_getdata_error);
                        } else if ("A00000".equals(data.code)) {
                            view.hideSmsDialog();
                            view.onPaySuccess();
                        } else if ("RISK00001".equals(data.code)) {
                            // With no code yet, RISK00001 opens the SMS dialog with the returned
                            // key. With a code already sent, the new key only replaces the ticket,
                            // so the next verifySms uses it.
                            if (smsCode.isEmpty()) {
                                view.showSmsVerify(data.sms_key, data.code);
                            } else {
                                view.setSmsTicket(data.sms_key);
                            }
                        } else if ("ERR00004".equals(data.code)) {
                            view.showDialogMessage(data.msg);
                        } else {
                            // For any other code the SMS dialog is reset first, then the whole
                            // model is handed to the failure display.
                            view.resetSmsDialog();
                            view.showPayFailure(data);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PayLog.error(e);
                        view.hideDialog();
                        // Unlike a failed challenge request, a failed pay request only shows a
                        // toast and stays on the page.
                        view.showToastRes(R.string.p_network_error);
                    }
                });
    }

    @Override
    public boolean isVisible() {
        // Returns false with no listener, so nothing from this presenter is wired to clicks.
        return false;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }
}
