/*
 * A plugin observer handed to the pay SDK, whose init hook does nothing.
 */
package com.iqiyi.mall.basepay;

import android.content.Context;

import com.iqiyi.basepay.api.PluginObserver;

class BasePayInitializer implements PluginObserver {
    @Override
    public void init(Context context) {

    }
}
