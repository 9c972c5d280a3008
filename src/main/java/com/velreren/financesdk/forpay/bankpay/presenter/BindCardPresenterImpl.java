/*
 * Three signed requests share one pattern. Each builds a parameter map, signs it with the auth
 * cookie, then reads the same values back out of the map for the API call, so the request carries
 * exactly what was signed. Answers go straight to the view. The promotion and card-bin answers
 * pass through isShown first, but the order check's answer does not. Only the order check tests
 * the network first and shows loading. Clicks from the page and the title bar all arrive through
 * onClick, which routes them by view id.
 */
package com.velreren.financesdk.forpay.bankpay.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.api.request.BankCardApi;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardInfoModel;
import com.velreren.financesdk.forpay.bankcard.models.WPromotionalInfoModel;
import com.velreren.financesdk.forpay.bankcard.models.WVerifyBankCardNumModel;
import com.velreren.financesdk.forpay.bankcardpay.contract.BindCardPresenter;
import com.velreren.financesdk.forpay.bankcardpay.contract.BindCardView;
import com.velreren.financesdk.forpay.config.PayChannel;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.util.AndroidUtils;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.SignUtils;
import com.velreren.net.adapter.ResponseCallback;

import java.util.HashMap;
import java.util.Map;

/**
 * Drives a card-number page of binding a card. On resume it loads the order's promotion and the
 * holder's name (bank/activity/doc); the first twelve digits typed ask for the card's bank
 * (bank/cardBin); next has the pay server check the number for the order (bank/route), and A00000
 * goes on to the holder page. Back leaves the page; the clear/scan icon is the page's own. Requests
 * are signed with the auth cookie as the other bank-card requests.
 */
public class BindCardPresenterImpl implements BindCardPresenter, View.OnClickListener {

    private final Activity activity;
    private final BindCardView view;

    /**
     * The view holds its presenter as soon as this constructor runs, so the view must not be null.
     */
    public BindCardPresenterImpl(Activity activity, BindCardView view) {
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
        // This one listener serves every button and the title bar; onClick tells them apart by
        // view id.
        return this;
    }

    @Override
    public ThemeHandler getThemeHandler() {
        // No theme handler is supplied, so callers get null.
        return null;
    }

    @Override
    public Fragment getCurrentFragment() {
        // When the view is not a Fragment this returns null, and isShown then counts the page as
        // shown.
        return view instanceof Fragment ? (Fragment) view : null;
    }

    /** An answer that arrives after the page has gone (e.g. on to the scan result) is dropped. */
    private boolean isShown() {
        // A Fragment's getView is non-null only between onCreateView and onDestroyView, so an
        // answer that lands after the view is torn down is skipped.
        Fragment page = getCurrentFragment();
        return page == null || page.getView() != null;
    }

    @Override
    public boolean onBackPressed() {
        // Always returns true; nothing is cancelled or cleaned up here.
        return true;
    }

    @Override
    public void onClick(View v) {
        // Ids not matched below do nothing. The card-number page's next and the scan result page's
        // next both run the same order check.
        int id = v.getId();
        if (id == R.id.phoneTopBack) {
            view.exitPage();
        } else if (id == R.id.p_w_close_or_scan_img) {
            view.onRightButtonClick();
        } else if (id == R.id.p_w_bind_bank_card_next || id == R.id.qy_w_bankcardscan_result_next) {
            verifyCardNumForOrder();
        }
    }

