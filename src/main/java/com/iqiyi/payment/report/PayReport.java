package com.iqiyi.payment.report;

import java.util.HashMap;

/**
 * One failed pay of a channel (WeChat, Alipay, bank card), as PayReporter sends it.
 */
public class PayReport {

    final HashMap<String, Object> params = new HashMap<>();

    public PayReport(String code, String message) {
        params.put("code", code);
        params.put("message", message);
    }

    public void setOrderCode(String orderCode) {
        params.put("order_code", orderCode);
    }

    public void setOrderId(String orderId) {
        params.put("order_id", orderId);
    }

    public void setPartner(String partner) {
        params.put("partner", partner);
    }

    public void setPlatform(String platform) {
        params.put("platform", platform);
    }
}
