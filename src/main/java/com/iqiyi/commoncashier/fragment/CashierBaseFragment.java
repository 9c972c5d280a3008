/*
 * Shared base for cashier payment screens. It turns a payment outcome into an activity result,
 * shows the loading, timeout and result screens, and builds pay requests and reporting strings. A
 * result goes through handlePayResult, which either opens a result fragment chosen by the concrete
 * subclass or ends the host activity at once through finishWithResult. finishWithResult is the
 * single exit that packs state, sub-state and result data into the returned Intent. The timeout
 * and retry timers live in fields so cancelTimers can stop them. The poll countdown runs through
 * PollTask, which changes pollCountdown and the poll timer fields directly.
 */
package com.iqiyi.commoncashier.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.basepay.base.BaseFragment2;
import com.iqiyi.basepay.dialog.PayDialog;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ResourceManager;
import com.iqiyi.basepay.utils.UriUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.pingback.QosDataModel;
import com.iqiyi.basepay.pingback.QosKeys;
import com.iqiyi.basepay.pingback.ResultCode;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.activity.QYCommonPayActivity;
import com.iqiyi.commoncashier.theme.ThemeManager;
import com.iqiyi.payment.flow.PaymentFlow;
import com.iqiyi.payment.model.CashierPayResultInternal;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.PayController;
import com.iqiyi.payment.paytype.models.PayType;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class CashierBaseFragment extends BaseFragment2{
    /**
     * Set to the time between the latest onStart and the following onStop; before the first onStop
     * it stays 0.
     */
    protected long pageDuration = 0;
    protected long pageStartTime = 0;

    /**
     * Replaced by a new model on every reportQos call, so it holds only the last report sent.
     */
    public QosDataModel qosData;

    protected String partnerId = "";
    protected String sourceType = "";
    protected String extraInfo = "";
    protected String orderNo = "";
    protected String pingbackTag = "";


    protected Timer timeoutTimer = null;
    protected TimerTask timeoutTask = null;

    protected Timer retryTimer = null;
    protected TimerTask retryTask = null;

    protected Timer pollTimer = null;
    protected TimerTask pollTask = null;
    /**
     * Shared with PollTask, which decrements it on the Timer thread; startPolling resets it to 3
     * before each run.
     */
    protected int pollCountdown = 3;

    /**
     * Read when the timeout dialog is dismissed, not when it is shown, so later changes reach the
     * reported sub-state.
     */
    protected int subState = 0;

    /**
     * Kept so a second showTimeoutDialog call can dismiss the earlier dialog before it builds a
     * new one.
     */
    private PayDialog timeoutDialog;
    protected PaymentFlow payApi;
    protected PayController payController;

    protected long pollStartTime = 0;

    protected boolean isTablet;

    /**
     * Stops only the timeout and retry pairs and nulls them so a later check sees no timer; the
     * poll timer and task are left running and stop themselves when the countdown reaches zero.
     */
    protected void cancelTimers() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }

        if (timeoutTask != null) {
            timeoutTask.cancel();
            timeoutTask = null;
        }

        if (retryTimer != null) {
            retryTimer.cancel();
            retryTimer = null;
        }

        if (retryTask != null) {
            retryTask.cancel();
            retryTask = null;
        }
    }

    public void dismissTimeoutDialog() {
        if (timeoutDialog != null) {
            timeoutDialog.dismiss();
        }
    }

    protected void showPayLoading(PayType payType) {
        if (isActivityAlive()) {
            // Card payments get the security loading animation and every other type, or a null
            // type, gets the generic one; both use the same message text.
            if (payType != null && "CARDPAY".equals(payType.payType)) {
                showCommonDialog(getString(R.string.pay_verifying_other), 0, "p_security_loading.json", 0);
            } else {
                showCommonDialog(getString(R.string.pay_verifying_other), 0, "pay_loading.json", 0);
            }
        }
    }

    public void showTimeoutDialog() {
        // Dismissing first keeps at most one timeout dialog on screen.
        dismissTimeoutDialog();

        timeoutDialog = PayDialog.create(getActivity(), null);
        timeoutDialog.setNegativeButtonBackground(getResources().getDrawable(ResourceManager.getInstance().getDrawableId("dialog_bg_8dp_corner")));
        timeoutDialog.setDividerColor(ResourceManager.getInstance().getColor( "color_ffeeeeee_26ffffff"));
        timeoutDialog.setPositiveButtonBackground(new ColorDrawable(Color.TRANSPARENT));
        timeoutDialog.setPositiveButtonColor(ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13"));

        PayDialog dialog = timeoutDialog;

        dialog.setDialogMessage(getString(R.string.p_pc_dialog_timeout_content));
        dialog.setPositiveButton(getString(R.string.p_ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                finishWithResult(null, 640004, subState);
            }
        });
        dialog.setMessageColor(ResourceManager.getInstance().getColor("color_ff333333_dbffffff"));
        // Back acts like OK: it dismisses the dialog and finishes with state 640004. Returning
        // true consumes the key so the activity does not handle back as well.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK && dialog != null) {
                    dialog.dismiss();
                    finishWithResult(null, 640004, subState);
                    return true;
                }
                return false;
            }
        });
        timeoutDialog.show();
    }

    protected void handlePayResult(Object obj) {
        // Anything that is not a CashierPayResultInternal, including null, finishes with state
        // 610001 and no result data, then shows the success toast.
        if (obj == null || !(obj instanceof CashierPayResultInternal)) {
            finishWithState((CashierPayResultInternal) null, 610001);
            ToastUtils2.showToast(getActivity(), getActivity().getString(R.string.p_pay_success));
        } else {
            CashierPayResultInternal internal = (CashierPayResultInternal) obj;
            showPayResultPage(internal);
        }
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The flag that is passed to the theme comes from the VIP login check, not from the screen
        // size.
        isTablet = PayBaseInfoUtils.isVipLoggedIn(getContext());
        ThemeManager.applyTheme(getContext(), isTablet);
    }

    @Override
    public void onStart() {
        super.onStart();
        pageStartTime = System.currentTimeMillis();
    }

    @Override
    public void onStop() {
        super.onStop();
        pageDuration = System.currentTimeMillis() - pageStartTime;
    }

    /**
     * Returns null when the arguments carry no uri. Query parameters that are absent stay null.
     * The amount is the chosen recharge's (fen; empty for an order of the cashier).
     */
    protected PayRequest buildPayModel(String amount) {
        PayRequest payRequest = null;
        Uri uri = UriUtils.getUri(getArguments());
        if (uri != null) {
            payRequest = new PayRequest();
            payRequest.partnerOrderNo = uri.getQueryParameter("partner_order_no");
            payRequest.partner = uri.getQueryParameter("partner");
            payRequest.amount = amount;
            payRequest.cashierType = (uri.getQueryParameter("cashierType"));
        }
        return payRequest;
    }

    protected void reportQos(String sv1, String sv2, String sv3, String sv4, String sv5) {
        // Example: sourceType "abc" gives diy_src "r_abc", while an empty sourceType gives "" with
        // no prefix.
        qosData = new QosDataModel();
        qosData.diy_step = ResultCode.codeB;
        qosData.diy_tag = pingbackTag;
        qosData.diy_reqtm = sv2;
        qosData.diy_backtm = "";
        qosData.diy_failtype = sv3;
        qosData.diy_failcode = sv4;
        qosData.diy_src = CommonUtils.isEmpty(sourceType) ? "" : "r_"+sourceType;
        qosData.diy_drawtm = sv5;
        qosData.diy_cashier = sv1;
        qosData.diy_partner = partnerId;
        qosData.diy_quiet = "0";
        qosData.diy_testmode = "0";
        qosData.diy_getskutm = "0";
        qosData.diy_iscache = "0";
        QosKeys.sendQos(qosData);
    }

    private void showPayResultPage(CashierPayResultInternal internal) {
        // With no result page requested, or with the activity gone, the server message is toasted
        // if present and the default success text otherwise, then the activity finishes with
        // 610001.
        if (!internal.isShowResultPage || !isActivityAlive()) {
            if (!CommonUtils.isEmpty(internal.getMessage())) {
                ToastUtils2.showToast(getActivity(), internal.getMessage());
            } else {
                ToastUtils2.showToast(getActivity(), getActivity().getString(R.string.p_pay_success));
            }
            finishWithState(internal, 610001);
        } else {
            // Requires the host to be a QYCommonPayActivity, or the cast fails; a null uri becomes
            // the string "null".
            String cashierUri = String.valueOf(((QYCommonPayActivity) getActivity()).getCashierUri());

            // The subclass checks run in order and the first match wins, so a type matching both
            // branches gets the QiDou recharge result page.
            if (this instanceof QiDouRechargeFragment) {
                addFragment(QidouRechargeResultFragment.newInstance(internal, cashierUri), true);
            } else if (this instanceof HalfRechargeFragment) {
                addFragment(QiDouResultHalfFragment.newInstance(internal, cashierUri), true);
            } else {
                addFragment(PayResultFragment.newInstance(internal, cashierUri), true);
            }
        }
    }

    public void finishWithResult(CashierPayResultInternal payResult, int resultState, int subState) {
        // Returning early when the activity is gone or already finishing keeps a second call, such
        // as a click followed by back, from setting the result again.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putInt("PAY_RESULT_STATE", resultState);
        bundle.putInt("PAY_RESULT_SUB_STATE", subState);
        bundle.putSerializable("PAY_RESULT_DATA", payResult != null ? payResult.generatePayResult() : null);
        intent.putExtras(bundle);
        // The result code is always RESULT_OK; the caller reads the outcome from PAY_RESULT_STATE
        // and PAY_RESULT_SUB_STATE.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    protected void finishWithState(CashierPayResultInternal payResult, int resultState) {
        // Same as finishWithResult with sub-state 0.
        finishWithResult(payResult, resultState, 0);
    }

    protected void setPayButton(TextView payButton, PayType payType, int resId) {
        // A null type or a dead activity leaves the button's text and visibility unchanged.
        if (payType == null || !isActivityAlive()) {
            return;
        }
        if ("CARDPAY".equals(payType.payType)) {
            // The tag mirrors the shown text, so callers can read the label from the tag.
            payButton.setText(getString(R.string.p_next_step));
            payButton.setTag(getString(R.string.p_next_step));
        } else {
            payButton.setText(getString(resId));
            payButton.setTag(getString(resId));
        }
        payButton.setVisibility(View.VISIBLE);
    }

    public String buildPayTypesJson(List<PayType> payTypes, int sortFrom) {
        // An empty or null list gives an empty string, not an empty JSON object.
        if (payTypes == null || payTypes.size() <= 0) {
            return "";
        }
        JSONObject json = new JSONObject();
        try {
            // Example: with sortFrom 1 and three types, type is "list" and the sort values are
            // "1", "2" and "3".
            if (payTypes.size() == 1) {
                json.put("type", "single");
            } else {
                json.put("type", "list");
            }

            JSONArray paysArray = new JSONArray();
            for (int i = 0; i < payTypes.size(); i++) {
                JSONObject payObj = new JSONObject();
                payObj.put("sort", String.valueOf((sortFrom + i)));

                if ("CARDPAY".equals(payTypes.get(i).payType)) {
                    // A card without a cardId is a new card, and one with a cardId is a bound
                    // card.
                    payObj.put("pay_type", CommonUtils.isEmpty(payTypes.get(i).cardId) ? "new_cardpay" : "binded_cardpay");
                    // Names containing that literal are tagged credit; other bound cards are
                    // debit, and new cards get an empty type.
                    if (payTypes.get(i).name.contains("信用卡")) {
                        payObj.put("card_type ", "credit");
                    } else {
                        payObj.put("card_type ", CommonUtils.isEmpty(payTypes.get(i).cardId) ? "" : "debit");
                    }

                } else {
                    payObj.put("pay_type", payTypes.get(i).payType);
                    payObj.put("card_type ", "");
                }

                // The bank code is the part of the icon file name between the last "/" and the last "_"
                if (!CommonUtils.isEmpty(payTypes.get(i).iconUrl) &&
                        payTypes.get(i).iconUrl.contains("/") &&
                        payTypes.get(i).iconUrl.contains("_")) {

                    // Example: ".../img/icbc_logo.png" gives "icbc". For "a_b/c.png" the last "_"
                    // comes before the last "/", so bank is "".
                    int indexStart = payTypes.get(i).iconUrl.lastIndexOf("/");
                    int indexEnd = payTypes.get(i).iconUrl.lastIndexOf("_");
                    if (indexEnd > indexStart) {
                        payObj.put("bank", payTypes.get(i).iconUrl.substring(indexStart + 1, indexEnd));
                    } else {
                        payObj.put("bank", "");
                    }

                } else {
                    payObj.put("bank", "");
                }

                if (!CommonUtils.isEmpty(payTypes.get(i).promotion)) {
                    payObj.put("activity", "Y");
                } else {
                    payObj.put("activity", "N");
                }
                if (payTypes.get(i).is_hide.equals("1")) {
                    payObj.put("fold", "Y");
                } else {
                    payObj.put("fold", "N");
                }
                paysArray.put(payObj);
            }
            json.put("value", paysArray);
        } catch (JSONException e) {
            LogUtils2.logInfo("CommonBaseFragment", e.toString());
        }
        return json.toString();
    }

    public String buildPayTypesQuery(List<PayType> payTypes, boolean isContainSort) {
        // An empty or null list never carries a sort part, even when isContainSort is true.
        if (payTypes == null || payTypes.size() <= 0) {
            return "activity=N;fold=N";
        }
        boolean activity = false;
        boolean fold = false;
        int sort = 0;
        for (int i = 0; i < payTypes.size(); i++) {
            if (!CommonUtils.isEmpty(payTypes.get(i).promotion)) {
                activity = true;
            }

            if (payTypes.get(i).is_hide.equals("1")) {
                fold = true;
            }

            if (isContainSort) {
                // Each loop step overwrites sort, so the result carries the last type's sort
                // value.
                sort = payTypes.get(i).sort;
            }
        }

        String payTypesInfo = "";
        if (activity) {
            payTypesInfo += "activity=Y";
        } else {
            payTypesInfo += "activity=N";
        }

        if (fold) {
            payTypesInfo += ";fold=Y";
        } else {
            payTypesInfo += ";fold=N";
        }

        if (isContainSort) {
            // Example: two types with sorts 1 and 2, where only the second is hidden and neither
            // has a promotion, give "activity=N;fold=Y;sort=2".
            payTypesInfo += ";sort=" + String.valueOf(sort);
        }

        return payTypesInfo;
    }

    public void setTitleBar(String title, int titleTextColor, int titleBarBgColor, int titleBarIconDrawable) {
        // Does nothing until payActivity is set.
        if (payActivity != null) {
            TextView titleView = (TextView) findViewById(com.iqiyi.basepay.R.id.phoneTitle);
            if (titleView != null) {
                titleView.setText(title);
                titleView.setTextColor(titleTextColor);
            }

            RelativeLayout rl = (RelativeLayout) findViewById(R.id.phone_pay_title);
            rl.setBackgroundColor(titleBarBgColor);

            ImageView back = (ImageView) findViewById(com.iqiyi.basepay.R.id.phoneTopBack);
            if (back != null) {
                // A positive resource id replaces the back icon; zero or less falls back to the
                // named default drawable.
                if (titleBarIconDrawable > 0) {
                    back.setBackgroundResource(titleBarIconDrawable);
                } else {
                    ViewUtils2.setBackgroundByName(back, "pic_top_back");
                }

            }
        }
    }

    // Counts down from 3 once per second, then closes the callback.
    protected void startPolling(final PollCallback callback) {
        pollCountdown = 3;
        // Shows 3 at once; the first tick comes 1000 ms later, then one tick each second until
        // zero.
        callback.onCountdown(pollCountdown);
        pollTimer = new Timer();
        pollTask = new PollTask(this, callback);
        pollTimer.schedule(pollTask, 1000, 1000);
    }

    /**
     * Both methods run on the UI thread through runnables posted by PollTask; close is called
     * once, when the countdown reaches zero.
     */
    interface PollCallback {
        void onCountdown(int seconds);
        void close();
    }
}
