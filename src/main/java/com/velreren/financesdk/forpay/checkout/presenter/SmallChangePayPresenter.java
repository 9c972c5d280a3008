/*
 * Sends the balance pay request for the view and turns each answer into exactly one view reaction.
 * submitPayment and submitPaymentWithCode share one request path; the first just passes an empty
 * SMS code. The view stores the ticket that setPayTicket receives and hands it back on the next
 * submit, so the SMS round trip closes there. No answers are kept here: every result goes straight
 * to the PayView.
 */
package com.velreren.financesdk.forpay.checkout.presenter;

import android.content.Context;
import android.view.View;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.api.PayApi;
import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;
import com.velreren.financesdk.forpay.checkout.contract.PayPresenter;
import com.velreren.financesdk.forpay.checkout.contract.PayView;
import com.velreren.financesdk.forpay.log.PayLog;
import com.velreren.financesdk.forpay.smallchange.model.OrderInfoModel;
import com.velreren.net.adapter.ResponseCallback;

/**
 * Pays the order from the balance with the pay password (money_plus/pay): A00000 is paid,
 * RISK00001 asks for an SMS code (its key is the next ticket), ERR00004 is a message to
 * acknowledge, any other answer an error shown on the page.
 */
public class SmallChangePayPresenter implements PayPresenter {

    private final PayView view;
    private Context context;

    public SmallChangePayPresenter(Context context, PayView view) {
        this.context = context;
        this.view = view;
        view.setPresenter(this);
    }

    @Override
    public void bindContext(Context context) {
        this.context = context;
    }

    @Override
    public void loadOrder(OrderInfoModel orderInfo) {
        // A null order shows the prompt without a subject instead of failing.
        view.showNeedPwd(orderInfo == null ? "" : orderInfo.getSubject());
    }

    @Override
    public void submitPayment(String password, OrderInfoModel oderInfoModel, String banchCardId, String ticket) {
        submitPaymentWithCode(password, oderInfoModel, banchCardId, ticket, "");
    }

    @Override
    public void submitPaymentWithCode(String password, final OrderInfoModel oderInfoModel, String banchCardId,
                                      String ticket, String smsVercode) {
        // onPayStart comes before the request so that the page shows its busy state while the call
        // runs; every callback branch below clears it again through dismissPayDialog.
        view.onPayStart();
        // A null order still sends the request, with an empty order code.
        String orderCode = oderInfoModel == null ? "" : oderInfoModel.getOrderCode();
        PayApi.payByCard(banchCardId, password, orderCode, ticket, smsVercode, "", "")
                .enqueue(new ResponseCallback<WBankCardPayModel>() {
                    @Override
                    public void onSuccess(WBankCardPayModel data) {
                        // The busy state is cleared first, before the branch is chosen, so no
                        // answer leaves the page stuck in it.
                        view.dismissPayDialog();
                        if (data == null) {
                            view.showToastRes(R.string.p_getdata_error);
                        } else if ("A00000".equals(data.code)) {
                            view.onPaySuccess();
                        } else if ("RISK00001".equals(data.code)) {
                            // The ticket must be stored before the SMS dialog opens, because the
                            // dialog's verify goes straight back into submitPaymentWithCode with
                            // the stored ticket.
                            view.setPayTicket(data.sms_key);
                            view.showPaySms(data.mobile, data.code);
                        } else if ("ERR00004".equals(data.code)) {
                            view.showDialogMessage(data.msg);
                        } else {
                            view.showErrorMessage(data.msg);
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        // A failed request is logged and shown as a network toast; the page stays
                        // open so the password can be typed again.
                        PayLog.error(e);
                        view.dismissPayDialog();
                        view.showToastRes(R.string.p_network_error);
                    }
                });
    }

    @Override
    public boolean isVisible() {
        return false;
    }

    @Override
    public View.OnClickListener getClickListener() {
        return null;
    }
}
