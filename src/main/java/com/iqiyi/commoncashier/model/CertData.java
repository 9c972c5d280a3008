package com.iqiyi.commoncashier.model;

import com.iqiyi.basepay.parser.PayBaseModel;

/**
 * The minor ID check answer (cashier/minorCertCheck).
 */
public class CertData extends PayBaseModel {
    public String code = "";
    public String msg = "";
}
