/*
 * A DatePicker subclass that adds nothing; its three constructors pass straight through so it can
 * be created in code or inflated from XML.
 */
package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.DatePicker;

import androidx.annotation.Keep;

/**
 * Passport date picker.
 */
@Keep
public class PDatePicker extends DatePicker {
    public PDatePicker(Context context) {
        super(context);
    }

    public PDatePicker(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDatePicker(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
