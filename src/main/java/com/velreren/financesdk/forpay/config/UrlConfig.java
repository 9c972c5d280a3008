package com.velreren.financesdk.forpay.config;

import com.iqiyi.basepay.utils.PayHost;

public class UrlConfig
{
    /**
     * Mutable base URLs. Each must end with "/" because request paths are appended directly. The
     * pay host setting (PayHost) points them at another server.
     */
    public static String payBaseUrl = PayHost.rewrite("https://pay.example/");
    public static String walletBaseUrl = PayHost.rewrite("https://wallet.example/");
}
