package org.velreren.basecore.widget.bubble;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

/**
 * A bubble holding one line of text, shown next to an anchor and dismissed after a delay.
 * Style 0 is the dark bubble with white text; any other style draws the text in black.
 */
public class BubblePopup extends BubblePopupWindow {

    private final CharSequence message;
    private final int style;

    BubblePopup(Context context, CharSequence message, int style) {
        super(context);
        this.message = message;
        this.style = style;
    }

    @Override
    protected View createContentView() {
        bubbleLayout = new BubbleLinearLayout(context);
        TextView textView = new TextView(context);
        textView.setText(message);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
        textView.setTextColor(style == 0 ? Color.WHITE : Color.BLACK);
        bubbleLayout.addView(textView);
        return bubbleLayout;
    }

    public void setDismissDelay(long delay) {
        setAutoDismissDelay(delay);
    }

    /**
     * Shows the bubble on the given side of the anchor (a Gravity value) once the anchor is laid
     * out.
     */
    public void showAt(View anchor, int direction, int bubbleGravity, float bubbleOffset) {
        showDeferred(anchor, direction, bubbleGravity, bubbleOffset);
    }

    public static class Builder {
        private final Context context;
        private CharSequence message;
        private int style;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setMessage(int resId) {
            this.message = context.getString(resId);
            return this;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public BubblePopup create() {
            return new BubblePopup(context, message, style);
        }
    }
}
