/*
 * A text action is added to the inherited menu container when the bar is built, colored with the
 * inherited menu item text color. Callers fetch it through getRightTv to set its text and click
 * handling; the bar itself gives it neither.
 */
package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

import org.velreren.video.qyskin.view.SkinTitleBar;

/**
 * Passport skin title bar: a SkinTitleBar with a text action on the right.
 */
@Keep
public class PSTB extends SkinTitleBar {
    private TextView rightTv;

    public PSTB(Context context) {
        super(context);
        init(context);
    }

    public PSTB(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PSTB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Every constructor calls this after super, since it uses mMenuContainer and
     * mMenuItemTextColor from the superclass.
     */
    private void init(Context context) {
        rightTv = new TextView(context);
        rightTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        rightTv.setTextColor(mMenuItemTextColor);
        // Added after whatever the container already holds at construction, so it sits last in the
        // menu row.
        mMenuContainer.addView(rightTv, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
    }

    public TextView getRightTv() {
        return rightTv;
    }
}
