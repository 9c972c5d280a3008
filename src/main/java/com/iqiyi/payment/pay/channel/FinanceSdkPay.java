/*
 * Hands a cashier order to ForPayManager and turns its integer result into a chain step. process
 * requires a CashierOrderTask, keeps it in chain, and looks up the order's chosen card in the
 * order's JSON data. A match uses payWithCard; otherwise the plain pay call is used. Both
 * callbacks record the SDK time and any fallback error, store the returned text as the pay type,
 * release the SDK and then finish. Code 1 proceeds, -199 and -198 fail the chain, and other codes
 * proceed but are reported.
 */
package com.iqiyi.payment.pay.channel;

import android.app.Activity;

import com.iqiyi.basepay.core.AppGlobals;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.TimeUtils;
import com.iqiyi.basepay.pingback.ErrorCategory;
import com.iqiyi.payment.error.PayErrorMapper;
import com.iqiyi.payment.report.PayReport;
import com.iqiyi.payment.report.PayReporter;
import com.iqiyi.payment.session.PaySession;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.pay.PayError;
import com.iqiyi.payment.pay.PayInterceptor;
import com.velreren.financesdk.forpay.ForPayManager;
import com.velreren.financesdk.forpay.callback.CodeMessageCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FinanceSdkPay implements PayInterceptor {
    private long startTime = 0;
    /**
     * Overwritten by each process call; reportResult, finishWithCode and handle all read it.
     */
    private InterceptorCallback2 chain;

    @Override
    public void process(final InterceptorCallback2 callback2) {
        // Any other callback type is rejected with an exception before any state is stored.
        if (callback2 instanceof CashierOrderTask == false) {
            throw new IllegalStateException("chain is not a instance of CommonPay");
        }
        chain = callback2;
        final CashierOrderTask task = (CashierOrderTask) callback2;
        final Activity activity = task.getPayContext().getActivity();
        final CashierPayOrderData cashierPayOrderData = task.orderData;
        String finger = cashierPayOrderData.isFingerprintOpen;
        JSONObject object = findCard(cashierPayOrderData);
        if (activity == null) {
            PayError.Builder builder = PayError.type3Builder();
            builder.reportInfo("ContextNull");
            callback2.fail(builder.build());
            return;
        }
        // startTime feeds TimeUtils.getElapsedTime in the callbacks, giving the tag for the SDK
        // round trip.
        startTime = System.nanoTime();
        PaySession.init(AppGlobals.getInstance().context);
        // A matching card is sent as JSON together with the fingerprint flag and the "cashier"
        // source. In both calls the final argument is the inverse of market_display.
        if (object != null) {
            ForPayManager.payWithCard(activity, task.orderData.data, object.toString(), finger, "cashier", !task.orderData.market_display,
                    new CodeMessageCallback() {
                        @Override
                        public void onCodeMessage(int i, String s) {
                            String sourceTag = TimeUtils.getElapsedTime(startTime);
                            reportResult(i, sourceTag);
                            task.setPayType(s);
                            ForPayManager.release();
                            finishWithCode(i, s, callback2);
                        }
                    });
        } else {
            ForPayManager.pay(activity, task.orderData.data, !task.orderData.market_display,
                    new CodeMessageCallback() {
                        @Override
                        public void onCodeMessage(int i, String s) {
                            String sourceTag = TimeUtils.getElapsedTime(startTime);
                            reportResult(i, sourceTag);
                            task.setPayType(s);
                            ForPayManager.release();
                            finishWithCode(i, s, callback2);
                        }
                    });
        }
    }

    /**
     * Only code 1 counts as success. For example, -199 marks the fourth step failed with the
     * mapped code and fails with a type 3 error carrying the SDK message. Code 5 instead proceeds
     * the chain. Both are then reported with partner, order id and platform.
     */
    private void finishWithCode(int code, String codeMsg, InterceptorCallback2 callback2) {
        if (code != 1) {//not success
            if (code == -199 || code == -198) {
                ((CashierOrderTask) chain).markFourthStepFail(ErrorCategory.sdkError, PayErrorMapper.mapCode(code));
                PayError.Builder builder = PayError.type3Builder();
                builder.errorCode(String.valueOf(code));
                builder.errorMsg(codeMsg);
                callback2.fail(builder.build());
            } else {
                // Non-success codes other than -199 and -198 still proceed. Their failure survives
                // only as the fallback result set by reportResult and in the report below.
                callback2.proceed();
            }
            PayReport payReport = new PayReport(String.valueOf(code), codeMsg);
            if (chain instanceof CashierOrderTask && ((CashierOrderTask) chain).orderData != null) {
                CashierPayOrderData data = ((CashierOrderTask) chain).orderData;
                payReport.setPartner(data.partner);
                payReport.setOrderId(((CashierOrderTask) chain).resolveOrderId(data));
                payReport.setPlatform(data.platform);
            }
            PayReporter.report(payReport);
        } else {
            callback2.proceed();

        }

    }

    /**
     * Runs before finishWithCode. A non-1 code stores a type 3 fallback error whose report tag is
     * "Bank" plus the code, for example "Bank-3". Every code, success included, records the SDK
     * time with its mapped code.
     */
    private void reportResult(int code, String sourceTag) {
        if (code != 1) {
            CashierOrderTask task = (CashierOrderTask) chain;
            PayError.Builder builder = PayError.type3Builder();
            builder.errorCode(Integer.toString(code));
            builder.reportInfo("Bank" + code);
            task.setFallbackResult(builder.build());
        }
        ((CashierOrderTask) chain).recordSdkTime(sourceTag, ErrorCategory.sdkError, PayErrorMapper.mapCode(code));
    }


    /**
     * Proceeds the stored chain, so it relies on an earlier process call having set chain.
     */
    @Override
    public void handle(Object o) {
        chain.proceed();
    }


    /**
     * Parses the order's data string, walks its "cards" array and returns a new JSON object for
     * the first card whose id equals cardId. In that object the three boolean flags are renamed to
     * camelCase keys. A missing array or unparsable data gives null. An entry that is not an
     * object throws JSONException into the outer catch, which also gives null.
     */
    private JSONObject findCard(CashierPayOrderData cashierPayOrderData) {

        try {
            JSONObject dataObj = new JSONObject(cashierPayOrderData.data);
            JSONArray cards = dataObj.optJSONArray("cards");
            if (cards == null) return null;
            JSONObject card = null;
            for (int i = 0; i < cards.length(); i++) {
                JSONObject tmp = cards.getJSONObject(i);
                if (tmp == null) continue;
                String bank_code = "", bank_name = "", cardId, card_num_last, card_type = "", pay_type = "";
                try {
                    bank_code = tmp.optString("bank_code");
                    bank_name = tmp.optString("bank_name");
                    cardId = tmp.optString("cardId");
                    // A card may name its id cardId or card_id; card_id is used only when cardId
                    // is empty.
                    if (CommonUtils.isEmpty(cardId)) cardId = tmp.optString("card_id");
                    card_num_last = tmp.optString("card_num_last");
                    card_type = tmp.optString("card_type");
                    pay_type = tmp.optString("pay_type");
                    String bank_icon = tmp.optString("bank_icon");
                    boolean secondCheckIdentific = tmp.optBoolean("second_checkIdentity");
                    boolean cardValidDisplay = tmp.optBoolean("card_validity_display");
                    boolean cardcvv2Displa = tmp.optBoolean("card_cvv2_display");
                    if (cardId.equals(cashierPayOrderData.cardId)) {
                        card = new JSONObject();
                        card.put("bank_code", bank_code);
                        card.put("bank_icon", bank_icon);
                        card.put("bank_name", bank_name);
                        card.put("card_id", cardId);
                        card.put("card_num_last", card_num_last);
                        card.put("card_type", card_type);
                        card.put("secondCheckIdentity", secondCheckIdentific);
                        card.put("cardValidityDisplay", cardValidDisplay);
                        card.put("cardCvv2Display", cardcvv2Displa);
                        return card;
                    }
                } catch (Exception e) {
                    LogUtils2.logException(e);
                }
            }
            // Reached only when no card matched, so this returns null.
            return card;
        } catch (JSONException e) {
            return null;
        }
    }
}
