/*
 * Holds the confirm answer's code, messages and confirmed order, and turns them into the internal
 * pay result that the result page reads.
 */
package com.iqiyi.commoncashier.model;

import com.iqiyi.basepay.parser.PayBaseModel;
import com.iqiyi.payment.model.CashierPayResultInternal;

/**
 * The phone-bill pay's confirm answer (verifyCode.action).
 */
public class QiDouTelPayConfirmInfo extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String message = "";
    public String redirectUrl = "";
    public String partnerOrderNo = "";
    public String payType = "";
    public String fee = "";

    /**
     * The confirmed recharge as the Qidou result page shows it.
     */
    public CashierPayResultInternal generateCashierResult() {
        // Copies only code, message, order number, pay type and fee; msg and redirectUrl are not
        // carried over.
        CashierPayResultInternal result = new CashierPayResultInternal();
        result.setCode(code);
        result.setMessage(message);
        result.setPartner_order_no(partnerOrderNo);
        result.setPay_type(payType);
        result.setFee(fee);
        return result;
    }
}
