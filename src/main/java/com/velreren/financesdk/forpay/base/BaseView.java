package com.velreren.financesdk.forpay.base;

/**
 * A finance SDK page view: takes the presenter that drives it.
 */
public interface BaseView<T> {
    void setPresenter(T presenter);
}
