package com.velreren.financesdk.forpay.util;

import java.math.BigDecimal;

/**
 * Amounts of the finance server, which are in fen, shown in yuan.
 */
public class MoneyFormatUtils {

    /**
     * Mode 1 shows the amount with its two decimals (990 gives "9.90"); any other mode drops
     * trailing zeros (990 gives "9.9", 1000 gives "10").
     */
    public static String format(int fen, int mode) {
        BigDecimal yuan = BigDecimal.valueOf(fen, 2);
        return mode == 1 ? yuan.toPlainString() : yuan.stripTrailingZeros().toPlainString();
    }
}
