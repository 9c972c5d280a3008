/*
 * A LinearLayout subclass that adds nothing; its constructors only forward, so XML can name it in
 * place of the platform class.
 */
package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import androidx.annotation.Keep;

/**
 * Passport linear layout.
 */
@Keep
public class PLL extends LinearLayout {
    public PLL(Context context) {
        super(context);
    }

    public PLL(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PLL(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
