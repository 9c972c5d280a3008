/*
 * Public string arrays of payment channel codes: sixteen general codes, a separate mobile-fee code
 * absent from them, and five SDK codes all drawn from the general list.
 */
package com.iqiyi.payment.channel.codes;

/*
 * 所有的渠道的代码
 */
public class ChannelCodes {

    /**
     * The trailing comma is legal Java and adds no element.
     */
    public static final String[] ALL_CHANNEL_CODES = new String[]{
            "ALIPAYEASY",
            "WECHATAPPV3",
            "CARDPAY",
            "ALIPAYGLOBAL",
            "ALIDUTBINDV2",
            "ALIPAYSIGNV2",
            "ALIPAYDUTV3",
            "WECHATAPPDUTV4",
            "WECHATAPPV3DUT",
            "ALIPAYWAPCREATEDIRECT",
            "WECHATV3",
            "MONEY_PLUS_PAY",
            "ALIPAYHUABEI",
            "WECHATAPPSIGN",
            "ALIPAYHUAZHIGOBIND",
            "ALIPAYHUAZHIGOSIGNDUT",
    };

    public static final String[] MOBILE_FEE_CHANNEL_CODES = new String[]{
            "MOBILEFEE"
    };

    public static final String[] SDK_CHANNEL_CODES = new String[]{
            "ALIPAYEASY",
            "WECHATAPPV3",
            "CARDPAY",
            "MONEY_PLUS_PAY",
            "ALIPAYHUABEI",
    };

}
