package com.iqiyi.basepay.base;

/**
 * A page that is handed its presenter (of type T).
 */
public interface ResultCallback<T> {

    void setPresenter(T res);
}
