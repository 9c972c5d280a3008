package com.iqiyi.commoncashier.model;

import java.io.Serializable;

/**
 * The Qidou recharge's amount limits (data.recharge_limit).
 */
public class RechargeLimit implements Serializable {
    public int maxLimit;
    public int minLimit;
}
