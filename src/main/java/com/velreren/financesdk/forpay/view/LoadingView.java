/*
 * View contract that adds loading, error display and back navigation to BaseView.
 */
package com.velreren.financesdk.forpay.view;

import com.velreren.financesdk.forpay.base.BaseView;

public interface LoadingView<T> extends BaseView<T>
{
    void showLoading();

    void showError(String msg);

    void goBack();
}
