package com.iqiyi.payment.constants;

/**
 * Messages of the pay engine's own errors.
 */
public class ErrorMessages {
    public static final String PAY_RESULT_ERROR = "支付结果查询失败，请稍后再试";
}
