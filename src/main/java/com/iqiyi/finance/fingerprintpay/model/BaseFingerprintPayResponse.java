package com.iqiyi.finance.fingerprintpay.model;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The fingerprint server's plain answer: code (SUC00000 on success), msg and data as text.
 */
public class BaseFingerprintPayResponse extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public String data = "";
}
