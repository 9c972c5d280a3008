/*
 * Declares one no-argument method, onCancel; MarketView uses it as its ResultCallback type
 * argument.
 */
package com.iqiyi.commoncashier.contract;

public interface CancelCallback {
    void onCancel();
}
