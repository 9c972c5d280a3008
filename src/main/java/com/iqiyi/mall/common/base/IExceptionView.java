/*
 * Lets a view show empty, no-network, weak-network or error states with a hint, and hide them.
 */
package com.iqiyi.mall.common.base;

public interface IExceptionView {

    void showEmptyUI(String hint);

    void showNoNetWorkUI(String hint);

    void showWeakNetWorkUI(String hint);

    void showErrorResponeseUI(String hint);

    void hideErrorUI();
}
