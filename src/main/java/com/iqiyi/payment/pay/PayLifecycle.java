/*
 * Start and stop hooks passed to a view together with an error.
 */
package com.iqiyi.payment.pay;

public abstract class PayLifecycle {
    public abstract void start();

    public abstract void stop();
}
