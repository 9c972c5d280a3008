/*
 * Runs a single-screen cashier. newInstance stores the launch URI in the arguments; onViewCreated
 * reads it back, wires the pay type list and the submit button, and asks the presenter to load the
 * cashier. The presenter answers through onCashierInfoResult, which fills in the subject, price
 * and pay types and keeps the CashierInfo that submitPay needs later. submitPay builds a
 * PayRequest from the chosen pay type and hands it to the pay controller, whose callback either
 * passes the result on or toasts the error. The presenter must be set before onViewCreated, or no
 * load starts.
 */
package com.iqiyi.commoncashier.fragment;

import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.iqiyi.basepay.pingback.QosDataModel;
import com.iqiyi.basepay.toast.ToastUtils2;
import com.iqiyi.basepay.util.PriceUtils;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.UriUtils;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.adapter.PayTypeAdapter;
import com.iqiyi.commoncashier.contract.CashierInfoView;
import com.iqiyi.commoncashier.contract.PaymentBridge;
import com.iqiyi.commoncashier.model.CashierInfo;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.Pay;
import com.iqiyi.payment.pay.PayController;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayLifecycle;
import com.iqiyi.payment.pay.PayView;
import com.iqiyi.payment.paytype.models.PayType;
import com.iqiyi.payment.paytype.view.PayTypesView;

/**
 * The dark (tablet) cashier: loads the cashier through its presenter (CashierPresenter), shows the
 * subject, the price and the pay types, and pays the chosen one through the pay engine.
 */
public class CashierFragment extends CashierBaseFragment implements CashierInfoView, PayView {

    /**
     * Set through setPresenter; when it is still null at onViewCreated, the cashier is never
     * loaded.
     */
    private PaymentBridge presenter;
    /**
     * Null until a non-empty cashier answer arrives; submitPay refuses to pay while it is null.
     */
    private CashierInfo cashierInfo;
    private PayTypesView payTypesView;
    private Uri uri;

    public static CashierFragment newInstance(Uri uri) {
        CashierFragment fragment = new CashierFragment();
        Bundle data = new Bundle();
        // The URI is stored as a string in the Bundle and read back from the arguments in
        // onViewCreated.
        data.putString("uri_data", uri.toString());
        fragment.setArguments(data);
        return fragment;
    }

    @Override
    public void setPresenter(PaymentBridge presenter) {
        this.presenter = presenter;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.p_cashier_dark_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        uri = UriUtils.getUri(getArguments());
        if (uri != null) {
            // partnerId belongs to the base class and keeps its old value when no URI could be
            // read.
            partnerId = uri.getQueryParameter("partner");
        }
        payTypesView = (PayTypesView) findViewById(R.id.p_dark_pay_types);
        payTypesView.setPayTypeItemAdapter(new PayTypeAdapter());
        payController = PayController.create(2, payActivity, this);
        findViewById(R.id.p_dark_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitPay();
            }
        });
        if (presenter != null) {
            // The loading text stays up until onCashierInfoResult dismisses the dialogs.
            showLoadingText("");
            presenter.startPayment(getActivity(), buildPayModel(""));
        }
    }

    @Override
    public void onCashierInfoResult(CashierInfo info, String time, String errorCode, Exception e) {
        // Dialogs are dismissed before the liveness check, so the loading text is cleared even
        // when the page is going away.
        dismissDialogs();
        if (!isActivityAlive()) {
            return;
        }
        // A null answer, a null list and an empty list all end the page with state 620002, since
        // there is nothing to pay with.
        if (info == null || info.payTypes == null || info.payTypes.isEmpty()) {
            ToastUtils2.showToast(getActivity(), getString(R.string.p_getdata_error));
            finishWithState(null, 620002);
            return;
        }
        cashierInfo = info;
        ((TextView) findViewById(R.id.p_dark_subject)).setText(info.subject);
        ((TextView) findViewById(R.id.p_dark_price)).setText(PriceUtils.formatPrice(info.fee) + getString(R.string.p_rmb_yuan));
        // The first pay type is preselected; the empty case was ruled out above, so get(0) cannot
        // fail here.
        payTypesView.updatePayTypes(info.payTypes, info.payTypes.get(0).payType);
    }

    private void submitPay() {
        PayType payType = payTypesView.getSelectedPayType();
        // A missing selection and a cashier that has not loaded yet both give the same
        // select-a-method toast.
        if (payType == null || cashierInfo == null) {
            ToastUtils2.showToast(getActivity(), getString(R.string.p_select_paymethod));
            return;
        }
        PayRequest request = buildPayModel("");
        // buildPayModel comes from the base class; a null request stops the pay without any
        // message.
        if (request == null) {
            return;
        }
        request.payType = payType.payType;
        request.cardId = payType.cardId;
        request.marketDisplay = cashierInfo.market_display;
        showPayLoading(payType);
        PayController.setInstance(payController);
        payController.pay(payType.payType, request, qosData, true, new Pay.PayCallback() {
            @Override
            public void onSuccess(Object request, Object result, String orderCode, String sourceTag, QosDataModel qos) {
                dismissDialogs();
                handlePayResult(result);
            }

            @Override
            public void onFailure(Object request, PayError error) {
                dismissDialogs();
                // The page may already be gone when the callback arrives, and then the toast is
                // skipped.
                if (getActivity() != null) {
                    // Falls back to the generic failure text when there is no error object or its
                    // message is empty.
                    String msg = error == null || CommonUtils.isEmpty(error.getErrorMsg()) ? getString(R.string.p_pay_fail) : error.getErrorMsg();
                    ToastUtils2.showToast(getActivity(), msg);
                }
            }
        });
    }

    @Override
    public void showStep(int step) {
        // Every step shows the same empty loading text, whatever its number.
        showLoadingText("");
    }

    @Override
    public void showError(String title, String message, PayLifecycle payLifecycle) {
        ToastUtils2.showToast(getActivity(), message);
        // After the toast, control goes back to the pay flow through start on the lifecycle it
        // passed in.
        payLifecycle.start();
    }
}
