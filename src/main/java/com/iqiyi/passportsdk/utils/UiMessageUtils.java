package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.psdk.base.prefs.PingbackSender;

/**
 * The account screens' statistics: a server code shown on a page goes out as the click pingback
 * "psprt_<code>" (with its count, e.g. "1/1", as the block) on that page; a profile field's
 * status, a shown block and page, and the login screens' action state.
 */
public class UiMessageUtils {

    private static void sendCodes(String rpage, String[] codes) {
        if (codes == null || codes.length == 0 || codes[0] == null) {
            return;
        }
        String block = codes.length > 1 ? codes[1] : "";
        PingbackSender.send("psprt_" + codes[0], block, rpage);
    }

    public static void report(String rpage, String[] codes) {
        sendCodes(rpage, codes);
    }

    public static void reportErrorCode(String rpage, String[] codes) {
        sendCodes(rpage, codes);
    }

    public static void reportErrorCode(String rpage, String code) {
        sendCodes(rpage, new String[]{code});
    }

    public static void reportErrorCodes(String rpage, String[] codes) {
        sendCodes(rpage, codes);
    }

    public static void recordErrorCodes(String rpage, String[] codes) {
        sendCodes(rpage, codes);
    }

    public static void sendClickPingback(String rpage, String[] codes) {
        sendCodes(rpage, codes);
    }

    public static void sendErrorCodes(String rpage, String[] codes) {
        sendCodes(rpage, codes);
    }

    public static void sendErrorPingback(String rpage, String[] codes) {
        sendCodes(rpage, codes);
    }

    public static void showCodeMessage(String rpage, String[] codes) {
        sendCodes(rpage, codes);
    }

    public static void showMessage(String rpage, String[] codes) {
        sendCodes(rpage, codes);
    }

    /** A profile field's state ("1" filled in, "0" missing) on the page. */
    public static void sendStatus(String rseat, String rpage, String status) {
        PingbackSender.send(rseat, status, rpage);
    }

    public static void showBlock(String block, String rpage) {
        PingbackSender.send("", block, rpage);
    }

    public static void showPage(String rpage) {
        PingbackSender.send("", rpage);
    }

    /** A step of the login UI (2 shown, 3 confirmed, 4 cancelled, 5 closed ...). */
    public static void sendUiEvent(int event) {
        PingbackSender.send(event, 0, 0, LoginManager.getInstance().getCurrentRpage());
    }

    public static void setActionType(int type) {
        LoginManager.getInstance().setActionId(type);
    }

    public static void setLoginAction(int action) {
        LoginManager.getInstance().setLoginAction(action);
    }
}
