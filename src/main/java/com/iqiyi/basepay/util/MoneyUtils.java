package com.iqiyi.basepay.util;

/**
 * A balance in fen shown in yuan with two decimals: 1990 gives "19.90".
 */
public class MoneyUtils {

    public static String formatMoney(Long fen) {
        long value = fen == null ? 0L : fen;
        return String.format(java.util.Locale.US, "%s%d.%02d", value < 0 ? "-" : "", Math.abs(value / 100), Math.abs(value % 100));
    }
}
