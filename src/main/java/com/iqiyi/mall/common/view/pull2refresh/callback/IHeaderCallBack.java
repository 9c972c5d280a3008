package com.iqiyi.mall.common.view.pull2refresh.callback;

/**
 * A pull-to-refresh header: XRefreshView tells it the pull distance and the refresh state.
 */
public interface IHeaderCallBack {

    void onStateNormal();

    void onStateReady();

    void onStateRefreshing();

    void onStateFinish(boolean success);

    void onHeaderMove(double headerMovePercent, int offsetY, int deltaY);

    void setRefreshTime(long lastRefreshTime);

    void hide();

    void show();

    int getHeaderHeight();
}
