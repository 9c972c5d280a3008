package com.iqiyi.payment.mapper;

import com.iqiyi.basepay.pingback.ErrorCode2;

/**
 * Maps the WeChat app's PayResp errCode to the QoS fail code; 0 (paid) gives "".
 */
public class WxStatusMapper {

    public static String mapErrorCode(int errCode) {
        switch (errCode) {
            case 0:
                return "";
            case -2:
                return ErrorCode2.userCancel;
            case -1:
                return ErrorCode2.payFail;
            default:
                return ErrorCode2.unknown;
        }
    }
}
