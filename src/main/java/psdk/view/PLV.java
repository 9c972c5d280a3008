/*
 * A plain View painted one light gray. The constructors chain into the three-argument one, so
 * every way of creating it sets the color; its size comes from the layout.
 */
package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

/**
 * Passport divider line.
 */
@Keep
public class PLV extends View {
    private static final int LINE_COLOR = 0xFFE6E6E6;

    public PLV(Context context) {
        this(context, null);
    }

    public PLV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PLV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // This runs after super has read the attributes, so it replaces any background given in
        // XML.
        setBackgroundColor(LINE_COLOR);
    }
}
