package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;

/**
 * Passport relative layout; AccountSwitchDialog tells its rows apart by this type.
 */
@Keep
public class PRL extends RelativeLayout {
    public PRL(Context context) {
        super(context);
    }

    public PRL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PRL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
