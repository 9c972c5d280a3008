/*
 * Reads recharge limits from a RechargeInfo, falling back to defaults when the info or its limits
 * are missing or a limit is not positive. It also picks which product starts selected.
 */
package com.iqiyi.commoncashier.util;

import com.iqiyi.commoncashier.model.QiDouProduct;
import com.iqiyi.commoncashier.model.RechargeInfo;

import java.util.List;

public class RechargeLimitHelper {
    public static int minRechargeLimit(RechargeInfo rechargeInfo) {
        int min = 100;
        if (rechargeInfo != null && rechargeInfo.rechargeLimit != null) {
            min = rechargeInfo.rechargeLimit.minLimit;
        }
        // A minLimit of 0 or -5 yields 100.
        return min <= 0 ? 100 : min;
    }

    public static int maxRechargeLimit(RechargeInfo rechargeInfo) {
        int max = 9999900;
        if (rechargeInfo != null && rechargeInfo.rechargeLimit != null) {
            max = rechargeInfo.rechargeLimit.maxLimit;
        }
        return max <= 0 ? 9999900 : max;
    }

    // Limits are given in hundredths; these return them divided by 100
    public static int minRechargeYuan(RechargeInfo rechargeInfo) {
        int min = 1;
        if (rechargeInfo != null && rechargeInfo.rechargeLimit != null) {
            // Integer division truncates: a minLimit of 150 gives 1, and 50 gives 0, which then
            // falls back to 1.
            min = rechargeInfo.rechargeLimit.minLimit / 100;
        }
        return min <= 0 ? 1 : min;
    }

    public static int maxRechargeYuan(RechargeInfo rechargeInfo) {
        int max = 99999;
        if (rechargeInfo != null && rechargeInfo.rechargeLimit != null) {
            // A maxLimit of 9999900 gives 99999, the same as the default.
            max = rechargeInfo.rechargeLimit.maxLimit / 100;
        }
        return max <= 0 ? 99999 : max;
    }

    /**
     * A non-null custom product always wins. Otherwise the first product with checked "1" is
     * chosen, else the first product, and a null or empty list gives null.
     */
    public static QiDouProduct selectDefaultProduct(List<QiDouProduct> products, QiDouProduct custom) {
        if (custom != null) {
            return custom;
        }
        if (products == null || products.isEmpty()) {
            return null;
        }
        for (QiDouProduct product : products) {
            if ("1".equals(product.checked)) {
                return product;
            }
        }
        return products.get(0);
    }
}
