package com.iqiyi.basepay.base;

/**
 * Single-method callback that hands back one result of type T.
 */
public interface ResultCallback<T> {

    void onResult(T res);
}
