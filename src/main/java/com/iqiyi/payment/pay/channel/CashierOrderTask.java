/*
 * Carries the order data returned for a cashier payment and gives the pay steps two helpers:
 * picking one order identifier from that data, and filling pingback fields from the current
 * request.
 */
package com.iqiyi.payment.pay.channel;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.payment.model.CashierPayOrderData;
import com.iqiyi.payment.model.CashierPayResultInternal;
import com.iqiyi.payment.model.PayRequest;
import com.iqiyi.payment.pay.BasePay;
import com.iqiyi.payment.pay.PayContext;

public class CashierOrderTask extends BasePay<PayRequest, CashierPayResultInternal> {
    public CashierPayOrderData orderData;

    public CashierOrderTask(PayContext payContext) {
        super(payContext);
        setSkipSuccessPingback(false);
    }

    /**
     * Prefers pay_center_order_code, then order_code, then partner_order_no, so the first
     * non-empty one wins; an empty string is returned when all three are empty, and orderData
     * itself must not be null.
     */
    public String resolveOrderId(CashierPayOrderData orderData) {
        if (!CommonUtils.isEmpty(orderData.pay_center_order_code)) {
            return orderData.pay_center_order_code;
        }
        if (!CommonUtils.isEmpty(orderData.order_code)) {
            return orderData.order_code;
        }
        if (!CommonUtils.isEmpty(orderData.partner_order_no)) {
            return orderData.partner_order_no;
        }
        return "";
    }

    @Override
    protected void fillPingback(PingbackData data) {
        super.fillPingback(data);
        PayRequest request = getRequest();
        if (request == null) {
            return;
        }
        data.dotm = request.dotm;
        // A missing or empty dotm on the request is reported as "common" rather than left empty.
        if (CommonUtils.isEmpty(data.dotm)) {
            data.dotm = "common";
        }
        data.checkTime = request.partner;
        data.sdkTime = request.sdkTime;
    }
}
