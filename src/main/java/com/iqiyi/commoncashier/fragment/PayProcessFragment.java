/*
 * Runs the payment step of a recharge cashier page. startPay checks the network, the chosen pay
 * type and product, and whether the parsed amount lies within the limits in RechargeInfo, then
 * hands off to payWithChannel. payWithChannel builds a PayRequest, fills the QoS fields and starts
 * payment in one of two ways: a fresh PaymentFlow for MONEY_PLUS_PAY when the balance is enough,
 * or the shared payController for every other case. Both ways dismiss dialogs and pass a success
 * to handlePayResult. When the flow asks for an action, showError opens one of two identity-check
 * views whose result stops or restarts the supplied PayLifecycle. pollStartTime, set in
 * showResult, supplies the wait time later written into the QoS data.
 */
package com.iqiyi.commoncashier.fragment;

import android.app.Activity;
import android.net.Uri;
import android.view.View;

import com.iqiyi.basepay.pingback.QosDataModel;
import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.contract.EmptyCallback;
import com.iqiyi.commoncashier.contract.RechargeView;
import com.iqiyi.commoncashier.model.QiDouProduct;
import com.iqiyi.commoncashier.model.RechargeInfo;
import com.iqiyi.commoncashier.pingback.QidouCashierPingback;
import com.iqiyi.commoncashier.presenter.RechargePresenter;
import com.iqiyi.commoncashier.util.PayChannelLabels;
import com.iqiyi.commoncashier.util.RechargeLimitHelper;
import com.iqiyi.commoncashier.view.PayCheckIdnoView;
import com.iqiyi.commoncashier.view.PayCheckPartIdnoView;
import com.iqiyi.payment.flow.PaymentFlow;
import com.iqiyi.payment.handler.ErrorCodeHandler;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.Pay;
import com.iqiyi.payment.pay.PayController;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayLifecycle;
import com.iqiyi.payment.pay.PayView;
import com.iqiyi.payment.paytype.models.PayType;

import java.util.ArrayList;
import java.util.List;

public class PayProcessFragment extends CashierBaseFragment implements RechargeView, PayView {

    /**
     * Read only by the retry click in showResult, which reloads recharge data only when both this
     * and presenter are non-null.
     */
    protected Uri payUri;
    protected RechargePresenter presenter;

    /**
     * super.onBack() always runs first. After that, any visible identity-check view is hidden and
     * its input cleared. goBack is called only when neither view was visible, so a back press
     * closes the overlay rather than the page.
     */
    @Override
    public void onBack() {
        super.onBack();
        boolean nextback = false;
        if (partIdnoView != null && partIdnoView.getVisibility() == View.VISIBLE) {
            partIdnoView.hide();
            partIdnoView.clearContent();
            nextback = true;
        }
        if (idnoView != null && idnoView.getVisibility() == View.VISIBLE) {
            idnoView.hide();
            idnoView.clearContent();
            nextback = true;
        }
        if (nextback == false) {
            goBack();
        }
    }

    /**
     * Does nothing when the fragment is no longer attached and getActivity() returns null.
     */
    public void finishActivity() {
        if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Resets payController, the same controller that payWithChannel registers through
     * PayController.setInstance, when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (payController != null) {
            payController.reset();
        }
    }

    @Override
    public Activity getHostActivity() {
        return getActivity();
    }

    /**
     * Skipped once the activity is no longer alive, so no loading text is shown on a dead page.
     */
    @Override
    public void showLoading() {
        if (!isActivityAlive()) {
            return;
        }
        showLoadingText(getString(R.string.pay_verifying_other));
    }

    /**
     * Step updates from the pay flow are ignored here.
     */
    @Override
    public void showStep(int step) {

    }

    /**
     * Both views stay null until showError gets their scene; they are looked up there with
     * findViewById, so onBack must null-check them.
     */
    private PayCheckIdnoView idnoView;
    private PayCheckPartIdnoView partIdnoView;

