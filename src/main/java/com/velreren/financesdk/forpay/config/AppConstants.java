package com.velreren.financesdk.forpay.config;

public class AppConstants {


    /**
     * The '|' characters become dots, giving "com.velreren.video".
     */
    public final static String packageName = "com|qiyi|video".replace('|', '.');

    static {
        "tv|pps|mobile".replace('|', '.');
    }

}
