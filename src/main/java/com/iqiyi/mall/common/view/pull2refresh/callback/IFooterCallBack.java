/*
 * Contract for a load-more footer view. XRefreshView finds it through XRecyclerBaseAdapter and
 * tells it when loading starts, stops and is complete.
 */
package com.iqiyi.mall.common.view.pull2refresh.callback;

import com.iqiyi.mall.common.view.pull2refresh.XRefreshView;

/**
 * A load-more footer: XRefreshView tells it the load-more state.
 */
public interface IFooterCallBack {

    void callWhenNotAutoLoadMore(XRefreshView xRefreshView);

    void onStateReady();

    void onStateRefreshing();

    void onReleaseToLoadMore();

    void onStateFinish(boolean hideFooter);

    void onStateComplete();

    void show(boolean show);

    boolean isShowing();

    int getFooterHeight();
}
