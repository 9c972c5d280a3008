/*
 * Callbacks a header or footer view receives as the pull state changes.
 */
package com.velreren.qyreact.view.pulltorefresh;

public interface PullToRefreshHeader {

    void onPull(float pullDistance);

    void onPullToRefresh();

    void onRelease();

    void onRefreshing();

    void onRefreshFinish();

}
