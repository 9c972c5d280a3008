package com.iqiyi.commoncashier.model;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The cashier/info answer: a CashierInfo, or a RechargeInfo for a Qidou cashier, in cashierInfoObject.
 */
public class CashierModel extends PayBaseModel {
    public Object cashierInfoObject;
}
