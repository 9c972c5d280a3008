package org.velreren.basecore.widget.selectview;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.widget.CheckBox;

/**
 * Check box whose box is a round icon: an outlined circle unchecked, a filled one checked.
 */
public class IconSelectCheckBox extends CheckBox {
    private static final int CHECKED_COLOR = 0xFF23D41E;
    private static final int UNCHECKED_COLOR = 0xFFBBBBBB;

    public IconSelectCheckBox(Context context) {
        this(context, null);
    }

    public IconSelectCheckBox(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.checkboxStyle);
    }

    public IconSelectCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        int size = (int) (16 * getResources().getDisplayMetrics().density);
        GradientDrawable checked = new GradientDrawable();
        checked.setShape(GradientDrawable.OVAL);
        checked.setColor(CHECKED_COLOR);
        checked.setSize(size, size);
        GradientDrawable unchecked = new GradientDrawable();
        unchecked.setShape(GradientDrawable.OVAL);
        unchecked.setStroke(Math.max(1, size / 12), UNCHECKED_COLOR);
        unchecked.setSize(size, size);
        StateListDrawable icon = new StateListDrawable();
        icon.addState(new int[]{android.R.attr.state_checked}, checked);
        icon.addState(new int[]{}, unchecked);
        setButtonDrawable(icon);
    }
}
