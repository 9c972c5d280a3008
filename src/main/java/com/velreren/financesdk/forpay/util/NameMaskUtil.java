package com.velreren.financesdk.forpay.util;

/**
 * Masks personal values before they are shown.
 */
public class NameMaskUtil {

    /**
     * Keeps the first three and the last four digits of a mobile number: 138****5678. A shorter or
     * empty number is shown as it is.
     */
    public static String maskMobile(String mobile) {
        if (mobile == null || mobile.length() < 8) {
            return mobile == null ? "" : mobile;
        }
        StringBuilder masked = new StringBuilder(mobile.substring(0, 3));
        for (int i = 3; i < mobile.length() - 4; i++) {
            masked.append('*');
        }
        return masked.append(mobile.substring(mobile.length() - 4)).toString();
    }

    /**
     * Shows only the last character of a real name: 张三 becomes *三. An empty name stays empty.
     */
    public static String mask(String name) {
        if (name == null || name.length() < 2) {
            return name == null ? "" : name;
        }
        StringBuilder masked = new StringBuilder();
        for (int i = 0; i < name.length() - 1; i++) {
            masked.append('*');
        }
        return masked.append(name.charAt(name.length() - 1)).toString();
    }
}
