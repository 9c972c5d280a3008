package com.iqiyi.passportsdk.config;

import android.util.Pair;

import java.util.Map;

/**
 * 配置交互接口
 */

public interface IConfig {
    /**
     * 端类型. (见agenttype表)
     *
     * @return
     */
    String getAgentType();

    /**
     * 根据不同的应用场景，为每个应用场景生成不同的标识PTID
     *
     * @return
     */
    String getPtid();

    /**
     * 设备唯一标识
     *
     * @return
     */
    String getDeviceId();

    /**
     * 设备名称
     *
     * @return
     */
    String getDeviceName();

    /**
     * 设备类别
     *
     * @return
     */
    String getDeviceType();

    /**
     * sign homo 签名加密
     *
     * @return
     */
    String getQdsc(Map<String, String> map);

    /**
     * sign homo 签名加密, 服务端需要Qdec存在。
     * @return
     */
    String getQdscAndQdec(String qdec);

    /**
     * 设备指纹
     */
    String getDfp();

    /**
     * This has no doc comment. PassportConfig computes it once at construction and returns that
     * cached string, so it never reflects later changes. It may be null when the config was built
     * without a context.
     */
    String getEnvinfo();

    /**
     * 语言
     * @return
     */
    String getLang();

    /**
     * 设备IMEI
     *
     * @return
     */
    String getIMEI();

    /**
     * 设备MAC
     *
     * @return
     */
    String getMacAddress();

    /**
     * 设备GPS情况
     *
     * @return
     */
    Pair<String, String> getGPSInfo();

    /**
     * 安全相关参数
     *
     * @return
     */
    Map<String, String> getNetworkSecurityParams();

    /**
     * 取union app 字段值
     *
     * @return
     */
    String getUnionApp();

    /**
     * app version
     *
     * @return
     */
    String getAppVersion();

    /**
     * 微信app id
     *
     * @return
     */
    String getWechatAppId();

    /**
     * QQ app id
     *
     * @return
     */
    String getQQAppId();

    /**
     * 是否启用sso, 默认true
     * @return
     */
    boolean getEnableSSO();

    /**
     * get OpenUDID
     *
     * @return
     */
    String getOpenUDID();
}
