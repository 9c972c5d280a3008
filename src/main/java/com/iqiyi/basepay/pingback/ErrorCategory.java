/*
 * String labels for four error categories, held in public static fields.
 */
package com.iqiyi.basepay.pingback;

public class ErrorCategory
{
    public static String clientError = "ClientErr";
    public static String netError = "NetErr";
    public static String reqError = "ReqErr";
    public static String sdkError = "SdkErr";
}
