/*
 * Validates identity numbers by pattern and birth date. For 18 characters it also checks the check
 * character. Both lengths share isDate, which rejects impossible dates and future dates.
 */
package com.velreren.baselib.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Checks resident identity card numbers (GB 11643): 15 digits with a yymmdd birth date, or 17
 * digits, a yyyymmdd birth date and the ISO 7064 MOD 11-2 check character.
 */
public class IdCardUtils {

    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean isValid15(String id) {
        // Digits 6 to 11 are yymmdd, and the "19" prefix places the birth year in the 1900s. For
        // example, 800101 becomes 19800101.
        return id != null && id.matches("\\d{15}") && isDate("19" + id.substring(6, 12));
    }

    public static boolean isValid18(String id) {
        if (id == null || !id.matches("\\d{17}[\\dXx]") || !isDate(id.substring(6, 14))) {
            return false;
        }
        int sum = 0;
        // Weighted sum of the first 17 digits. The remainder of sum % 11 picks the expected
        // character; a remainder of 2 expects 'X'.
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        // Upper-casing lets a lowercase x match 'X'.
        return Character.toUpperCase(id.charAt(17)) == CHECK_CODES[sum % 11];
    }

    private static boolean isDate(String yyyymmdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.US);
        // Non-lenient parsing rejects a date such as 19990230 instead of rolling it into March.
        format.setLenient(false);
        try {
            Date date = format.parse(yyyymmdd);
            return date != null && !date.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
