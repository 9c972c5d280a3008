package com.iqiyi.commoncashier.model;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The Qidou QR recharge's order state (order/status.action).
 */
public class QdOrderInfo extends PayBaseModel {
    public String code = "";
    public String fee = "";
    public boolean needRetry;
    public String status = "";
}
