package com.iqiyi.passportsdk.bean;

import com.iqiyi.passportsdk.login.LoginManager;

/**
 * The server's switches for the QQ and Weibo logins, web and SDK: a rule with an action closes
 * that way (1 a toast, 2 a dialog, with the rule's messages). No rule leaves the way open.
 */
public class LoginSwitchConfig {

    public SwitchRule weiboSwitch;
    public SwitchRule qqSwitch;
    public SwitchRule qqSdkSwitch;
    public SwitchRule weiboSdkSwitch;

    public static class SwitchRule {
        public int action;
        public String defaultMessage;
        public String firstMessage;
        public String secondMessage;
    }

    private static boolean isOpen(SwitchRule rule) {
        return rule == null || rule.action == 0;
    }

    public static boolean isWeiboSdkEnabled() {
        return isOpen(LoginManager.getInstance().getSwitchConfig().weiboSdkSwitch);
    }

    public static boolean isWeiboWebEnabled() {
        return isOpen(LoginManager.getInstance().getSwitchConfig().weiboSwitch);
    }

    public static boolean isQqSdkEnabled() {
        return isOpen(LoginManager.getInstance().getSwitchConfig().qqSdkSwitch);
    }

    public static boolean isQqWebEnabled() {
        return isOpen(LoginManager.getInstance().getSwitchConfig().qqSwitch);
    }
}
