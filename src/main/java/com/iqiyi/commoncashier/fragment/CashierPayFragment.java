/*
 * Shows a payment cashier page and runs a payment from it. readArguments takes an optional
 * CashierInfo and URI query values from the arguments; onViewCreated either renders that data at
 * once or asks QueryCashierPresenter to fetch it after 200 ms, and showCashier then fills the
 * title, subject, price, gift text, pay-type list and expiry countdown. Picking a pay type updates
 * the price and button label and sends a click pingback. The submit button builds a PayRequest and
 * sends it either to a standalone PaymentFlow (MONEY_PLUS_PAY with enough balance) or to the
 * PayController made in onViewCreated. The shared fields selectedPayType, cashierInfo and
 * orderTimeout link these steps: showCashier must run before a pay type can be picked or
 * submitted, and a timeout changes what closing the page does.
 */
package com.iqiyi.commoncashier.fragment;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.CharacterStyle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.pingback.PingbackSender;
import com.iqiyi.basepay.pingback.QosDataModel;
import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.basepay.util.AnimUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.util.PriceUtils;
import com.iqiyi.basepay.utils.ResourceManager;
import com.iqiyi.basepay.utils.ThemeBackgroundUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.utils.UriUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.adapter.PayTypeAdapter;
import com.iqiyi.commoncashier.contract.CashierPageView;
import com.iqiyi.commoncashier.contract.RefreshCallback;
import com.iqiyi.commoncashier.dialog.ExitDialogHelper;
import com.iqiyi.commoncashier.dialog.RetainDialog;
import com.iqiyi.commoncashier.model.CashierInfo;
import com.iqiyi.commoncashier.pingback.CommonCashierPingback;
import com.iqiyi.commoncashier.presenter.QueryCashierPresenter;
import com.iqiyi.commoncashier.theme.ThemeManager;
import com.iqiyi.commoncashier.util.PayChannelLabels;
import com.iqiyi.payment.handler.ErrorCodeHandler;
import com.iqiyi.payment.flow.PayCallback;
import com.iqiyi.payment.flow.PaymentFlow;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.Pay;
import com.iqiyi.payment.pay.PayController;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayLifecycle;
import com.iqiyi.payment.pay.PayView;
import com.iqiyi.payment.paytype.models.PayType;
import com.iqiyi.payment.paytype.view.PayTypesView;

import java.util.ArrayList;
import java.util.List;

public class CashierPayFragment extends CashierBaseFragment implements CashierPageView, PayView {
    /**
     * Page title; showTitle picks its text from isFreeDut.
     */
    private TextView floatTitle;
    /**
     * Created in onViewCreated from this fragment and the uri; onRefresh is called on it only when
     * no CashierInfo came in the arguments.
     */
    private RefreshCallback cashierPresenter;
    /**
     * Looked up lazily from the host activity the first time an exit animation is built.
     */
    private LinearLayout pageContainer;
    /**
     * Set only by onOrderTimeout and never cleared here; while true, finishCashier shows the
     * timeout dialog instead of the exit dialog.
     */
    private boolean orderTimeout;

    private TextView submitButton=null;
    /**
     * Current choice, null until showCashier or the selection callback sets it; submitPay,
     * getPayChannel and the pingbacks all read it.
     */
    private PayType selectedPayType =null;
    private PayTypesView payTypesView=null;

    /**
     * Comes from the arguments or from the presenter through showCashier, which replaces it on
     * each call; pricing, title, timer and pingbacks read it.
     */
    private CashierInfo cashierInfo;
    private Uri uri;
    private TextView bottomBanner;
    /**
     * Read from the partner_order_no query parameter and passed to the exit dialog and its
     * pingbacks.
     */
    private String partnerOrderNo="";
    private View mainContainer;
    private View titleLayout;

    /**
     * At most one timer runs: startCountDown cancels the previous one, and cancelCountDown also
     * drops the reference.
     */
    private CountDownTimer countDownTimer;

    @Override
    public Animation onCreateAnimation(int transit, boolean enter, int nextAnim) {
        if (enter) {
            return AnimUtils.enterAnim();
        } else {
            // The container lives in the activity layout, so it is looked up there the first time
            // an exit animation is built.
            if (pageContainer == null) {
                pageContainer = (LinearLayout) getActivity().findViewById(R.id.page_container);
            }
            // Before the exit animation plays, the page container background is set to
            // transparent.
            pageContainer.setBackgroundColor(Color.TRANSPARENT);
            return AnimUtils.exitAnim();
        }
    }

