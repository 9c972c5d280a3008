/*
 * Holds the order-submit answer as public fields with no logic of their own, read and written
 * directly by other classes. Each string starts as "", so a field nobody fills reads empty rather
 * than null.
 */
package com.iqiyi.payment.model;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The order-submit answer (cashier/order/submit), with the request values later steps read.
 */
public class CashierPayOrderData extends PayBaseModel {
    public String appid = "";
    public String cardId = "";
    public String channelCode = "";
    public String channelData = "";
    public String channelMsg = "";
    public String code = "";
    public String content = "";
    public String create_time = "";
    public String data = "";
    public String isFingerprintOpen = "";
    public String key = "";
    /**
     * The only non-string field; as a primitive boolean it stays false until something sets it.
     */
    public boolean market_display;
    public String message = "";
    public String mpackage = "";
    public String name = "";
    public String noncestr = "";
    public String order_code = "";
    public String partner = "";
    public String partner_order_no = "";
    public String partnerid = "";
    public String payData = "";
    public String pay_center_order_code = "";
    public String pay_type = "";
    public String platform = "";
    public String pre_entrustweb_id = "";
    public String prepayid = "";
    public String sign = "";
    public String status = "";
    public String timestamp = "";
    public String wxsign_url = "";
}
