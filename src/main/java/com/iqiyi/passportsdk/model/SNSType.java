/*
 * A serializable description of one third-party login option: its login type, bind type, config
 * name and whether it supports QR scan login.
 */
package com.iqiyi.passportsdk.model;

import java.io.Serializable;

public class SNSType implements Serializable
{
    private static final long serialVersionUID = 1559865917059201129L;

    public int login_type;

    // 第三方帐号
    public int bind_type;

    public String config_name;

    // 是否支持二维码扫描登录
    public boolean isQrScanType;

    public enum SNSBIND_TYPE
    {
        QIYI, SINA, QZONE, QWEIBO, RENREN, KAIXIN, BAIDU
    }
}