    @Override
    public void onBack() {
        // A back press takes the same route as the close button, so the exit or timeout dialog can
        // step in.
        finishCashier();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_common_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // readArguments must run before the presenter is created, because it sets uri and
        // cashierInfo; initViews must run before showCashier, which uses payTypesView and
        // submitButton.
        hideKeyboard();
        readArguments();
        initViews();

        cashierPresenter = new QueryCashierPresenter(this, uri);
        // This fragment is the PayView for the controller, which calls back into showLoading and
        // showStep.
        payController = PayController.create(2, payActivity, this);
        // CashierInfo passed in the arguments is shown at once with refresh true, so no QoS report
        // is sent. Otherwise data is fetched after 200 ms, but only if the activity is still alive
        // when the delay ends.
        if (cashierInfo != null) {
            showCashier(true, cashierInfo, "");
        } else {
            view.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (isActivityAlive()) {
                        cashierPresenter.onRefresh();
                    }
                }
            }, 200L);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // When the value from PayBaseInfoUtils.isVipLoggedIn differs from isTablet, it is stored,
        // the theme is applied again with it and the views are restyled. Otherwise the styles stay
        // as they were.
        if (isTablet != PayBaseInfoUtils.isVipLoggedIn(getContext())) {
            isTablet = PayBaseInfoUtils.isVipLoggedIn(getContext());
            ThemeManager.applyTheme(getContext(), isTablet);
            applyStyles();
        }
        // On every resume with a live controller, open dialogs are dismissed and the controller's
        // retry is called.
        if (payController != null) {
            dismissDialogs();
            payController.retry();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The controller is reset and dropped so later resumes skip retry. The timer is then
        // stopped and the page duration pingback is sent with the inherited pageDuration and
        // partnerId.
        if (payController != null) {
            payController.reset();
            payController = null;
        }
        cancelCountDown();
        CommonCashierPingback.sendPayDuration(String.valueOf(pageDuration), partnerId);
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    @Override
    public void showLoading() {
        // getString needs an attached fragment, so nothing is shown once the activity is gone.
        if (isActivityAlive()) {
            showLoadingText(getString(R.string.pay_verifying_other));
        }
    }

    @Override
    public void showStep(int methodId) {
        // methodId is ignored; the loading view is always shown for the current selection.
        showPayLoading(selectedPayType);
    }

    private void initViews() {
        mainContainer = findViewById(R.id.main_container);
        titleLayout = findViewById(R.id.title_layout);
        floatTitle = (TextView) findViewById(R.id.float_page_title);
        bottomBanner = (TextView) findViewById(R.id.bottom_banner);
        // payTypesView, the submit button and the close button are looked up on the host activity,
        // not on this fragment's view, so they must exist in the activity layout. payTypesView is
        // used without a null check.
        payTypesView = (PayTypesView) getActivity().findViewById(R.id.page_linear_p2);
        payTypesView.setFocusable(false);
        PayTypeAdapter payTypeAdapter = new PayTypeAdapter();
        payTypeAdapter.setColors(ResourceManager.getInstance().getColor(""), ResourceManager.getInstance().getColor(""));
        payTypesView.setPayTypeItemAdapter(payTypeAdapter);
        bindSubmitButton();

        View closeBtn = getActivity().findViewById(R.id.float_title_close_btn);
        if (closeBtn != null) {
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finishCashier();
                }
            });
        }
        // On selection the button label is set (p_vip_paysubmit2 when isFreeDut is 1 or 2), the
        // choice is stored, price and gift text are refreshed, and a click pingback is sent with a
        // 1-based position. Returning true accepts the selection.
        payTypesView.setOnPayTypeSelectedCallback(new PayTypesView.OnPayTypeSelectedCallback() {
            @Override
            public boolean onPayTypeSelected(PayType payType, int position) {
                if (cashierInfo != null && (cashierInfo.isFreeDut == 1 || cashierInfo.isFreeDut == 2)) {
                    setPayButton(submitButton, payType, R.string.p_vip_paysubmit2);
                } else {
                    setPayButton(submitButton, payType, R.string.p_vip_paysubmit);
                }

                selectedPayType = payType;
                updateAmount(selectedPayType);
                updateGiftTitle(selectedPayType);
                List<PayType> payTypes = new ArrayList<>();
                payTypes.add(selectedPayType);
                position = position + 1; //位置从0开始变成从1开始
                // For a folded pay type, the reported position also counts every pay type whose
                // is_hide is not "1". For example, adapter position 1 with three unfolded types is
                // reported as 1 + 1 + 3 = 5.
                if (selectedPayType.is_hide.equals("1")) { //选择了折叠支付方式
                    int hidePayTypeCount = 0; //需要加上未折叠支付方式的数量
                    if (cashierInfo.payTypes != null) {
                        for (int i = 0; i < cashierInfo.payTypes.size(); i++) {
                            if (!cashierInfo.payTypes.get(i).is_hide.equals("1")) {
                                hidePayTypeCount = hidePayTypeCount + 1;
                            }
                        }
                    }
                    position = position + hidePayTypeCount;
                }
                String payTypeData = buildPayTypesJson(payTypes, position);
                CommonCashierPingback.sendPayTypeClick(getPayChannel(), String.valueOf(position), partnerId, payTypeData);
                return true;
            }
        });
        // Toggling the fold view only sends a pingback; the unfold flag is not used.
        payTypesView.setOnFoldViewClickCallback(new PayTypesView.OnFoldViewClickCallback() {
            @Override
            public void onFoldViewClick(boolean unfold) {
                CommonCashierPingback.sendMorePayTypeClick(partnerId);
            }
        });
        // Styling runs after all lookups above, since applyStyles themes those same views.
        applyStyles();
    }

    public void finishCashier() {
        // The exit dialog appears only when data with at least one pay type is loaded. Without it
        // the page finishes at once with code 630003 and the current subState. After a timeout,
        // submitting is disabled and the timeout dialog is shown instead.
        if (cashierInfo != null && cashierInfo.payTypes != null && cashierInfo.payTypes.size() > 0) {
            if (!orderTimeout) {
                showExitDialog();
                CommonCashierPingback.sendBackClick(partnerId);
            } else {
                submitButton.setClickable(false);
                showTimeoutDialog();
            }
        } else {
            finishWithResult(null, 630003, subState);
        }
    }

    /**
     * The argument is ignored; the presenter used here is the one created in onViewCreated.
     */
    @Override
    public void setPresenter(RefreshCallback presenter) {}

    @Override
    public void showError(String action, String actionSource, PayLifecycle payLifecycle) {}

    public void hideKeyboard() {
        // Calls CommonUtils.setTransparentNavigation on the host activity, and only while that
        // activity is alive.
        if (isActivityAlive()) {
            CommonUtils.setTransparentNavigation(getActivity());
        }
    }

    public void bindSubmitButton() {
        // The network check runs before submitPay, so a tap while offline only shows a toast and
        // starts nothing.
        submitButton = (TextView) getActivity().findViewById(R.id.submitButton);
        if (submitButton != null) {
            submitButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (!CommonUtils.isNetworkConnected(getContext())) {
                        ToastUtils2.showToast(getContext(), getString(R.string.p_net_error2));
                        return;
                    }
                    submitPay();
                }
            });
        }
    }

    private void submitPay() {
        // With no selection the method returns before any request or pingback.
        if (selectedPayType == null) {
            ToastUtils2.showToast(payActivity, payActivity.getString(R.string.p_select_paymethod));
            return;
        }

        // Loading is shown before the request is built. If buildPayModel returns null, no payment
        // starts, but the go-pay pingback at the end is still sent.
        showPayLoading(selectedPayType);
        PayRequest payRequest = buildPayModel("");
        if (payRequest != null) {
            payRequest.payType = selectedPayType.payType;
            payRequest.cardId = selectedPayType.cardId;
            // marketDisplay is false whenever cashierInfo is null.
            payRequest.marketDisplay = cashierInfo != null && cashierInfo.market_display;

            // The fingerprint flag comes from mWalletInfo, while walletInfo is copied from
            // cashierInfo.walletInfo; both are set only when mWalletInfo is present.
            if (cashierInfo != null && cashierInfo.mWalletInfo != null) {
                payRequest.fingerprintOpen = cashierInfo.mWalletInfo.isFingerprintOpen;
                payRequest.walletInfo = cashierInfo.walletInfo;
            }

            // QoS fields are rewritten on each submission. diy_waittm is the time since
            // pollStartTime, which showCashier and showPayError reset.
            if (qosData != null) {
                qosData.diy_autorenew = "0";
                qosData.diy_paytype = selectedPayType.payType;
                qosData.diy_payname = PayChannelLabels.labelFor(qosData.diy_paytype);
                qosData.diy_pid ="";
                qosData.diy_waittm = TimeUtils.getElapsedTime(pollStartTime);
                qosData.diy_quiet = "0";
                qosData.diy_testmode = "0";
                qosData.diy_appid ="";
                qosData.diy_sku = "";
            }

            //MONEY_PLUS_PAY 且余额充足时走单独的支付流程，跳过底层Pay类相关的代码
            if ("MONEY_PLUS_PAY".equals(selectedPayType.payType) && !selectedPayType.lackOfBanlance) {
                // A new PaymentFlow is made on each submission and kept in payApi, because the
                // callbacks read its orderCostTime and payResultCostTime.
                payApi = new PaymentFlow();
                // Final copy so the anonymous callback can read the order numbers and payType for
                // its pingbacks.
                final PayRequest request = payRequest;
                payApi.startPay(getActivity(), payRequest, new PayCallback() {
                    @Override
                    public void onNeedAction(String action, String actionSource, PayLifecycle payLifecycle) {

                    }

                    @Override
                    public void onSuccess(Object taskResultData) {
                        dismissDialogs();
                        //QOS Ping
                        PingbackSender.sendGpayPingback(String.valueOf(5), request.orderNo, request.partnerOrderNo,
                                payApi.payResultCostTime, request.payType, "",
                                "", payApi.orderCostTime, "");

                        handlePayResult(taskResultData);
                    }

                    @Override
                    public void onResult(PayError payError) {
                        // The default message is p_pay_fail. subState becomes 1 only when the
                        // error has a message, no cause and type 4. The error pingback is sent for
                        // any non-null error, even after the activity is gone.
                        dismissDialogs();
                        if (isActivityAlive()) {
                            String errorMessage = getString(R.string.p_pay_fail);
                            if (payError != null && !CommonUtils.isEmpty(payError.getErrorMsg())) {
                                errorMessage = payError.getErrorMsg();
                                if (payError.cause == null && payError.getType() == 4) {
                                    subState = 1;
                                }
                            }
                            ToastUtils2.showToast(getActivity(), errorMessage);
                        }
                        if (payError != null) {
                            PingbackSender.sendGpayPingback(String.valueOf(payError.getErrorCode()), request.orderNo, request.partnerOrderNo,
                                    payApi.payResultCostTime, request.payType, "",
                                    payError.getReportInfo(), payApi.orderCostTime, "");
                        }
                    }
                });
            } else {

                // The controller is registered as PayController's instance before paying.
                PayController.setInstance(payController);
                payController.pay(selectedPayType.payType, payRequest, qosData, true, new Pay.PayCallback() {
                    @Override
                    public void onSuccess(Object request, Object result, String action, String source, QosDataModel qosData) {
                        dismissDialogs();
                        // The QoS model returned by the pay flow replaces the fragment's own for
                        // later reports.
                        CashierPayFragment.this.qosData = qosData;
                        handlePayResult(result);
                    }

                    @Override
                    public void onFailure(Object request, PayError error) {
                        dismissDialogs();
                        if (getActivity() != null && error != null) {
                            // Code "-198" first reorders the pay types. ErrorCodeHandler then gets
                            // the error code, and a toast is shown only when it returns false: the
                            // error's own message, or p_pay_fail if it has none.
                            String errorCode = error.getErrorCode();
                            if ("-198".equals(errorCode)) { //余额不足，折叠当前支付方式
                                refreshPayTypesAfterLackOfBalance();
                            }
                            if (!ErrorCodeHandler.handleErrorCode(getActivity(), errorCode)) {
                                if (CommonUtils.isEmpty(error.getErrorMsg())) {
                                    ToastUtils2.showToast(getActivity(), getString(R.string.p_pay_fail));
                                } else {
                                    ToastUtils2.showToast(getActivity(), error.getErrorMsg());
                                }
                            }

                            // subState becomes 1 for type 4 errors that have no cause, or whose
                            // cause reports WXFinishNull or WXFinishWrong; other causes leave it
                            // unchanged.
                            if (error.getType() == 4) {
                                if (error.cause == null) {
                                    subState = 1;
                                } else if ("WXFinishNull".equals(error.cause.getReportInfo())) {
                                    subState = 1;
                                } else if ("WXFinishWrong".equals(error.cause.getReportInfo())) {
                                    subState = 1;
                                }
                            }
                        }
                    }
                });
            }
        }

        //点击支付按钮pingback
        List<PayType> payTypes = new ArrayList<>();
        // Sent once per tap, after either pay path has started or when the request was null.
        payTypes.add(selectedPayType);
        String payTypeData = buildPayTypesQuery(payTypes, true);
        CommonCashierPingback.sendGoPayClick(getPayChannel(), partnerId, sourceType, extraInfo, orderNo, payTypeData);
    }

    //获取pingback里用到的支付渠道
    private String getPayChannel() {
        // CARDPAY is split by cardId: empty gives new_cardpay and set gives binded_cardpay. Other
        // types report their payType, and no selection gives "".
        String payChannel = "";
        if (selectedPayType != null) {
            if ("CARDPAY".equals(selectedPayType.payType)) {
                payChannel = CommonUtils.isEmpty(selectedPayType.cardId) ? "new_cardpay" : "binded_cardpay";
            } else {
                payChannel = selectedPayType.payType;
            }
        }
        return payChannel;
    }

    private void startCountDown() {
        // Each start replaces the running timer, so a refreshed cashier restarts the countdown
        // from the new expire_time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // expire_time is taken as seconds and turned into milliseconds, with a tick each second;
        // for example 900 gives 900000 ms and about 900 ticks of formatted remaining time.
        countDownTimer = new CountDownTimer(cashierInfo.expire_time * 1000, 1000) {
            @Override
            public void onTick(long l) {
                String leftTimeStr = TimeUtils.formatCountdown(payActivity, l);
                setTimeText(leftTimeStr);
            }

            @Override
            public void onFinish() {
                // When the countdown ends, it goes through the same timeout path as an order that
                // has already expired.
                onOrderTimeout();
            }
        };
        countDownTimer.start();
    }

    private void cancelCountDown() {
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }

    private void readArguments() {
        Bundle bundle = getArguments();
        if (bundle != null) {
            // CashierInfo is optional; it is present only when the two-argument newInstance was
            // used. The uri comes back through UriUtils.getUri from the bundle, where newInstance
            // stores it under uri_data.
            cashierInfo = (CashierInfo) bundle.getSerializable("arg_cashier_info");
            uri = UriUtils.getUri(bundle);
            if (uri != null) {
                // partner, rpage, block and rseat fill the inherited partnerId, sourceType,
                // extraInfo and orderNo, which are passed into the pingbacks.
                partnerId = uri.getQueryParameter("partner");
                sourceType = uri.getQueryParameter("rpage");
                extraInfo = uri.getQueryParameter("block");
                orderNo = uri.getQueryParameter("rseat");
                partnerOrderNo = uri.getQueryParameter("partner_order_no");
                pingbackTag = uri.getQueryParameter("");
            }
        }
    }

    public void setupExpireTimer() {
        // When no_expire_time is "1", the time text is hidden. Otherwise a positive expire_time
        // starts the countdown, and zero or less times out at once; for example expire_time 0
        // shows the timeout dialog as soon as the page renders.
        if (cashierInfo != null && !"1".equals(cashierInfo.no_expire_time)) {
            if (cashierInfo.expire_time > 0) {
                startCountDown();
            } else {
                onOrderTimeout();
            }
        } else {
            setTimeText("");
        }
    }

    private void onOrderTimeout() {
        // The flag is set first so any later close goes to the timeout dialog. The button then
        // shows the timeout text and stops taking clicks, and the timer is stopped.
        orderTimeout = true;
        setTimeText(payActivity.getString(R.string.p_pc_ordertimeout));
        submitButton.setText(payActivity.getString(R.string.p_pc_ordertimeout));
        submitButton.setClickable(false);
        cancelCountDown();
        showTimeoutDialog();
    }

    public void showTitle() {
        if (floatTitle != null) {
            String title;
            if (cashierInfo != null) {
                // isFreeDut values 1 and 2 get the second title; any other value, or no data, gets
                // the default one.
                if (cashierInfo.isFreeDut == 1 || cashierInfo.isFreeDut == 2) {
                    title = getString(R.string.p_float_title2);
                } else {
                    title = getString(R.string.p_float_title);
                }
            } else {
                title = getString(R.string.p_float_title);
            }
            floatTitle.setText(title);
            floatTitle.setVisibility(View.VISIBLE);
        }
    }

    public void setSubject(String subject) {
        TextView subjectTitle = (TextView) getActivity().findViewById(R.id.subjectTitle);
        // An empty subject leaves the previous text, but the divider is still shown.
        if (subjectTitle != null  && !CommonUtils.isEmpty(subject)) {
            subjectTitle.setText(subject);
        }

        //显示分割线
        View divLine = getActivity().findViewById(R.id.divLine);
        if (divLine != null) {
            divLine.setVisibility(View.VISIBLE);
        }
    }

    public void setTimeText(String time) {
        TextView timeTitle = (TextView) getActivity().findViewById(R.id.timeTitle);
        if (timeTitle != null) {
            // An empty string hides the time view; setupExpireTimer uses this when there is no
            // expiry.
            if (!CommonUtils.isEmpty(time)) {
                timeTitle.setText(time);
                timeTitle.setVisibility(View.VISIBLE);
            } else {
                timeTitle.setVisibility(View.GONE);
            }
        }
    }

    public void updateGiftTitle(PayType payType) {
        TextView giftTitle = (TextView) getActivity().findViewById(R.id.giftTitle);
        if (payType != null && giftTitle != null) {
            // At most one message shows, by priority: discount, then gift message, then the
            // product discount description. For example, a type with offPrice 500 and a gift shows
            // only the discount text.
            if (payType.hasOff && payType.offPrice > 0) { //存在优惠
                giftTitle.setVisibility(View.VISIBLE);
                String offPrice = PriceUtils.formatPrice(payType.offPrice);
                giftTitle.setText(getString(R.string.p_off_price) + offPrice);
                return;
            } else { //没有优惠
                giftTitle.setVisibility(View.GONE);
            }

            //赠送信息
            if (payType.hasGift && !CommonUtils.isEmpty(payType.giftMsg)) {
                giftTitle.setVisibility(View.VISIBLE);
                giftTitle.setText(payType.giftMsg);
                return;
            } else { //没有赠送信息
                giftTitle.setVisibility(View.GONE);
            }

            //显示产品信息优惠描述
            if (!CommonUtils.isEmpty(cashierInfo.productDiscountDescription)) {
                giftTitle.setVisibility(View.VISIBLE);
                giftTitle.setText(cashierInfo.productDiscountDescription);
            } else {
                giftTitle.setVisibility(View.GONE);
            }

        }
    }

    public void updateAmount(PayType payType) {
        long price;
        // With hasOff the price is fee minus offPrice; for example fee 3000 and offPrice 500 show
        // 2500. payType must not be null here.
        if (payType.hasOff) {
            price = cashierInfo.fee - payType.offPrice;
        } else {
            price = cashierInfo.fee;
        }

        showPrice(price);

        // The button label follows the same isFreeDut rule as the selection callback.
        if (cashierInfo != null && (cashierInfo.isFreeDut == 1 || cashierInfo.isFreeDut == 2)) {
            setPayButton(submitButton, payType, R.string.p_vip_paysubmit2);
        } else {
            setPayButton(submitButton, payType, R.string.p_vip_paysubmit);
        }
    }

    private void refreshPayTypesAfterLackOfBalance() {
        if (isActivityAlive()) {
            int maxIndex = 0;
            int lackBalanceIndex = -1;
            // All pay types are unfolded. The selected one, matched by reference, is marked
            // lackOfBanlance, so a later MONEY_PLUS_PAY submit of it goes through PayController
            // instead of PaymentFlow. The largest sort value is tracked along the way.
            if (selectedPayType != null && cashierInfo != null && cashierInfo.payTypes != null) {
                for (int i = 0; i < cashierInfo.payTypes.size(); i++) { //显示全部支付方式
                    cashierInfo.payTypes.get(i).is_hide = "0";
                    if (selectedPayType == cashierInfo.payTypes.get(i)) {
                        cashierInfo.payTypes.get(i).lackOfBanlance = true;
                        lackBalanceIndex = i;
                    }
                    if (cashierInfo.payTypes.get(i).sort > maxIndex) {
                        maxIndex = cashierInfo.payTypes.get(i).sort;
                    }
                }
                // Unless it is already last, the short-balance type gets sort maxIndex + 2, loses
                // its recommendation and moves to the end. It is added before it is removed, so
                // the index still points at the original; for example A,B,C with A short becomes
                // A,B,C,A and then B,C,A.
                if (lackBalanceIndex >= 0 && lackBalanceIndex < cashierInfo.payTypes.size() - 1) { //余额不足的支付方式放到最后
                    PayType payType = cashierInfo.payTypes.get(lackBalanceIndex);
                    payType.sort = maxIndex + 2;
                    payType.recommend = "0";
                    cashierInfo.payTypes.add(payType);
                    cashierInfo.payTypes.remove(lackBalanceIndex);
                }
            }
            // The first entry's payType is passed as the selection, so after the move a different
            // type is chosen and price and gift text follow it.
            payTypesView.updatePayTypes(cashierInfo.payTypes, cashierInfo.payTypes.get(0).payType);
            selectedPayType = payTypesView.getSelectedPayType();
            updateAmount(selectedPayType);
            updateGiftTitle(selectedPayType);
        }
    }

    private void showExitDialog() {
        // Giving up finishes with code 630003 and the current subState. Continuing only sends a
        // pingback and leaves the page open.
        ExitDialogHelper.showExitDialog(getHostActivity(), cashierInfo, partnerId, partnerOrderNo, new RetainDialog.OnRetainListener() {
            @Override
            public void onGiveUp() {
                CommonCashierPingback.sendGiveUpClick(partnerId, partnerOrderNo);
                finishWithResult(null, 630003, subState);
            }

            @Override
            public void onContinue() {
                CommonCashierPingback.sendContinueClick(partnerId, partnerOrderNo);
            }
        });
    }

    private void applyStyles() {
        ViewUtils2.setThemeBackground(mainContainer, "");
        ViewUtils2.setThemeBackground(titleLayout, "");
        ViewUtils2.setThemeBackgroundColor(floatTitle, "");
        ViewUtils2.setThemeText(floatTitle, "");
        ImageView closeTopBtn = (ImageView) findViewById(R.id.float_title_close_btn);
        ViewUtils2.setThemeImage(closeTopBtn, "pic_common_close");
        ViewUtils2.setThemeBackgroundColor(findViewById(R.id.float_title_line), "");

        TextView timeTitle = (TextView) findViewById(R.id.timeTitle);
        ViewUtils2.setThemeText(timeTitle, "");
        // setCompoundDrawables needs bounds already set, so the timer icon is sized to its minimum
        // width and height and placed left of the time text with 6 dp padding.
        Drawable drawable = getResources().getDrawable(ResourceManager.getInstance().getDrawableId("pic_common_timer"));
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        timeTitle.setCompoundDrawables(drawable, null, null, null);
        timeTitle.setCompoundDrawablePadding(CommonUtils.dpToPx(getContext(), 6));

        ViewUtils2.setThemeText((TextView) findViewById(R.id.priceTitle), "");
        ViewUtils2.setThemeText((TextView) findViewById(R.id.giftTitle), "");
        ViewUtils2.setThemeBackground(findViewById(R.id.giftTitle), "pic_common_gift_icon");
        ViewUtils2.setThemeText((TextView) findViewById(R.id.subjectTitle), "");
        ViewUtils2.setThemeBackgroundColor(findViewById(R.id.divLine), "");

        ViewUtils2.setThemeBackgroundColor(payTypesView, "");
        ViewUtils2.setThemeBackgroundColor(submitButton, "");

        ViewUtils2.setThemeBackground(findViewById(R.id.submitLoading), "pic_common_submit_loading");
    }


    private void showPrice(long price) {
        TextView priceTitle = (TextView) getActivity().findViewById(R.id.priceTitle);
        if (priceTitle != null) {
            if (cashierInfo != null && cashierInfo.isFreeDut == 1) { //静默代扣不显示价格
                priceTitle.setText(getString(R.string.p_float_title3));
            } else {
                // The formatted price gets a 16 dp AbsoluteSizeSpan on its first character only. A
                // false dip flag means the size is in pixels, so it is converted with dpToPx.
                // isFreeDut 2 still shows a price; only 1 replaces it with text.
                String valueS = "" + PriceUtils.formatPrice(price);
                Spannable s = new SpannableString(valueS);
                CharacterStyle style = new AbsoluteSizeSpan(CommonUtils.dpToPx(getContext(), 16), false);
                s.setSpan(style, 0, 1, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                priceTitle.setText(s);
            }
        }
    }

    @Override
    public void showCashier(boolean refresh, CashierInfo cashierInfo, String errorMessage) {
        // The data is stored before the alive check, so it is kept even when nothing is rendered.
        this.cashierInfo = cashierInfo;
        if (isActivityAlive()) {
            long startTime = System.nanoTime();
            // With no data or no pay types, the page shows a toast, finishes the activity and
            // sends the load-fail pingback without rendering.
            if (cashierInfo == null || cashierInfo.payTypes == null || cashierInfo.payTypes.isEmpty()) {
                ToastUtils2.showToast(getActivity(), getString(R.string.p_getdata_error));
                getActivity().finish();
                CommonCashierPingback.sendLoadFail();
                return;
            }
            showTitle();
            updateProductDesc();
            setSubject(cashierInfo.subject);
            // On a refresh the previous selection is kept by its payType; null lets the view
            // choose its default.
            payTypesView.updatePayTypes(cashierInfo.payTypes, selectedPayType == null ? null : selectedPayType.payType);
            selectedPayType = payTypesView.getSelectedPayType();
            updateAmount(selectedPayType);
            updateGiftTitle(selectedPayType);
            setupExpireTimer();
            // Clicks are turned back on here, after the timer setup, so a new order left clickable
            // by an earlier timeout works again. An order that has already expired stays disabled
            // only if onOrderTimeout ran before this line.
            submitButton.setClickable(true);
            String showPayTypeData = buildPayTypesQuery(cashierInfo.payTypes, false);
            String payTypeData = buildPayTypesJson(cashierInfo.payTypes, 1);
            CommonCashierPingback.sendPayResult(getPayChannel(), partnerId, sourceType, extraInfo, orderNo, showPayTypeData, payTypeData);
            applyStyles();
            // QoS is reported only when refresh is false, with the render time measured from
            // startTime; the argument path in onViewCreated passes true.
            if (!refresh) {
                reportQos("common" , errorMessage, "", "", TimeUtils.getElapsedTime(startTime));
            }
            // Restarted after rendering, so diy_waittm in submitPay measures the time from display
            // to submission.
            pollStartTime = System.nanoTime();
        } else {
            CommonCashierPingback.sendLoadFail();
        }
    }

    private void updateProductDesc() {
        if (bottomBanner != null) {
            // productDescription wins over the activity copy, and the banner is hidden when
            // neither is present.
            if (cashierInfo != null && !CommonUtils.isEmpty(cashierInfo.productDescription)) {
                bottomBanner.setText(cashierInfo.productDescription);
                bottomBanner.setVisibility(View.VISIBLE);
            } else if (cashierInfo != null && cashierInfo.cashierActivityInfo != null && !CommonUtils.isEmpty(cashierInfo.cashierActivityInfo.cashierCopy)) {
                bottomBanner.setText(cashierInfo.cashierActivityInfo.cashierCopy);
                bottomBanner.setVisibility(View.VISIBLE);
            } else {
                bottomBanner.setVisibility(View.GONE);
            }
            ViewUtils2.setThemeTextColor(bottomBanner, 0xffff7e00, 0xffeb7f13);
            ThemeBackgroundUtils.setThemedSolidBackground(bottomBanner, 0xfffff7e7, 0xfff4ecdb, 0f);
        }
    }

    @Override
    public void showPayError(String error, String code, String errorDesc, String errorReason) {
        if (getContext() != null) {
            // Falls back to p_getdata_error when the message is empty. The page then finishes with
            // code 650005 after the load-fail and QoS reports.
            if (CommonUtils.isEmpty(error)) {
                ToastUtils2.showToast(getContext(), getContext().getString(R.string.p_getdata_error));
            } else {
                ToastUtils2.showToast(getContext(), error);
            }
        }
        CommonCashierPingback.sendLoadFail();
        // 重置计时起点
        pollStartTime = System.nanoTime();
        reportQos("common", code, errorDesc, errorReason, "");
        finishWithResult(null, 650005, subState);
    }

    public static CashierPayFragment newInstance(Uri uri) {
        CashierPayFragment fragment = new CashierPayFragment();
        Bundle data = new Bundle();
        // The uri is stored as a string under uri_data, the key readArguments reads back through
        // UriUtils.getUri; a null uri throws here.
        data.putString("uri_data", uri.toString());
        fragment.setArguments(data);
        return fragment;
    }

    public static CashierPayFragment newInstance(Uri uri, CashierInfo cashierInfo) {
        CashierPayFragment fragment = new CashierPayFragment();
        Bundle data = new Bundle();
        data.putString("uri_data", uri.toString());
        // With the CashierInfo serialized under arg_cashier_info, onViewCreated renders it
        // directly and skips the delayed fetch.
        data.putSerializable("arg_cashier_info", cashierInfo);
        fragment.setArguments(data);
        return fragment;
    }
}
