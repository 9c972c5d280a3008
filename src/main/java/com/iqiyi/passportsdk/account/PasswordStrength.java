package com.iqiyi.passportsdk.account;

/**
 * The strength the password pages show while a new password is typed: 0 nothing typed, 1 weak,
 * 2 medium, 3 strong.
 */
public class PasswordStrength {

    /**
     * Shorter than 8 characters is weak; else one kind of character (digits, lower case, upper
     * case, others) is weak, two are medium, three or more are strong.
     */
    public static int getLevel(String password) {
        if (password == null || password.isEmpty()) {
            return 0;
        }
        if (password.length() < 8) {
            return 1;
        }
        boolean digit = false, lower = false, upper = false, other = false;
        for (int i = 0; i < password.length(); i++) {
            char c = password.charAt(i);
            if (c >= '0' && c <= '9') {
                digit = true;
            } else if (c >= 'a' && c <= 'z') {
                lower = true;
            } else if (c >= 'A' && c <= 'Z') {
                upper = true;
            } else {
                other = true;
            }
        }
        int kinds = (digit ? 1 : 0) + (lower ? 1 : 0) + (upper ? 1 : 0) + (other ? 1 : 0);
        return Math.min(kinds, 3);
    }
}
