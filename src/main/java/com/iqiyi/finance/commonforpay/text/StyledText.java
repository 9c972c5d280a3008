/*
 * Holds plain text together with a styled version of it; both fields start as null.
 */
package com.iqiyi.finance.commonforpay.text;

import android.text.SpannableString;

public class StyledText {

    /**
     * 纯文本
     */
    public String text;
    /**
     * 带样式的文本
     */
    public SpannableString styledText;
}
