/*
 * Masks the local part of an email address for display, keeping only its first and last
 * characters.
 */
package com.iqiyi.passportsdk.utils;

import com.iqiyi.psdk.base.prefs.StringUtils2;

public class EmailMasker {
	
	/**
	 * 将邮箱地址脱敏
	 */
	public static String maskEmail(String emails) {
        if (PsdkNetUtils.isValidEmail(emails)) {
            String[] tmpValue = emails.split("@");
            int nameLength = tmpValue[0].length();
            if (nameLength == 2) {
                return new StringBuilder(tmpValue[0].substring(0, 1)).append("*").append("@").append(tmpValue[1]).toString();
            } else if (nameLength > 2) {
                StringBuilder sb = new StringBuilder(tmpValue[0].substring(0, 1));
                for (int i = 0; i < nameLength - 2; i++) {
                    sb.append("*");
                }
                sb.append(tmpValue[0].substring(nameLength - 1, nameLength - 0)).append("@").append(tmpValue[1]);
                return sb.toString();
            }
        }
        // Reached for a one-character name or an address that fails validation. The input is
        // returned unchanged, or "" when StringUtils2 finds it empty.
        return StringUtils2.isEmpty(emails) ? "" : emails;

	}
}
