package com.velreren.financesdk.forpay.pwd.models;

import com.velreren.financesdk.forpay.bankcard.models.WBankCardModel;

import java.util.ArrayList;
import java.util.List;

/**
 * The answer to reading the bound bank card for the security check.
 */
public class WVerifyBankCardModel extends WBaseModel {
    /** Which holder rows the page asks for. */
    public boolean card_num_display;
    public boolean real_name_display;
    public boolean cert_num_display;
    public boolean card_cvv2_display;
    public boolean card_validity_display;
    /** The holder's name and ID number when the server already knows them. */
    public String real_name = "";
    public String cert_num = "";
    /** The bound cards; the page selects one and keeps its id here. */
    public List<WBankCardModel> cards = new ArrayList<>();
    public String cardId = "";
}
