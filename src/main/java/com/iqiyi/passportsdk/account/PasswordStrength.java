package com.iqiyi.passportsdk.account;

/**
 * The strength the password pages show while a password is typed: 0 for none, 1 weak, 2 medium,
 * 3 strong, by how many kinds of characters it mixes (digits, lower-case and upper-case letters,
 * other symbols); one kind, or fewer than 8 characters, is weak.
 */
public class PasswordStrength {

    public static int getLevel(String password) {
        if (password == null || password.isEmpty()) {
            return 0;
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
        if (password.length() < 8 || kinds <= 1) {
            return 1;
        }
        return kinds == 2 ? 2 : 3;
    }
}
