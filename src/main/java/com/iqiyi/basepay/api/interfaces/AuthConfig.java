package com.iqiyi.basepay.api.interfaces;

/**
 * Keys and ids the host app hands to the pay SDK; handed in through PaySdkConfig.
 */
public interface AuthConfig {

    String getSecretKey();

    String getAlipayKey();

    String getWechatAuthId();

    String getPartnerId();

    String getSignKey();

    String getMerchantId();

    String getAppKey();

    String getKey();
}
