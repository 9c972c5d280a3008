/*
 * Turns an integer amount string in small units into a display number. It divides by a scale, 100
 * by default, and formats the result with grouping separators. One variant trims trailing zeros;
 * the other always shows two decimals. Unparsable input yields "".
 */
package com.iqiyi.commoncashier.util;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.log.LogUtils2;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class QiDouFormatter {
    public static String formatAmount(String amountStr) {
        return formatAmountWithScale(amountStr, 100.0D);
    }

    public static String formatAmountFixed(String amountStr) {
        return formatAmountFixedWithScale(amountStr, 100.0D);
    }

    // Divides the integer amount by the scale (100 when not positive) and formats it for display
    public static String formatAmountWithScale(String amountStr, double scaleDouble) {
        // Empty input is returned as is rather than formatted.
        if (CommonUtils.isEmpty(amountStr)) {
            return amountStr;
        }
        if (scaleDouble <= 0.0D) {
            scaleDouble = 100.0D;
        }
        try {
            // Only whole numbers within int range parse; "12.5" or "abc" goes to the catch and
            // gives "". For example, "123456" divided by 100 is 1234.56, formatted as "1,234.56",
            // and "100" gives "1".
            int amount = Integer.parseInt(amountStr);
            double result = amount / scaleDouble;
            String resultStr = String.valueOf(result);
            // The double's decimal string is passed into BigDecimal, so the formatter works on
            // exactly the digits that string shows.
            return new DecimalFormat("#,##0.######").format(new BigDecimal(resultStr));
        } catch (NumberFormatException ex) {
            LogUtils2.logInfo("QiDouFormatter", ex.getMessage());
            return "";
        }
    }

    // Same as formatAmountWithScale, but always with two decimal places
    public static String formatAmountFixedWithScale(String amountStr, double scaleDouble) {
        if (CommonUtils.isEmpty(amountStr)) {
            return amountStr;
        }
        if (scaleDouble <= 0.0D) {
            scaleDouble = 100.0D;
        }
        try {
            int amount = Integer.parseInt(amountStr);
            double result = amount / scaleDouble;
            String resultStr = String.valueOf(result);
            // With the default scale, "100" gives "1.00" and "5" gives "0.05".
            return new DecimalFormat("#,##0.00").format(new BigDecimal(resultStr));
        } catch (NumberFormatException ex) {
            LogUtils2.logInfo("QiDouFormatter", ex.getMessage());
            return "";
        }
    }
}
