package com.velreren.qyui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * The text view the style engine builds inside its composite views (CombinedTextView).
 */
public class QyUiTextView extends TextView {

    public QyUiTextView(Context context) {
        super(context);
    }

    public QyUiTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
