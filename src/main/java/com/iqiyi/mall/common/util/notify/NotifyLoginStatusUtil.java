/*
 * Posts login and logout events through NotificationUtil. The login event carries the current
 * fromLogin string as its only argument, and the logout event carries none.
 */
package com.iqiyi.mall.common.util.notify;

import com.iqiyi.mall.common.R;

/**
 * description:
 *   登陆状态变更通知
 */
public class NotifyLoginStatusUtil {
    public static String fromLogin = "0";

    public static void notifyLoginSucess(){
        //登录成功通知
        NotificationUtil.getInstance().postNotificationNameOnUIThread(R.id.EVENT_ID_LOGIN_NOTIFY, fromLogin);
    }

    public static void notifyLogoutSucess(){
        //退出成功通知
        NotificationUtil.getInstance().postNotificationNameOnUIThread(R.id.EVENT_ID_LOGOUT_NOTIFY);

    }

}
