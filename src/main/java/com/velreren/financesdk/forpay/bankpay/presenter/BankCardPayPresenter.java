/*
 * Drives a bank card payment screen: it handles the view's clicks, sends signed card, SMS and
 * password payment requests through BankCardApi, and maps each reply code onto view calls. There
 * are two payment paths. pay() submits card validity, CVV2 and the typed SMS code with the stored
 * smsKey. payWithPassword() submits either the six-digit keypad password or a value returned by
 * SecureInputLauncher. sendSmsCode() stores the smsKey that both paths later send, and starts a
 * countdown whose ticks arrive on countdownHandler and relabel the button it was given. A
 * RISK00001 reply to a password payment replaces smsKey and hands a BankPayRiskSmsRequestMode to
 * the view for an extra SMS step.
 */
package com.velreren.financesdk.forpay.bankpay.presenter;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardOfferAndGiftModel;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.bankcard.models.WGetSmsModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifySmsModel;
import com.velreren.financesdk.forpay.bankcard.models.request.BankPayRiskSmsRequestMode;
import com.velreren.financesdk.forpay.bankcardpay.BindCardRequests;
import com.velreren.financesdk.forpay.bankpay.contract.BankCardPayContract;
import com.velreren.financesdk.forpay.bankpay.contract.BankCardPayView;
import com.velreren.financesdk.forpay.api.request.BankCardApi;
import com.velreren.financesdk.forpay.base.toast.ToastUtils2;
import com.velreren.financesdk.forpay.callback.BooleanCallback;
import com.velreren.financesdk.forpay.config.PayChannel;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.password.SecureInputLauncher;
import com.velreren.financesdk.forpay.pingback.ClickPingback;
import com.velreren.financesdk.forpay.statistics.StatisticsTracker;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.CountdownTimer;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardInputListener;
import com.velreren.financesdk.forpay.util.keyboard.KeyboardUtils;
import com.velreren.net.adapter.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

public class BankCardPayPresenter implements BankCardPayContract, View.OnClickListener {

    private BankCardPayView view;

    private Activity activity;


    /**
     * Empty until a second-check SMS or a RISK00001 reply supplies a key. pay and
     * payWithPassword send whatever value is current.
     */
    private String smsKey = "";
    /**
     * Assigned only when a second-check SMS request succeeds; updateCountdown relabels and enables
     * or disables this button on every tick.
     */
    private TextView smsButton;
    /**
     * Stays null until updatePwdKeyboard or the keypad clear action creates it; submitInputPassword
     * ignores a null buffer.
     */
    private StringBuilder inputBuffer;
    /**
     * Last SMS code passed to payWithPassword; the keypad submit and the set-password callback
     * reuse it for their own payWithPassword calls.
     */
    private String smsCode;
    /**
     * Set through setFromPlus; when true, a successful set-password result resets the keypad,
     * notifies BindCardRequests and leaves the screen instead of paying.
     */
    private boolean fromPasswordSetup = false;

    public BankCardPayPresenter(Activity activity, BankCardPayView v) {
        this.activity = activity;
        this.view = v;
        v.setPresenter(this);
    }

