package psdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * Passport image view: a Fresco drawee that takes a URI or a resource.
 */
@Keep
public class PDV extends SimpleDraweeView {
    public PDV(Context context) {
        super(context);
    }

    public PDV(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PDV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
