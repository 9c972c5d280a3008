/*
 * Runs the verify-bank-card page's three requests in a fixed order: loadData fills the page,
 * sendCode stores the answer's sms_key, and checkCode sends that key with the typed code. The
 * view's clicks come in through onClick because getClickListener returns this presenter. Every
 * request shows loading on the view first and calls onRefresh when it fails, and sendCode calls it
 * on success too. The resend countdown runs on a main-looper Handler that only touches the code
 * button.
 */
package com.velreren.financesdk.forpay.setpwd.presenter;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.pwd.models.WGetMsgCodeModel;
import com.velreren.financesdk.forpay.pwd.models.WVerifyBankCardModel;
import com.velreren.financesdk.forpay.pwd.models.WVerifyMsgCodeModel;
import com.velreren.financesdk.forpay.security.SecurityRequests;
import com.velreren.financesdk.forpay.setpwd.contract.VerifyBankCardPresenter;
import com.velreren.financesdk.forpay.setpwd.contract.VerifyBankCardView;
import com.velreren.financesdk.forpay.util.CountdownTimer;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.net.adapter.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives the verify-bank-card page of the security centre: loads the bound cards and the holder
 * rows the server asks for (security/card/get), sends the SMS code with the typed holder and card
 * data (security/sendsms) and counts down the resend, checks the typed code (security/verifyCode)
 * and on A00000 goes on to setting the password. The card row opens the card picker; back asks to
 * give up. Other answers show the server's message.
 */
public class VerifyBankCardPresenterImpl implements VerifyBankCardPresenter, View.OnClickListener {

    private final Activity activity;
    private final VerifyBankCardView view;
    /**
     * Shared between sendCode and checkCode. It stays empty until a send succeeds, and each
     * successful send replaces it.
     */
    private String smsKey = "";

    /**
     * Handled on the main looper so that the button may be changed here. Messages with any other
     * what are ignored.
     */
    private final Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what != 4096) {
                return;
            }
            TextView button = view.getMsgCodeButton();
            // obj is read through its string form. A tick with obj 42 shows "42" followed by the
            // re-get text.
            int left = Integer.parseInt(String.valueOf(msg.obj));
            if (left != 0) {
                button.setText(left + activity.getString(R.string.p_w_re_get));
            } else {
                // At 0 the timer is stopped and the button becomes usable again, labelled for
                // retry.
                CountdownTimer.stop();
                button.setEnabled(true);
                button.setText(activity.getString(R.string.p_w_re_try));
            }
        }
    };

    public VerifyBankCardPresenterImpl(Activity activity, VerifyBankCardView view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    /**
     * Always true, so this presenter claims every back press on the page.
     */
    @Override
    public boolean handleBack() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this;
    }

    /**
     * Routes the page's clicks by view id: the code button sends, the next button checks, and the
     * card row and the right title text go to the view.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.p_w_get_msg_code_tv) {
            sendCode();
        } else if (id == R.id.p_w_next_btn) {
            checkCode();
        } else if (id == R.id.p_w_bank_card_layout) {
            view.goToSetPwd();
        } else if (id == R.id.phoneRightTxt) {
            view.goBack();
        }
    }

    @Override
    public void loadData() {
        Map<String, String> params = new HashMap<>();
        // The user id and version are encrypted together by SecurityRequests before they are sent.
        params.put("user_id", DeviceUtils.getUserId());
        params.put("version", "1.0.0");
        SecurityRequests.getBankCard(SecurityRequests.encryptContent(params))
                .enqueue(new ResponseCallback<WVerifyBankCardModel>() {
                    @Override
                    public void onSuccess(WVerifyBankCardModel data) {
                        // Success needs A00000 and at least one card. An A00000 answer with no
                        // cards falls to the message branch and shows the server's msg.
                        if (data != null && TextUtils.equals("A00000", data.code) && !data.cards.isEmpty()) {
                            view.showCardInfo(data);
                        } else {
                            view.onRefresh();
                            view.showMessage(data != null ? data.msg : activity.getString(R.string.p_getdata_error));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PayLog.error(e);
                        view.onRefresh();
                        view.showMessage(activity.getString(R.string.p_network_error));
                    }
                });
    }

    /**
     * Every holder and card field is read from the view at tap time, including fields the page did
     * not ask for.
     */
    private void sendCode() {
        Map<String, String> params = new HashMap<>();
        params.put("card_id", view.getCardId());
        params.put("card_num", view.getBankCardNum());
        params.put("real_name", view.getRealName());
        params.put("cert_num", view.getCertNum());
        params.put("card_cvv2", view.getCvv());
        params.put("card_validity", view.getExpiryDate());
        params.put("mobile", view.getPhone());
        params.put("version", "1.0.0");
        // Loading is shown before the send, and onRefresh in each callback ends it.
        view.showLoading();
        SecurityRequests.sendSmsCodeWithParams(params)
                .enqueue(new ResponseCallback<WGetMsgCodeModel>() {
                    @Override
                    public void onSuccess(WGetMsgCodeModel data) {
                        view.onRefresh();
                        if (data != null && TextUtils.equals("A00000", data.code)) {
                            smsKey = data.sms_key;
                            // The button stays disabled until the handler sees a tick of 0, which
                            // blocks a second send during the countdown.
                            view.getMsgCodeButton().setEnabled(false);
                            CountdownTimer.start(1000, 1000, 60, countdownHandler);
                        } else {
                            view.showMessage(data != null ? data.msg : activity.getString(R.string.p_getdata_error));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PayLog.error(e);
                        view.onRefresh();
                        view.showMessage(activity.getString(R.string.p_network_error));
                    }
                });
    }

    private void checkCode() {
        // Uses the key from the last successful send, so pressing next before any code is sent
        // sends an empty key.
        view.showLoading();
        SecurityRequests.verifySmsCode(smsKey, view.getMsgCode())
                .enqueue(new ResponseCallback<WVerifyMsgCodeModel>() {
                    @Override
                    public void onSuccess(WVerifyMsgCodeModel data) {
                        if (data != null && TextUtils.equals("A00000", data.code)) {
                            // The model, with its phone_token, goes to the view, which moves on to
                            // setting the password.
                            view.onMsgCodeVerified(data);
                        } else {
                            view.onRefresh();
                            view.showMessage(data != null ? data.msg : activity.getString(R.string.p_getdata_error));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PayLog.error(e);
                        view.onRefresh();
                        view.showMessage(activity.getString(R.string.p_network_error));
                    }
                });
    }
}
