package com.iqiyi.mall.common.view.pull2refresh;

import android.content.Context;

/**
 * XRefreshView's plain header: the app's pull and loading frames without the white variant.
 */
public class XRefreshViewHeader extends XRefreshViewScheduleListHeader {

    public XRefreshViewHeader(Context context) {
        super(context, false);
    }
}