    /**
     * Bound to the main looper, so updateCountdown touches the button on the UI thread; ticks that
     * arrive once the activity is null or finishing are dropped.
     */
    private Handler countdownHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (activity == null || activity.isFinishing()) {
                return;
            }
            // Only messages with what 4096 count as ticks; obj carries the remaining count as
            // text, parsed back to an int, so a tick whose obj is 59 calls updateCountdown(59).
            if (msg != null && msg.what == 4096 && !TextUtils.isEmpty(String.valueOf(msg.obj))) {
                updateCountdown(Integer.parseInt(String.valueOf(msg.obj)));
            }

        }
    };

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public View.OnClickListener getClickListener() {
        // Returning this routes every view click into onClick below.
        return this;
    }

    @Override
    public void onClick(View v) {
        // Branches on the clicked view id; ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.phoneTopBack) {
            // Back sends a click pingback and a statistics event, both keyed by the view's page
            // name, before leaving the screen.
            ClickPingback.sendClick("20", view.getPageName(), null, "back");
            StatisticsTracker.track("pay_" + view.getPageName(),  view.getPageName(), "back");
            view.goBack();
        } else if (id == R.id.p_w_pay_by_bank_card_p2) {
            view.openCardList();
        } else if (id == R.id.p_w_pay_by_bank_card_forget) {
            resetPwd();
        } else if (id == R.id.set_pwd_btn) {//设置密码的按钮
            SecureInputLauncher.launch(activity, 1000, 3000);
            // The result callback acts only on success with a non-empty value: in setup mode it
            // resets the keypad, reports code 1 to BindCardRequests if a callback is registered,
            // and goes back; otherwise it pays at once with that value as the password and the
            // last smsCode.
            SecureInputLauncher.setResultCallback(new BooleanCallback() {
                @Override
                public void onResult(boolean success, String param) {
                    if (success && !TextUtils.isEmpty(param)) {
                        if (fromPasswordSetup) {
                            view.updatePwdKeyboard();
                            if (BindCardRequests.codeMessageCallback != null) {
                                BindCardRequests.codeMessageCallback.onCodeMessage(1, "");
                            }
                            view.goBack();
                        } else {
                            payWithPassword(param, smsCode, false);
                        }
                    }
                }
            });
            ClickPingback.sendClick("20", "input_paycode_card2nd", null, "set_paycode");
            StatisticsTracker.track("pay_input_paycode_card2nd", "input_paycode_card2nd", "set_paycode");
        }
    }
    /**
     * <p>提交用户输入的序号密码</p>
     */
    private void submitInputPassword() {
        // Exactly six characters are required; any other length does nothing, so no event is sent
        // and no request is made. Passing false skips the empty-SMS-code check in payWithPassword.
        if (inputBuffer != null && inputBuffer.length() == 6) {
            ClickPingback.sendClick("20", "input_paycode_card2nd", null, "success");
            StatisticsTracker.track("pay_input_paycode_card2nd", "input_paycode_card2nd", "success");
            payWithPassword(inputBuffer.toString(), smsCode, false);
        }
    }

    @Override
    public void pay() {
        // With no network, the error is shown and no parameters are built.
        if (!AndroidUtils.isNetworkAvailable((Context) activity)) {
            view.showError(activity.getString(R.string.p_network_error));
            return;
        }

        Map<String, String> params = new HashMap<>();
        params.put("card_validity", view.getCardValidity());
        params.put("card_cvv2", view.getCvv2());
        params.put("order_code", view.getOrderCode());
        params.put("user_id", DeviceUtils.getUserId());
        params.put("authcookie", DeviceUtils.getAuthCookie());
        params.put("card_id", view.getCardId());
        params.put("sms_key", smsKey);
        params.put("sms_code", view.getSmsCode());
        params.put("platform", PayChannel.getChannelCode(activity));
        params.put("client_version", DeviceUtils.getClientVersion());

        // The signature is computed with the auth cookie over every parameter above and then
        // stored under sign, so sign itself is outside the signed set.
        String authCookie = DeviceUtils.getAuthCookie();
        String sign = SignUtils.signParams(params, authCookie);
        params.put("sign", sign);

        BankCardApi.paySmsCard(params).enqueue(new ResponseCallback<WVerifySmsModel>() {
            @Override
            public void onSuccess(WVerifySmsModel data) {
                if (null != data) {
                    // A00000 is the only success code; any other code goes to showCodeError with
                    // an empty third argument, and a null body is reported like a network failure.
                    if ("A00000".equals(data.code)) {
                        view.onPaySuccess(data.jsonData);
                    } else {
                        view.showCodeError(data.msg, data.code, "");
                    }
                } else {
                    view.showError(activity.getResources().getString(R.string.net_is_bad));
                }
            }

            @Override
            public void onError(Exception e) {
                PayLog.error(e);
                view.showError(activity.getResources().getString(R.string.net_is_bad));

            }
        });
    }

    @Override
    public void resetPwd() {
        //跳转忘记密码
        SecureInputLauncher.launch(activity, 1002);
        // Only the launch and two analytics events happen here; no result callback is registered,
        // unlike the set-password click.
        ClickPingback.sendClick("20", "input_paycode_card2nd", null, "forget_paycode");
        StatisticsTracker.track("pay_input_paycode_card2nd", "input_paycode_card2nd", "forget_paycode");
    }

    @Override
    public void onViewResume() {
        // The map exists only to compute the signature; queryOrderActivity then receives the same
        // values one by one along with it.
        Map<String, String> params = new HashMap<>();
        String cardId = view.getCardId();
        params.put("card_id", cardId);
        String userId = DeviceUtils.getUserId();
        params.put("user_id", userId);
        String orderCode = view.getOrderCode();
        params.put("order_code", orderCode);
        String platform = PayChannel.getChannelCode(activity);
        params.put("platform", platform);
        String authCookie = DeviceUtils.getAuthCookie();
        params.put("authcookie", authCookie);
        String sign = SignUtils.signParams(params, authCookie);

        BankCardApi.queryOrderActivity(cardId, userId, orderCode, platform, authCookie, sign).enqueue(new ResponseCallback<WBankCardOfferAndGiftModel>() {
            @Override
            public void onSuccess(WBankCardOfferAndGiftModel data) {
                // A reply other than A00000, or a null body, leaves the view unchanged; errors are
                // only logged.
                if (data != null && "A00000".equals(data.code)) {
                    view.showOfferAndGift(data);
                }
            }

            @Override
            public void onError(Exception exception) {
                PayLog.error(exception);
            }
        });
    }

    @Override
    public void bindPwdKeyboard(final LinearLayout layout, EditText dummy) {

        // Connects the dummy EditText to the custom keyboard with 6, the same length
        // submitInputPassword requires. Key presses update inputBuffer and the layout through
        // KeyboardUtils, submit goes to submitInputPassword, and clear swaps in a new empty
        // buffer.
        KeyboardUtils.setup(activity, dummy, false, 6, new KeyboardInputListener() {
            @Override
            public void onKeyInput(int length, Object key) {
                // The field is read on every key press, so once onClear or updatePwdKeyboard
                // replaces the buffer, the next key lands in the new one.
                KeyboardUtils.handleKeyInput(layout, inputBuffer, length, key);
            }

            @Override
            public void onSubmit() {
                submitInputPassword();
            }

            @Override
            public void onClear() {
                inputBuffer = new StringBuilder();
                KeyboardUtils.setInputBuffer(layout, inputBuffer);
            }
        });
    }

    @Override
    public void updatePwdKeyboard(LinearLayout layout) {
        // A fresh buffer replaces the old one rather than clearing it in place; the keyboard
        // listener picks it up because it reads the field on each key.
        inputBuffer = new StringBuilder();
        KeyboardUtils.setInputBuffer(layout, inputBuffer);
    }

    @Override
    public void sendSmsCode(final TextView button) {
        if (!AndroidUtils.isNetworkAvailable((Context) activity)) {
            view.showError(activity.getString(R.string.p_network_error));
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("card_id", view.getCardId());
        params.put("user_id", DeviceUtils.getUserId());
        params.put("order_code", view.getOrderCode());
        params.put("card_validity", view.getCardValidity());
        params.put("card_cvv2", view.getCvv2());
        params.put("platform", PayChannel.getChannelCode(activity));
        params.put("client_version", DeviceUtils.getClientVersion());
        String authCookie = DeviceUtils.getAuthCookie();
        params.put("authcookie", authCookie);


        // Signed with the auth cookie over all the card, user, order and client parameters above,
        // then sign is added.
        String sign = SignUtils.signParams(params, authCookie);
        params.put("sign", sign);
        BankCardApi.requestSecondCheck(params)
                .enqueue(new ResponseCallback<WGetSmsModel>() {
                    @Override
                    public void onSuccess(WGetSmsModel data) {
                        if (data != null) {
                            if ("A00000".equals(data.code)) {
                                // The returned key is kept for later pay and payWithPassword
                                // calls, and the button is stored only now, so countdown ticks
                                // delivered to countdownHandler have a target.
                                smsKey = data.sms_key;
                                smsButton = button;
                                CountdownTimer.start(1000, 1000, 60, countdownHandler);
                            } else {
                                // A failure shows the reply message, or an empty message for a
                                // null body or an exception; the button and smsKey stay as they
                                // were.
                                view.showError(data.msg);
                            }
                        } else {
                            view.showError("");
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PayLog.error(e);
                        view.showError("");
                    }

                });
    }

    @Override
    public void setFromPlus(boolean fromSetting) {
        fromPasswordSetup = fromSetting;
    }

    public void payWithPassword(String pwd, String smsCodeArg, final boolean isPaymentMode) {
        // The SMS code is stored before the network check, even when that check then fails, so
        // later keypad and set-password payments reuse it.
        smsCode = smsCodeArg;
        if (!AndroidUtils.isNetworkAvailable((Context) activity)) {
            view.showError(activity.getString(R.string.p_network_error));
            return;
        }

        final String cardId = view.getCardId();
        String orderCode = view.getOrderCode();
        final String mPwd = pwd;
        final String smsKeyLocal = smsKey;

        // Only in payment mode does an empty SMS code stop the call, with a toast and no loading
        // state.
        if (isPaymentMode && TextUtils.isEmpty(smsCode)) {
            ToastUtils2.show(activity, activity.getString(R.string.p_input_msg_code));
            return;
        }

        // Each reply branch and onError calls showContentState to end this loading state.
        view.showLoading();
        BankCardApi.payByBankCard(cardId, mPwd, orderCode, smsKeyLocal, smsCode, null, null)
                .enqueue(new ResponseCallback<WBankCardPayModel>() {
                    @Override
                    public void onSuccess(WBankCardPayModel data) {
                        if (data == null) {
                            view.showContentState();
                            view.showError(activity.getResources().getString(R.string.p_network_error));
                        } else {
                            if ("A00000".equals(data.code)) {
                                view.showContentState();
                                view.onPaySuccess(data.jsonData);
                            } else {
                                view.showContentState();
                                //需要风险验证短验
                                if ("RISK00001".equals(data.code)) {
                                    smsKey = data.sms_key;
                                    view.showRiskSms(buildRiskRequest(data,mPwd));
                                    view.showContentState();
                                } else if ("ERR00004".equals(data.code)) {
                                    view.onPayError(data.msg);
                                    view.updatePwdKeyboard();
                                } else {
                                    // Only ERR00011 passes the card id as the third showCodeError
                                    // argument; every other code passes an empty string.
                                    String agentNo = "";
                                    if ("ERR00011".equals(data.code)) {
                                        agentNo = cardId;
                                    }
                                    view.showCodeError(data.msg, data.code, agentNo);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Exception exception) {
                        // A failed call also resets the keypad, so the next attempt starts from an
                        // empty buffer.
                        PayLog.error(exception);
                        view.showContentState();
                        view.updatePwdKeyboard();
                        view.showError(activity.getResources().getString(R.string.p_network_error));
                    }

                });
    }

    /**
     * Packs what RiskSmsPresenterImpl later reads: card and order from the view, the password just
     * sent, the whole pay reply (its sms_template, mobile and sms_code_length are used there) and
     * the current smsKey.
     */
    private BankPayRiskSmsRequestMode buildRiskRequest(WBankCardPayModel data, String mPwd) {
        BankPayRiskSmsRequestMode bankPayRiskSmsRequestMode = new BankPayRiskSmsRequestMode();
        bankPayRiskSmsRequestMode.cardId = view.getCardId();
        bankPayRiskSmsRequestMode.orderCode = view.getOrderCode();
        bankPayRiskSmsRequestMode.password = mPwd;
        bankPayRiskSmsRequestMode.bankCardPayModel = data;
        bankPayRiskSmsRequestMode.smsKey = smsKey;
        return bankPayRiskSmsRequestMode;
    }


    private void updateCountdown(int remaining) {
        // For remaining 59 the label becomes 59 followed by the p_w_re_get text and the button is
        // disabled; at 0 the timer is stopped, the button is re-enabled and given the p_w_re_try
        // text.
        if (remaining != 0) {
            String msg = remaining + activity.getString(R.string.p_w_re_get);
            smsButton.setText(msg);
            if (smsButton.isEnabled()) {
                smsButton.setEnabled(false);
            }
        } else {
            CountdownTimer.stop();
            smsButton.setEnabled(true);
            smsButton.setText(activity.getString(R.string.p_w_re_try));
        }
    }
}
