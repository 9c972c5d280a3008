package com.velreren.financesdk.forpay.util;

import android.text.SpannableString;
import android.text.TextPaint;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;

import java.util.List;

/**
 * Styled texts of the finance pages. In a text, a part between { and } is the highlighted (or
 * link) part: the braces are dropped and that part takes the colour (or becomes a link).
 */
public class TextStyleUtils {

    public static SpannableString highlight(String text, int color) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        String source = text == null ? "" : text;
        int start = -1;
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (c == '{' && start < 0) {
                start = builder.length();
            } else if (c == '}' && start >= 0) {
                builder.setSpan(new ForegroundColorSpan(color), start, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                start = -1;
            } else {
                builder.append(c);
            }
        }
        return new SpannableString(builder);
    }

    public static SpannableString colorize(String text, int color) {
        return highlight(text, color);
    }

    /**
     * Each {part} becomes a link of its own, not yet coloured or listened to.
     */
    public static SpannableString parseLinks(String text) {
        SpannableString marked = highlight(text, 0);
        SpannableString links = new SpannableString(marked.toString());
        for (ForegroundColorSpan span : marked.getSpans(0, marked.length(), ForegroundColorSpan.class)) {
            int start = marked.getSpanStart(span);
            int end = marked.getSpanEnd(span);
            links.setSpan(new LinkSpan(links.subSequence(start, end).toString()), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return links;
    }

    /**
     * Gives every link of the text the colour and the listener told of its clicks.
     */
    public static SpannableString applyLinkStyle(SpannableString text, int color, OnLinkClickListener listener) {
        for (LinkSpan span : text.getSpans(0, text.length(), LinkSpan.class)) {
            span.color = color;
            span.listener = listener;
        }
        return text;
    }

    public interface OnLinkClickListener {
        void onLinkClick(LinkSpan linkSpan);

        void onLinkClick(LinkSpan linkSpan, List<String> list);
    }

    public static class LinkSpan extends ClickableSpan {
        public final String text;
        int color;
        OnLinkClickListener listener;

        LinkSpan(String text) {
            this.text = text;
        }

        @Override
        public void onClick(View widget) {
            if (listener != null) {
                listener.onLinkClick(this);
            }
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(color);
            paint.setUnderlineText(false);
        }
    }
}
