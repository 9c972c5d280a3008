package com.iqiyi.finance.fingerprintpay.net;

/**
 * The fingerprint module's server (the wallet's security paths).
 */
public class FingerprintUrlConfig {
    public static String baseUrl = "https://wallet.example/";
}
