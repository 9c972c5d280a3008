/*
 * Compares the status with the literal code on the left, so null or any status not listed falls
 * through to unknown without throwing.
 */
package com.iqiyi.payment.mapper;

import com.iqiyi.basepay.pingback.ErrorCode2;

/**
 * Maps the Alipay app's resultStatus to the QoS fail code; 9000 (paid) gives "".
 */
public class PayStatusMapper {

    public static String mapStatus(String resultStatus) {
        if ("9000".equals(resultStatus)) {
            return "";
        } else if ("6001".equals(resultStatus)) {
            return ErrorCode2.userCancel;
        } else if ("8000".equals(resultStatus) || "6004".equals(resultStatus)) {
            return ErrorCode2.inProcess;
        } else if ("6002".equals(resultStatus)) {
            return ErrorCode2.disconnect;
        } else if ("4000".equals(resultStatus)) {
            return ErrorCode2.payFail;
        }
        return ErrorCode2.unknown;
    }
}
