package com.velreren.financesdk.forpay.config;

public class UrlConfig
{
    /**
     * Mutable base URLs. Each must end with "/" because request paths are appended directly.
     */
    public static String payBaseUrl = "https://pay.example/";
    public static String walletBaseUrl = "https://wallet.example/";
}
