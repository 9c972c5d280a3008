/*
 * One chain step: process starts it with a callback, and handle receives data dispatched
 * meanwhile.
 */
package com.iqiyi.payment.pay;

public interface PayInterceptor {
    void handle(Object data);

    void process(InterceptorCallback2 interceptorCallback2);

    public interface InterceptorCallback2 {
        void fail(PayError payError);

        void proceed();
    }
}
