/*
 * Declares, under short names, the parameter getters a pingback reads. BasePingbackContext gives
 * defaults, and DelegatingPingbackContext maps them onto a ParameterDelegate.
 */
package org.velreren.android.pingback.context;

import android.content.Context;

public interface PingbackContext {
    String v();

    String androidId();

    Context getContext();

    /**
     * p1 and u have no default in BasePingbackContext.
     */
    String p1();

    String platformId();

    String de();

    String macAddress();

    String imei();

    String u();

    String hu();

    String huMirror();

    String mod();

    String dfp();

    String qyidv2();

    String gps();

    String mkey();

    String hwt();

    String pu();
}
