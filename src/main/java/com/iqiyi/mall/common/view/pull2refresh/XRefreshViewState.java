/*
 * Lists the states a refresh view moves through. The constants carry no fields or behavior; only
 * their names and declaration order distinguish them.
 */
package com.iqiyi.mall.common.view.pull2refresh;

public enum XRefreshViewState {
    /**
     * 准备/松开刷新
     */
    STATE_READY,
    /**
     * 正在刷新
     */
    STATE_REFRESHING,
    /**
     * 刷新/加载完毕
     * 或者初始的状态
     */
    STATE_NORMAL,
    /**
     * 正在加载
     */
    STATE_LOADING,
    /**
     * 刷新/加载完成
     */
    STATE_COMPLETE,

    STATE_FINISHED,

    STATE_RELEASE_TO_LOADMORE
}
