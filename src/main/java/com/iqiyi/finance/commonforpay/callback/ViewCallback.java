package com.iqiyi.finance.commonforpay.callback;

import android.view.View;

/**
 * view 的回调
 */

public interface ViewCallback<V extends View> {

    /**
     * @param v View
     */
    void accept(V v);
}
