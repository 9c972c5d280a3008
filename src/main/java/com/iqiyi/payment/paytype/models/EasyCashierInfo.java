package com.iqiyi.payment.paytype.models;

import com.iqiyi.basepay.parser.PayBaseModel;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * The easy cashier's answer (cashier/easy/info): each product's pay types, by product code.
 */
public class EasyCashierInfo extends PayBaseModel {
    public String code = "";
    public String msg = "";
    public Map<String, ComProduct> productMap;

    /**
     * One product of the easy cashier: its pay types and the wallet's state.
     */
    public static class ComProduct implements Serializable {
        public String productCode = "";
        public String cashier_type = "";
        public long off_price;
        public String walletInfo = "";
        public String isFingerprintOpen = "";
        public List<PayType> payTypes;
        public int selectPaytypeIndex;
    }
}
