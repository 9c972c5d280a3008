package com.iqiyi.psdk.base;

/**
 * Holds the third-party app ids the SDK's WeChat, QQ and Weibo sign-in screens read, and the
 * switch for those sign-ins. The ids are the placeholders the SDK checks for ("YOUR_QQ_APP_ID" =
 * not configured).
 */
public class PassportConfigHolder {

    public static class Config {
        public String qqAppId = "YOUR_QQ_APP_ID";
        public String weiboAppKey = "YOUR_WEIBO_APP_KEY";
        public String weixinAppId = "YOUR_WEIXIN_APP_ID";
        public boolean snsLoginEnabled = true;
        /** The carrier (China Mobile) login app id and key used when the server gives none. */
        public String appId = "";
        public String appKey = "";
    }

    private static final PassportConfigHolder INSTANCE = new PassportConfigHolder();

    private final Config config = new Config();

    public static PassportConfigHolder getInstance() {
        return INSTANCE;
    }

    public Config getConfig() {
        return config;
    }
}
