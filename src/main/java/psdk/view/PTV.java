package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.annotation.Keep;

/**
 * Passport text view whose color is set by level: 1 primary, 2 secondary, 3 accent (a live
 * action), 4 hint (a waiting or disabled one), 5 warning.
 */
@Keep
public class PTV extends TextView {
    static final int[] LEVEL_COLORS = {0xFF333333, 0xFF666666, 0xFF23D41E, 0xFF999999, 0xFFFF6600};

    public PTV(Context context) {
        super(context);
    }

    public PTV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PTV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setTextcolorLevel(int level) {
        setTextColor(levelColor(level));
    }

    static int levelColor(int level) {
        int index = level - 1;
        return index >= 0 && index < LEVEL_COLORS.length ? LEVEL_COLORS[index] : LEVEL_COLORS[0];
    }
}
