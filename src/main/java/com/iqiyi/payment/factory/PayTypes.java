package com.iqiyi.payment.factory;

/**
 * The cashier's pay types by channel, as the pay-type list names them.
 */
class PayTypes {

    static boolean isWechat(String payType) {
        return "WECHATAPPV3".equals(payType) || "WECHATAPPV3DUT".equals(payType)
                || "WECHATAPPDUTV4".equals(payType) || "WECHATV3".equals(payType)
                || "WECHATAPPSIGN".equals(payType);
    }

    static boolean isAlipay(String payType) {
        return "ALIPAYEASY".equals(payType) || "ALIPAYGLOBAL".equals(payType)
                || "ALIPAYDUTV3".equals(payType) || "ALIDUTBINDV2".equals(payType)
                || "ALIPAYSIGNV2".equals(payType) || "ALIPAYWAPCREATEDIRECT".equals(payType)
                || "ALIPAYHUABEI".equals(payType) || "ALIPAYHUAZHIGOSIGNDUT".equals(payType)
                || "ALIPAYHUAZHIGOBIND".equals(payType);
    }

    /** The VIP (dopay) Alipay types, as PayRequests lists them for its useSDK choice. */
    static boolean isVipAlipay(String payType) {
        return "84".equals(payType) || "49".equals(payType) || "404".equals(payType)
                || "408".equals(payType) || "414".equals(payType) || "413".equals(payType)
                || "412".equals(payType) || "420".equals(payType) || "426".equals(payType);
    }

    static boolean isBankCard(String payType) {
        return "CARDPAY".equals(payType);
    }
}
