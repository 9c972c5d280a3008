/*
 * Carries the phone-bill Qidou cashier answer as its parser fills it: top-level code and messages,
 * texts from data, and two lists.
 */
package com.iqiyi.commoncashier.model;

import com.iqiyi.basepay.parser.PayBaseModel;
import com.iqiyi.payment.paytype.models.PayType;

import java.util.ArrayList;
import java.util.List;

/**
 * The phone-bill Qidou cashier (account/data.action): products, pay types and texts.
 */
public class QiDouTelPayCashierInfo extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String message = "";
    public String mobile_description = "";
    public String mobile_h5url = "";
    public String ot = "";
    public String platform = "";
    public String product_description = "";
    public String redirectUrl = "";
    /**
     * Kept in answer order; each product's index is its position in this list.
     */
    public ArrayList<QiDouProduct> products = new ArrayList<>();
    /**
     * These pay types carry only pay_type, name and excharge_ratio from this answer.
     */
    public List<PayType> qdPayTypes = new ArrayList<>();
}
