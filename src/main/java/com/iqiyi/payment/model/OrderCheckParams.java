package com.iqiyi.payment.model;

/**
 * Parameters of the order-status check.
 */
public class OrderCheckParams {
    public String orderCode = "";
    public String partner = "";
    public String partnerOrderNo = "";
    public String payType = "";
}
