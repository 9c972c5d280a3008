/*
 * Divides a decimal string by divisor and rounds half-up to two places.
 */
package com.iqiyi.basepay.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Amounts in fen shown in yuan: 1990 gives "19.9", 2000 gives "20".
 */
public class PriceFormatter {

    public static String format(String amount, double divisor) {
        try {
            // 200.5 / 100 gives "2.01"; 2000 / 100 gives 20.00, stripped to "20".
            BigDecimal value = new BigDecimal(amount.trim()).divide(BigDecimal.valueOf(divisor), 2, RoundingMode.HALF_UP);
            return value.stripTrailingZeros().toPlainString();
        } catch (Exception e) {
            // Null, blank or non-numeric text, or a zero divisor, returns the input as given.
            return amount;
        }
    }
}
