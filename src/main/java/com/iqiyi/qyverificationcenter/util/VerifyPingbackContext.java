/*
 * Gives the pingback library a fixed p1 value and a null u for this module's events.
 */
package com.iqiyi.qyverificationcenter.util;

public class VerifyPingbackContext extends org.velreren.android.pingback.context.BasePingbackContext {

    @Override
    public String p1() {
        return "7_72_104";
    }

    @Override
    public String u() {
        return null;
    }

}
