package com.iqiyi.payment.error;

import com.iqiyi.basepay.pingback.ErrorCode2;

/**
 * Maps the finance SDK's result code to the QoS fail code; 1 (paid) gives "".
 */
public class PayErrorMapper {

    public static String mapCode(int code) {
        if (code == 1) {
            return "";
        } else if (code == -199 || code == -198) {
            return ErrorCode2.userCancel;
        }
        return ErrorCode2.payFail;
    }
}
