/*
 * A Runnable base that carries a public isStopLoadMore flag, initially false.
 */
package com.iqiyi.mall.common.view.pull2refresh;

public abstract class ScrollRunner implements Runnable {
    public boolean isStopLoadMore = false;
}
