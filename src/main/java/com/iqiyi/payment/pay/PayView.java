/*
 * Ways a pay reports steps, errors and dialog dismissal to the screen.
 */
package com.iqiyi.payment.pay;

public interface PayView {
    void dismissDialogs();

    void showError(String title, String message, PayLifecycle payLifecycle);

    void showStep(int step);
}
