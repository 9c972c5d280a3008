/*
 * Joins the parts in order into one spannable string, colours each part's range with the colour at
 * the same index, and sets it on the view.
 */
package com.iqiyi.basepay.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.TextView;

/**
 * Text of several parts, each in its own colour.
 */
public class TextStyleUtils {

    public static void setColoredText(TextView textView, String[] parts, Integer[] colors) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (int i = 0; i < parts.length; i++) {
            int start = builder.length();
            // A null part adds no text but still uses up its colour slot.
            builder.append(parts[i] == null ? "" : parts[i]);
            // colors may be shorter than parts or hold nulls; such parts keep the view's own
            // colour. Parts {"Pay ", "19.9"} with colors {null, red} colour only "19.9".
            if (i < colors.length && colors[i] != null) {
                builder.setSpan(new ForegroundColorSpan(colors[i]), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        textView.setText(builder);
    }
}
