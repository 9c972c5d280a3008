/*
 * Wires click handling for marketing items. setClickAction installs a listener on a view that acts
 * on the item's type: it opens the item's H5Link in a web view or passes its bizData to the
 * registered URL handler. It then reports the type to an optional ClickListener.
 */
package com.iqiyi.commoncashier.model;

import android.content.Context;
import android.view.View;

import com.iqiyi.basepay.config.PayConfig;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.register.PayRegisteredTask;

public class MarketItemHandler {

    private Context context;

    public MarketItemHandler(Context context) {
        this.context = context;
    }

    private void openH5Link(MarketItem marketItem) {
        // Does nothing unless there is a context, an item and a non-empty link.
        if (context != null && marketItem != null && !CommonUtils.isEmpty(marketItem.H5Link)) {
            PayConfig payConfig;
            payConfig = new PayConfig.Builder()
                    .setSource(marketItem.H5Link)
                    .build();
            PayBaseInfoUtils.toWebview(context, payConfig);

        }
    }

    private void openBizAction(MarketItem marketItem) {
        // Does nothing unless there is a context, an item and non-empty bizData.
        if (context != null && marketItem != null && !CommonUtils.isEmpty(marketItem.bizData)) {
            PayRegisteredTask.getInstance().handleUrl(context, marketItem.bizData);
        }

    }

    public void setClickAction(MarketItem marketItem, View view, ClickListener clickListener) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String type = marketItem.type;
                // Types other than "h5" and "biz" trigger no action, but the listener below is
                // still told the type.
                switch (type) {
                    case "h5":
                        openH5Link(marketItem);
                        break;
                    case "biz":
                        openBizAction(marketItem);
                        break;
                }

                // The listener is called after the action on every click, whichever branch ran.
                if (clickListener != null) {
                    clickListener.onItemClick(type);
                }
            }
        });
    }

    public interface ClickListener {
        void onItemClick(String type);
    }
}
