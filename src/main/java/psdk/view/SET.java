/*
 * An input field whose context-menu actions, such as paste, return LiteAccountProxy's permission
 * check result without running the default action from super.
 */
package psdk.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Keep;

import account.lite.LiteAccountProxy;

@Keep
public class SET extends PET {
    public SET(Context context) {
        super(context);
    }

    public SET(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        return LiteAccountProxy.getInstance().checkPermission(id, getContext());
    }
}
