/*
 * Supplies a visibility flag and a click listener for title bar setup.
 */
package com.velreren.financesdk.forpay.base;

import android.view.View;

public interface TitleBarAction {
    boolean isVisible();

    View.OnClickListener getClickListener();
}