    /**
     * Only two scenes react and all others are ignored. MINOR_CHECK_IDNO opens the full ID check
     * and loads its data. MINOR_CHECK_IDNO_LAST opens the partial check and shows desc. In both, a
     * result of "SUCC" hides the view and calls lifecycle.stop(); any other result calls
     * lifecycle.start().
     */
    @Override
    public void showError(final String scene, final String desc, final PayLifecycle lifecycle) {
        if ("MINOR_CHECK_IDNO".equals(scene)) {
            idnoView = (PayCheckIdnoView) findViewById(R.id.idnoview);
            idnoView.setVisibility(View.VISIBLE);
            idnoView.initView();
            idnoView.setActivity(getActivity());
            idnoView.setPartner(partnerId);
            idnoView.loadData();
            idnoView.setOnResultCallback(new PayCheckIdnoView.IdnoResultCallback() {
                @Override
                public void onResult(String result) {
                    if ("SUCC".equals(result)) {
                        idnoView.hide();
                        lifecycle.stop();
                    } else {
                        lifecycle.start();
                    }
                }
            });
        } else if ("MINOR_CHECK_IDNO_LAST".equals(scene)) {
            partIdnoView = (PayCheckPartIdnoView) findViewById(R.id.part_idnoview);
            partIdnoView.setVisibility(View.VISIBLE);
            partIdnoView.initView();
            partIdnoView.setActivity(getActivity());
            partIdnoView.setPartner(partnerId);
            partIdnoView.setDesc(desc);
            partIdnoView.setOnResultCallback(new PayCheckPartIdnoView.PartIdnoResultCallback() {
                @Override
                public void onResult(String result) {
                    if ("SUCC".equals(result)) {
                        partIdnoView.hide();
                        lifecycle.stop();
                    } else {
                        lifecycle.start();
                    }
                }
            });
        }
    }

