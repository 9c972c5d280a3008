/*
 * Displays MarketData and reports a channel string, typed to ResultCallback over CancelCallback.
 */
package com.iqiyi.commoncashier.contract;

import com.iqiyi.basepay.base.ResultCallback;
import com.iqiyi.commoncashier.model.MarketData;

public interface MarketView extends ResultCallback<CancelCallback> {

    void showMarket(MarketData marketData);

    String getChannel();

}
