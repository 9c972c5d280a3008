/*
 * Only buildBgAndTextColor gives this button its look; until it is called the view keeps a plain
 * TextView's default background and text color.
 */
package psdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Keep;

/**
 * Passport button: an outlined rounded box whose stroke and text take the color of a PTV level.
 */
@Keep
public class PB extends TextView {
    public PB(Context context) {
        super(context);
    }

    public PB(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void buildBgAndTextColor(int level) {
        int color = PTV.levelColor(level);
        float density = getResources().getDisplayMetrics().density;
        GradientDrawable bg = new GradientDrawable();
        // 3 dp corners; the box has no fill, only the stroke.
        bg.setCornerRadius(3 * density);
        // The stroke is the density truncated but never under 1 px: density 2.75 gives 2 px, 0.75
        // gives 1 px.
        bg.setStroke(Math.max(1, (int) density), color);
        setBackground(bg);
        setTextColor(color);
    }
}