    /**
     * Resets pollStartTime to System.nanoTime(), so the diy_waittm that payWithChannel reports
     * counts from this moment. The empty view's click reloads only while the network is connected,
     * and hides itself only after the reload has been issued. The QoS report is tagged "qidou" or
     * "qidoufloat" by the concrete subclass; other subclasses send no report.
     */
    @Override
    public void showResult(String statusCode, String msg, String fullUrl) {
        pollStartTime = System.nanoTime();
        showEmptyView(R.id.tk_empty_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (CommonUtils.isNetworkConnected(getActivity())) {
                    if (payUri != null && presenter != null) {
                        presenter.loadRecharge(payUri);
                        hideEmptyView();
                    }
                }
            }
        });
        if (this instanceof QiDouRechargeFragment) {
            reportQos("qidou", statusCode, msg, fullUrl, "");
        } else if (this instanceof HalfRechargeFragment){
            reportQos("qidoufloat", statusCode, msg, fullUrl, "");
        }
    }

    /**
     * Checks run in a fixed order: network, then validatePayInput, which shows a toast and stops
     * on a null pay type or product, then the inclusive amount range. If info is null nothing
     * happens and no toast is shown. An amount that cannot be parsed becomes -1, so it fails the
     * range check whenever the minimum limit is 0 or more. The error toast joins three string
     * resources with the minimum and maximum in yuan.
     */
    protected void startPay(PayType payType, QiDouProduct product, RechargeInfo info) {
        if (!CommonUtils.isNetworkConnected(getContext())) {
            ToastUtils2.showToast(getContext(), getString(R.string.p_net_error2));
            return;
        }
        if (validatePayInput(payType, product)) {
            return;
        }
        if (product != null && info != null) {
            int amount = parseAmount(product);
            if(amount >= RechargeLimitHelper.minRechargeLimit(info) && amount <= RechargeLimitHelper.maxRechargeLimit(info) && payType != null) {
                payWithChannel(info,payType,product);
            } else {
                ToastUtils2.showToast(getActivity(), getString(R.string.p_qd_inputerror1) + RechargeLimitHelper.minRechargeYuan(info) + getString(R.string.p_qd_inputerror2)
                        + RechargeLimitHelper.maxRechargeYuan(info) + getString(R.string.p_qd_inputerror3));
            }
        }
    }

    /**
     * If buildPayModel returns null, nothing follows: no loading, no payment and no pingback.
     * Otherwise the loading dialog is shown before the request is completed and sent.
     */
    protected void payWithChannel(RechargeInfo rechargeInfo, PayType payType, QiDouProduct qidouProduct) {
        PayRequest payModel = buildPayModel(qidouProduct.amount);
        if (payModel != null) {
            showPayLoading(payType);
            payModel.payType = payType.payType;
            payModel.cardId = payType.cardId;

            // marketDisplay is true only when rechargeInfo exists and its market_display flag is
            // set; in every other case it is false.
            boolean isMarketDisplay = false;
            if(rechargeInfo!=null&&rechargeInfo.market_display){
                isMarketDisplay =true;
            }
            payModel.marketDisplay = isMarketDisplay;

            // The presence check is on mWalletInfo, but the wallet string copied comes from
            // rechargeInfo.walletInfo. Both fields are set only when mWalletInfo is non-null.
            if (rechargeInfo != null && rechargeInfo.mWalletInfo != null) {
                payModel.fingerprintOpen = rechargeInfo.mWalletInfo.isFingerprintOpen;
                payModel.walletInfo = rechargeInfo.walletInfo;
            }
            // The QoS fields are filled before the pay call, because the controller path receives
            // qosData as an argument. diy_waittm is the time elapsed since pollStartTime.
            if (qosData != null) {
                qosData.diy_autorenew = "0";
                qosData.diy_paytype = payType.payType;
                qosData.diy_payname = PayChannelLabels.labelFor(payType.payType);
                qosData.diy_pid = "";
                qosData.diy_waittm = TimeUtils.getElapsedTime(pollStartTime);
                qosData.diy_quiet = "0";
                qosData.diy_testmode = "0";
                qosData.diy_appid = "";
                qosData.diy_sku = "";
            }
            // MONEY_PLUS_PAY without lackOfBanlance goes through a new PaymentFlow kept in payApi.
            // MONEY_PLUS_PAY with lackOfBanlance set, and every other type, takes the
            // payController branch.
            if ("MONEY_PLUS_PAY".equals(payType.payType)
                    && !payType.lackOfBanlance) {
                payApi = new PaymentFlow();
                payApi.startPay(getActivity(), payModel, new com.iqiyi.payment.flow.PayCallback() {

                    @Override
                    public void onSuccess(Object result) {
                        dismissDialogs();
                        handlePayResult(result);
                    }

                    // A toast appears only while the activity is alive and the error asks for one.
                    // An empty error message falls back to the generic pay-failure string.
                    @Override
                    public void onResult(PayError error) {
                        dismissDialogs();
                        if (isActivityAlive()) {
                            if (error.isShowToast()) {
                                String msg = getString(R.string.p_pay_fail);
                                if (!CommonUtils.isEmpty(error.getErrorMsg())) {
                                    msg = error.getErrorMsg();
                                }
                                ToastUtils2.showToast(getActivity(), msg);
                            }
                        }
                    }

                    // Action requests are routed to showError, which is how the identity-check
                    // scenes reach their views.
                    @Override
                    public void onNeedAction(String action, String message, PayLifecycle payLifecycle) {
                        showError(action, message, payLifecycle);
                    }
                });
            } else {
                // payController is registered as the static PayController instance before pay is
                // called on it.
                PayController.setInstance(payController);
                payController.pay(payType.payType, payModel, qosData, true, new Pay.PayCallback() {

                    @Override
                    public void onSuccess(Object strategy, Object result, String code, String msg, QosDataModel data) {
                        dismissDialogs();
                        qosData = data;
                        handlePayResult(result);
                    }

                    // Nothing is shown if the activity is gone or finishing, or the error is null.
                    // ErrorCodeHandler gets the first chance; when it returns true the error
                    // counts as handled and no toast is shown.
                    @Override
                    public void onFailure(Object strategy, PayError error) {
                        dismissDialogs();
                        Activity act = getActivity();
                        if (act == null || act.isFinishing() || error == null) {
                            return;
                        }
                        String errorCode = error.getErrorCode();
                        if (ErrorCodeHandler.handleErrorCode(getActivity(), errorCode)) {
                            return;
                        }

                        if (error.isShowToast()) {
                            if (CommonUtils.isEmpty(error.getErrorMsg())) {
                                ToastUtils2.showToast(getActivity(), getString(R.string.p_pay_fail));
                            } else {
                                ToastUtils2.showToast(getActivity(), error.getErrorMsg());
                            }
                        }
                    }
                });
            }
            // The go-pay pingback is sent right after payment starts, on both branches and before
            // any result, using a one-item pay-type list.
            List<PayType> paytypes = new ArrayList<>();
            paytypes.add(payType);
            String paydata = buildPayTypesQuery(paytypes, true);
            QidouCashierPingback.sendQidouGoPayClick(getChannelCode(payType,rechargeInfo), partnerId, sourceType, extraInfo, orderNo, paydata);
        }
    }

    /**
     * Returns -1 for a null product or an amount that does not parse as an int.
     */
    private int parseAmount(QiDouProduct product) {
        int amount = -1;
        if (product != null) {
            amount = ParseUtils.parseIntOr(product.amount, -1);
        }
        return amount;
    }

    /**
     * Returns true when payment must stop, after showing the matching toast. A null payType is
     * checked before a null product, so only one toast ever appears.
     */
    private boolean validatePayInput(PayType payType, QiDouProduct product) {
        if (payType == null) {
            ToastUtils2.showToast(getActivity(), getString(R.string.p_select_paymethod));
            return true;
        }
        if (product == null) {
            ToastUtils2.showToast(getActivity(), getString(R.string.pay_vip_input_amount));
            return true;
        }
        return false;
    }

    /**
     * Returns the pay type of the first channel whose recommend is "1", or "" when there is none
     * or the list is empty. CARDPAY becomes "new_cardpay" when that entry has no cardId and
     * "binded_cardpay" otherwise.
     */
    protected String getRecommendedChannel(RechargeInfo data) {
        boolean hasData = data != null && data.channel_list != null && data.channel_list.size() > 0;
        String payChannel = "";
        if(hasData) {
            for(PayType next : data.channel_list) {
                if("1".equals(next.recommend)) {
                    payChannel = next.payType;
                    if("CARDPAY".equals(next.payType)) {
                        payChannel = CommonUtils.isEmpty(next.cardId) ? "new_cardpay" : "binded_cardpay";
                    }
                    break;
                }
            }
        }
        return payChannel;
    }

    /**
     * Finds the list entry with the same payType. For CARDPAY the card state is taken from the
     * passed payType's cardId, not from the list entry's. For example, CARDPAY with an empty
     * cardId gives "new_cardpay". The result is "" when nothing matches.
     */
    protected String getChannelCode(PayType payType, RechargeInfo data) {
        boolean hasData = data != null && data.channel_list != null && data.channel_list.size() > 0;
        String payChannel = "";
        if(hasData) {
            for(PayType next : data.channel_list) {
                if(next.payType.equals(payType.payType)) {
                    payChannel = next.payType;
                    if("CARDPAY".equals(next.payType)) {
                        payChannel = CommonUtils.isEmpty(payType.cardId) ? "new_cardpay" : "binded_cardpay";
                    }
                    break;
                }
            }
        }
        return payChannel;
    }

    /**
     * Left empty; this class takes no EmptyCallback.
     */
    @Override
    public void setPresenter(EmptyCallback callback) {

    }

    /**
     * Left empty; recharge data is not drawn here.
     */
    @Override
    public void showRecharge(boolean queryState, RechargeInfo info, String recharge) {

    }

}
