package com.iqiyi.basepay.core;

/**
 * The host's pingback parameters as PayPingbackInfoUtils reads them from AppGlobals.
 */
public interface PingbackInfoProvider {

    String getBIqid();

    String getDe();

    String getHu();

    String getIqid();

    String getKey();

    String getMode();

    String getP1();

    String getQiyiIdV2();
}
