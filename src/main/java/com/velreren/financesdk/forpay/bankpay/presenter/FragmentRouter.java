/*
 * The holder form is collected from the view, signed with the auth cookie and sent as one request.
 * The answer decides between the next bind step and an error on the view. Clicks come in through
 * the single listener and are routed by view id: to that check, to a web page for either protocol
 * URL, or out of the page.
 */
package com.velreren.financesdk.forpay.bankpay.presenter;

import android.app.Activity;
import android.view.View;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.api.request.BankCardApi;
import com.velreren.financesdk.forpay.bankcard.models.WVerifyUserInfoModel;
import com.velreren.financesdk.forpay.bankcardpay.contract.VerifyPresenter;
import com.velreren.financesdk.forpay.bankcardpay.contract.VerifyView;
import com.velreren.financesdk.forpay.base.init.options.Options;
import com.velreren.financesdk.forpay.config.PayChannel;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.velreren.net.adapter.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * The card holder page's presenter: next checks the holder with the finance server
 * (checkIdentity; A00000 passes and the bind-card SMS step follows), the protocol texts open their
 * pages, back leaves the page.
 */
public class FragmentRouter implements VerifyPresenter, View.OnClickListener {

    private final Activity activity;
    private final VerifyView view;

    /**
     * Registers itself with the view, as the card-number pages create it for the holder page.
     */
    public FragmentRouter(Activity activity, VerifyView view) {
        this.activity = activity;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public boolean isVisible() {
        return true;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return this;
    }

    @Override
    public void onClick(View v) {
        // Ids not matched below do nothing.
        int id = v.getId();
        if (id == R.id.p_w_verify_user_info_next) {
            verifyUserInfo();
        } else if (id == R.id.p_w_verify_user_info_protocol_tv) {
            openPage(view.getProtocolUrl());
        } else if (id == R.id.p_w_bank_protocol_tv) {
            openPage(view.getAdditionProtocolUrl());
        } else if (id == R.id.phoneTopBack) {
            view.onCancelClick();
        }
    }

    private void openPage(String url) {
        // A null or empty URL opens nothing, so a protocol without a link does nothing when
        // clicked.
        if (url == null || url.isEmpty()) {
            return;
        }
        Options.Builder builder = new Options.Builder();
        // The URL is set as the builder's token, the only option set before build().
        builder.setToken(url);
        DeviceUtils.openWebPage(activity, builder.build());
    }

    private void verifyUserInfo() {
        // Every form value goes into the signed map, then each is read back from it for the call,
        // so the request carries exactly the signed values. The view's values are used as
        // returned, with no null or empty checks.
        String authCookie = DeviceUtils.getAuthCookie();
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", authCookie);
        params.put("order_code", view.getOrderCode());
        params.put("uid", view.getUid());
        params.put("card_num", view.getCardNum());
        params.put("card_type", view.getCardType());
        params.put("card_validity", view.getValidity());
        params.put("card_cvv2", view.getCvv());
        params.put("card_mobile", view.getPhone());
        params.put("cert_num", view.getIdCard());
        params.put("platform", PayChannel.getChannelCode(activity));
        params.put("user_name", view.getUserName());
        params.put("dfp", DeviceUtils.getDfp());
        String sign = SignUtils.signParams(params, authCookie);

        // VerifyView has no hide call, so ending this loading state is left to the view's
        // submitBindCard and showSubmitError.
        view.showLoading();
        BankCardApi.verifyUserInfo(authCookie, params.get("order_code"), params.get("uid"), params.get("card_num"),
                params.get("card_type"), params.get("card_validity"), params.get("card_cvv2"), params.get("card_mobile"),
                params.get("cert_num"), params.get("platform"), params.get("user_name"), params.get("dfp"), sign)
                .enqueue(new ResponseCallback<WVerifyUserInfoModel>() {
                    @Override
                    public void onSuccess(WVerifyUserInfoModel data) {
                        // A null answer gets the stock data-error text, and any code other than
                        // A00000 gets the server's msg.
                        if (data == null) {
                            view.showSubmitError(activity.getString(R.string.p_getdata_error));
                        } else if ("A00000".equals(data.code)) {
                            view.submitBindCard(data);
                        } else {
                            view.showSubmitError(data.msg);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PayLog.error(e);
                        // A transport failure is logged and shown as the network error text
                        // through the same submit-error path.
                        view.showSubmitError(activity.getString(R.string.p_network_error));
                    }
                });
    }
}
