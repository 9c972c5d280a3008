/*
 * Mutable holder for the SMS code page strings: the hint, the countdown number and the text after
 * it, plus a styled hint.
 */
package com.iqiyi.finance.commonforpay.text;

import android.text.SpannableString;

/**
 * 短信验证码页面的一组文本
 */

public class SmsTexts {

    /**
     * 短信 hint，默认为 "请输入短信验证码"
     */
    public String smsHint = "请输入短信验证码";

    /**
     * 倒计时中使用的数字，默认为 "60"
     */
    public String countdownSeconds = "60";

    /**
     * 倒计时数字后显示的文本，默认为 "秒后重新发送"
     */
    public String resendText = "秒后重新发送";

    /**
     * No default; it is null until assigned.
     */
    public SpannableString styledHint;
}
