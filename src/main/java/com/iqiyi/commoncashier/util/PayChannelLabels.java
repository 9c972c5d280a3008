/*
 * Maps a pay type code to a short channel label for display. Each listed code gives its group's
 * label, and any other code gives an empty string.
 */
package com.iqiyi.commoncashier.util;

public class PayChannelLabels {
    public static String labelFor(String payType) {
        // The literal sits on the left of each equals call, so a null payType matches nothing and
        // falls through to "".
        if ("ALIPAYEASY".equals(payType)
                || "ALIPAYGLOBAL".equals(payType)
                || "ALIPAYDUTV3".equals(payType)
                || "ALIDUTBINDV2".equals(payType)
                || "ALIPAYSIGNV2".equals(payType)
                || "ALIPAYWAPCREATEDIRECT".equals(payType)) {
            return "ALI";
        }
        if ("WECHATAPPV3".equals(payType)
                || "WECHATAPPV3DUT".equals(payType)
                || "WECHATAPPDUTV4".equals(payType)
                || "WECHATV3".equals(payType)
                || "WECHATAPPSIGN".equals(payType)) {
            return "WX";
        }
        if ("CARDPAY".equals(payType)) {
            return "Bank";
        }
        if ("MONEY_PLUS_PAY".equals(payType)) {
            return "PLUS";
        }
        if ("ALIPAYHUABEI".equals(payType)
                || "ALIPAYHUAZHIGOSIGNDUT".equals(payType)
                || "ALIPAYHUAZHIGOBIND".equals(payType)) {
            return "HuaBei";
        }
        return "";
    }
}
