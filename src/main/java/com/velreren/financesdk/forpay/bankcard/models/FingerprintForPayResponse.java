/*
 * Holds the server's code and message for the fingerprint challenge, both empty until parsed.
 */
package com.velreren.financesdk.forpay.bankcard.models;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The fingerprint challenge answer.
 */
public class FingerprintForPayResponse extends PayBaseModel {
    public String code = "";
    public String msg = "";
}
