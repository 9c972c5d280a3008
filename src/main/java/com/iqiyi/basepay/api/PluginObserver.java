package com.iqiyi.basepay.api;

import android.content.Context;

/**
 * Told by AppGlobals.init when the pay SDK has been set up.
 */
public interface PluginObserver {

    void init(Context context);
}
