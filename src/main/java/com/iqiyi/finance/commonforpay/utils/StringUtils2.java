package com.iqiyi.finance.commonforpay.utils;

import android.text.TextUtils;

/**
 * 字符串工具类
 */

public class StringUtils2 {

    /**
     * 空值转换为空字符串
     * @param source 可能为空的字符串
     * @return 若为空则返回空字符串 "", 否则原样返回字符串 source
     */
    public static String nullToEmpty(String source) {
        // Both null and "" map to "". Any other string, including whitespace-only, is returned as
        // is.
        return TextUtils.isEmpty(source) ? "" : source;
    }

}