    @Override
    public void onResume() {
        // The order code goes through nullToEmpty before it is signed. The call then takes order
        // code, platform and user id back out of the map, so the signed and sent values match.
        String authCookie = DeviceUtils.getAuthCookie();
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", authCookie);
        params.put("order_code", AndroidUtils.nullToEmpty(view.getOrderCode()));
        params.put("platform", PayChannel.getChannelCode(activity));
        params.put("user_id", DeviceUtils.getUserId());
        String sign = SignUtils.signParams(params, authCookie);
        BankCardApi.queryPromotionalInfo(authCookie, params.get("order_code"), params.get("platform"), params.get("user_id"), sign)
                .enqueue(new ResponseCallback<WPromotionalInfoModel>() {
                    @Override
                    public void onSuccess(WPromotionalInfoModel data) {
                        // A null answer, any code other than A00000, or a page that is gone is
                        // ignored with no message.
                        if (data != null && TextUtils.equals("A00000", data.code) && isShown()) {
                            view.onPromotionLoaded(data);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed promotion request is only logged, and the page goes on without
                        // it.
                        PayLog.error(e);
                    }
                });
    }

    @Override
    public void verifyCardNum(String cardNum) {
        String authCookie = DeviceUtils.getAuthCookie();
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", authCookie);
        params.put("card_num_first", cardNum);
        params.put("type", "1");
        String sign = SignUtils.signParams(params, authCookie);
        // The signed map holds the type "1" and the card prefix, and the same two values are
        // passed to the call directly.
        BankCardApi.queryBankCardInfo(authCookie, cardNum, "1", sign)
                .enqueue(new ResponseCallback<WBankCardInfoModel>() {
                    @Override
                    public void onSuccess(WBankCardInfoModel data) {
                        // The page check comes first, so a late answer shows neither bank info nor
                        // an error.
                        if (!isShown()) {
                            return;
                        }
                        if (data != null && TextUtils.equals("A00000", data.code)) {
                            view.showBankCardInfo(data);
                        } else {
                            // showCardNumError receives the raw model, which may be null here.
                            view.showCardNumError(data);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A transport error is only logged, so the page shows no card-number error
                        // for it.
                        PayLog.error(e);
                    }
                });
    }

    private void verifyCardNumForOrder() {
        // With no network the page shows the error text and sends no request, so loading never
        // starts.
        if (!AndroidUtils.isNetworkAvailable(activity)) {
            view.showError(activity.getString(R.string.p_network_error));
            return;
        }
        // Both callbacks below hide loading before anything else, so every answer ends it.
        view.showLoading();
        String authCookie = DeviceUtils.getAuthCookie();
        Map<String, String> params = new HashMap<>();
        params.put("authcookie", authCookie);
        params.put("order_code", AndroidUtils.nullToEmpty(view.getOrderCode()));
        params.put("card_num", view.getCardNum());
        params.put("platform", PayChannel.getChannelCode(activity));
        params.put("uid", DeviceUtils.getUserId());
        params.put("is_contract", AndroidUtils.nullToEmpty(view.getContractNo()));
        String sign = SignUtils.signParams(params, authCookie);
        BankCardApi.verifyBankCardNum(authCookie, params.get("order_code"), params.get("card_num"), params.get("platform"),
                params.get("uid"), params.get("is_contract"), sign)
                .enqueue(new ResponseCallback<WVerifyBankCardNumModel>() {
                    @Override
                    public void onSuccess(WVerifyBankCardNumModel data) {
                        // There is no isShown check here; this answer always reaches the view.
                        view.hideLoading();
                        if (data != null && TextUtils.equals("A00000", data.code)) {
                            view.onVerifyResult(data);
                        } else {
                            // A refusal shows the server's msg, and a null answer shows the stock
                            // data-error text.
                            view.showError(data != null ? data.msg : activity.getString(R.string.p_getdata_error));
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        PayLog.error(e);
                        view.hideLoading();
                        // A transport failure shows the same network text as the up-front check.
                        view.showError(activity.getString(R.string.p_network_error));
                    }
                });
    }

    /**
     * These two only show a fixed error text; the page decides when to call them.
     */
    @Override
    public void onTelNotBound() {
        view.showError(activity.getString(R.string.p_w_bind_tel_prompt));
    }

    @Override
    public void onCardTypeNotSupported() {
        view.showError(activity.getString(R.string.p_w_card_type_not_support));
    }
}
