/*
 * Names the short error codes used in pingbacks as public static strings, and maps an exception to
 * such a code by scanning its message.
 */
package com.iqiyi.basepay.pingback;

import com.iqiyi.basepay.utils.CommonUtils;

public class ErrorCode2
{
    public static String dataWrong = "DataWrong";
    public static String disconnect;
    public static String emptyData = "EmptyData";
    public static String inProcess;
    public static String lackBalance = "LackBalance";
    public static String notInstall;
    public static String notLogin = "NotLogin";
    public static String notRightId = "NotRightId";
    public static String noneNet = "NoneNet";
    public static String payFail = "PayFail";
    public static String sdkCrash;
    public static String signWrong = "SignWrong";
    public static String unknown = "Unknown";
    public static String userCancel;

    /**
     * These five fields get their values here instead of at declaration; either way they are set
     * once the class is initialized.
     */
    static
    {
        notInstall = "NotInstall";
        userCancel = "UserCancel";
        inProcess = "InProcess";
        disconnect = "Disconnect";
        sdkCrash = "SdkCrash";
    }

    // Maps an exception message to a short error code for pingbacks
    public static String fromException(Exception exception)
    {
        if (exception == null)
            return unknown;
        String message = exception.getMessage();
        if (CommonUtils.isEmpty(message))
            return unknown;
        // Checks run in order and the first substring match wins, so a message containing both
        // "IOException" and "Error 500" yields "IOException". A message matching none is returned
        // trimmed, e.g. " timeout " becomes "timeout". A null exception or an empty message gives
        // unknown.
        if (message.contains("IOException"))
            return "IOException";
        if (message.contains("ConnectException"))
            return "ConnectException";
        if (message.contains("okhttp3"))
            return "okhttp3";
        if (message.contains("Error 500"))
            return "500";
        if (message.contains("Error 501"))
            return "501";
        if (message.contains("Error 502"))
            return "502";
        if (message.contains("Error 503"))
            return "503";
        if (message.contains("Error 504"))
            return "504";
        if (message.contains("Error 403"))
            return "403";
        if (message.contains("Error 404"))
            return "404";
        return message.trim();
    }
}
