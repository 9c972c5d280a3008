/*
 * Declares one no-argument onRefresh; CashierPageView uses it as its ResultCallback type argument.
 */
package com.iqiyi.commoncashier.contract;

public interface RefreshCallback {
    void onRefresh();
}
