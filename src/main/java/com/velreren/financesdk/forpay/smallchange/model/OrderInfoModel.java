package com.velreren.financesdk.forpay.smallchange.model;

import java.io.Serializable;

/**
 * The order the small-change pay pages work on, handed between them as the "OrderInfoModel"
 * argument.
 */
public class OrderInfoModel implements Serializable {

    private String mobile;

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }
}
