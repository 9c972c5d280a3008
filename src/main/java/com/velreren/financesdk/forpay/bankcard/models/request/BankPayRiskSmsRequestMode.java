package com.velreren.financesdk.forpay.bankcard.models.request;

import com.velreren.financesdk.forpay.bankcard.models.WBankCardPayModel;

import java.io.Serializable;

/**
 * A bank-card pay that the server held for a risk SMS check: what the SMS page needs to resend the
 * code and to pay again with it.
 */
public class BankPayRiskSmsRequestMode implements Serializable {
    public WBankCardPayModel bankCardPayModel;
    public String cardId;
    public String password;
    public String orderCode;
    public String smsKey;
    public String signChallenge;
    public int authType;
}
