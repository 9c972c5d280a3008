package com.iqiyi.basepay.util;

/**
 * A price in fen shown in yuan.
 */
public class PriceUtils {

    public static String formatPrice(long fen) {
        return PriceFormatter.format(String.valueOf(fen), 100.00);
    }
}
