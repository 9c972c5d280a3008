package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The card binding page's promotion answer: the notices shown, the user and whether a phone is bound.
 */
public class WPromotionalInfoModel extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String accessToken = "";
    public boolean display;
    public boolean hasBindTel;
    public boolean has_off;
    public java.util.List<String> noticeList;
    public int off_price;
    public String userName = "";
}
