/*
 * Ordered interceptor list walked by a cursor: next returns the item at index and advances, and
 * current returns the one last handed out.
 */
package com.iqiyi.payment.pay;

import java.util.ArrayList;
import java.util.List;

public class InterceptorList implements InterceptorRegistry {
    private List<PayInterceptor> interceptors;
    private int index = 0;

    @Override
    public void addInterceptor(PayInterceptor payInterceptor) {
        if (this.interceptors == null) {
            this.interceptors = new ArrayList<>();
        }
        if (payInterceptor != null) {
            this.interceptors.add(payInterceptor);
        }
    }

    @Override
    public PayInterceptor next() {
        // The index keeps growing and is never reset. With two interceptors, calls to next return
        // them in order and then null every time, and current before any next looks at position -1
        // and gets null.
        int position = this.index;
        this.index = position + 1;
        return getInterceptor(position);
    }

    public PayInterceptor getInterceptor(int position) {
        if (this.interceptors == null || this.interceptors.isEmpty() || position < 0 || position >= this.interceptors.size()) {
            return null;
        }
        return this.interceptors.get(position);
    }

    @Override
    public PayInterceptor current() {
        return getInterceptor(this.index - 1);
    }
}
