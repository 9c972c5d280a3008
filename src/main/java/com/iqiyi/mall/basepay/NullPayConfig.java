/*
 * Supplies the pay SDK's AuthConfig with every key, id and secret getter returning null, so none
 * of these values come from this app. PayModule.initPay registers it when it builds the SDK
 * config.
 */
package com.iqiyi.mall.basepay;

import com.iqiyi.basepay.api.interfaces.AuthConfig;

/**
 * 认证配置
 */
class NullPayConfig implements AuthConfig {

    @Override
    public String getSecretKey() {
        return null;
    }

    @Override
    public String getAlipayKey() {
        return null;
    }

    @Override
    public String getWechatAuthId() {
        return null;
    }

    @Override
    public String getPartnerId() {
        return null;
    }

    @Override
    public String getSignKey() {
        return null;
    }

    @Override
    public String getMerchantId() {
        return null;
    }

    @Override
    public String getAppKey() {
        return null;
    }

    @Override
    public String getKey() {
        return null;
    }
}
