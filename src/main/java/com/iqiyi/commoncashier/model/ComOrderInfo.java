package com.iqiyi.commoncashier.model;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The common cashier's order query answer (cashier/order/query).
 */
public class ComOrderInfo extends PayBaseModel {
    public String code = "";
    public String msg = "";
}
