package com.iqiyi.finance.fingerprintpay.net;

import com.iqiyi.basepay.utils.PayHost;

/**
 * The fingerprint module's server (the wallet's security paths); the pay host setting (PayHost)
 * points it at another server.
 */
public class FingerprintUrlConfig {
    public static String baseUrl = PayHost.rewrite("https://wallet.example/");
}
