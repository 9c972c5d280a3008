package org.velreren.android.pingback.context;

import android.content.Context;

/**
 * Supplies the values of a pingback's common parameters, which DelegatingPingbackContext hands on.
 */
public interface ParameterDelegate {

    Context getContext();

    String version();

    String androidId();

    String primaryId();

    String platformId();

    String deviceId();

    String macAddress();

    String imei();

    String uniqueId();

    String huValue();

    String huMirror();

    String model();

    String qyidV2();

    String masterKey();

    String deviceFingerprint();

    String gpsLocation();

    String lang();

    String pageUrl();
}
