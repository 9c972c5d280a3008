/*
 * Gives a pay access to the host activity and its view.
 */
package com.iqiyi.payment.pay;

import android.app.Activity;

public interface PayContext {
    Activity getActivity();

    PayView getView();
}
