package com.velreren.financesdk.forpay.smallchange.model;

import java.io.Serializable;

/**
 * The order the small-change pay pages work on, handed between them as the "OrderInfoModel"
 * argument; read from the submitted order's data (JSON) that the pay engine hands in.
 */
public class OrderInfoModel implements Serializable {

    private String mobile;
    private String order_code;
    private String fee;
    private String subject;

    public String getOrderCode() {
        return order_code;
    }

    public String getFee() {
        return fee;
    }

    public String getSubject() {
        return subject;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
