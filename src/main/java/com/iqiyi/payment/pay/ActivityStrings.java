/*
 * Formats a string resource through the context's activity, returning null when either the context
 * or its activity is missing.
 */
package com.iqiyi.payment.pay;

public class ActivityStrings {
    public static String getActivityString(PayContext payContext, int resId, Object... formatArgs) {
        return (payContext == null || payContext.getActivity() == null) ? null : payContext.getActivity().getString(resId, formatArgs);
    }
}
