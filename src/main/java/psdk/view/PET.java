package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.Keep;

/**
 * The passport screens' text input (the base of SET).
 */
@Keep
public class PET extends EditText {

    public PET(Context context) {
        super(context);
    }

    public PET(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
