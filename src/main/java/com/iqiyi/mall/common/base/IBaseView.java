/*
 * Adds loading indicators, plain or with a hint, to the exception-state views.
 */
package com.iqiyi.mall.common.base;

public interface IBaseView extends IExceptionView {

    void showLoading();

    void hideLoading();

    void showLoading(String hint);

}
