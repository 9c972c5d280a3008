package org.velreren.video.util.oaid;

/**
 * Switch of the OAID SDK loading.
 */
public class OaidConfig {

    public static volatile boolean disabled = false;
}
