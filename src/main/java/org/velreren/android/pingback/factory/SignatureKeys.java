package org.velreren.android.pingback.factory;

/**
 * Parameter keys used to sign each kind of Pingback.
 */
final class SignatureKeys {
    /**
     * Keys handed to setSignatureKeys by PingbackFactory for /act Pingbacks. "rpage", "block" and
     * "rseat" are listed even though createActPingback itself never sets them.
     */
    static final String[] actKeys = {"t", "rpage", "block", "rseat"};
    /**
     * Signature keys for /qos Pingbacks.
     */
    static final String[] qosKeys = {"t", "ct"};
    /**
     * Signature keys for /evt Pingbacks. Only "ct" is listed, not "t".
     */
    static final String[] evtKeys = {"ct"};
}
