/*
 * Ordered source of interceptors: add them, then step through with next.
 */
package com.iqiyi.payment.pay;

public interface InterceptorRegistry {
    void addInterceptor(PayInterceptor payInterceptor);

    PayInterceptor current();

    PayInterceptor next();
}
