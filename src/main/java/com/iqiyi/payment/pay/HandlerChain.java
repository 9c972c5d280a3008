/*
 * Keeps ordered lists of pay interceptors grouped by a string key, plus a separate read cursor for
 * each key, so several independent chains can share one registry. Registration and traversal use
 * the key in currentKey unless a key is passed in. next() hands out interceptors in insertion
 * order, and current() re-reads the one it last handed out.
 */
package com.iqiyi.payment.pay;

import com.iqiyi.basepay.utils.CommonUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class HandlerChain implements InterceptorRegistry {
    public String currentKey = "default";
    private Map<String, List<PayInterceptor>> interceptors = new HashMap<>();
    private Map<String, Integer> indexes = new HashMap<>();

    /**
     * Returns the stored cursor for a key, treating a missing entry or a negative value as 0.
     */
    private int getIndex(String currentKey) {
        Integer curInt = indexes.get(currentKey);
        int real = curInt == null ? 0 : curInt;
        return real >= 0 ? real : 0;

    }

    public void setCurrentKey(String currentKey) {
        this.currentKey = currentKey;
    }

    /**
     * Reads the cursor, stores it plus one and returns the interceptor at the old position. On a
     * fresh key the cursor becomes 1 and element 0 is returned. Past the end it returns null, and
     * the cursor keeps growing.
     */
    @Override
    public PayInterceptor next() {
        int curInt = getIndex(currentKey);
        indexes.put(currentKey, ++curInt);
        return getInterceptor(currentKey, curInt - 1);
    }


    public void addInterceptor(String key, PayInterceptor handler) {
        if (handler == null) return;
        List<PayInterceptor> list;
        // A null or empty key files the handler under "default", the same key currentKey starts
        // with.
        if (CommonUtils.isEmpty(key)) key = "default";
        list = interceptors.get(key);
        if (list == null) {
            list = new ArrayList<>();
            interceptors.put(key, list);
        }
        list.add(handler);

    }

    @Override
    public void addInterceptor(PayInterceptor interceptor) {
        addInterceptor(currentKey, interceptor);
    }


    /**
     * Returns null for an unknown key, an empty list or an index outside 0..size-1 instead of
     * throwing.
     */
    public PayInterceptor getInterceptor(String key, int index) {
        List<PayInterceptor> list = interceptors.get(key);
        if (list != null && !list.isEmpty()) {
            if (index >= 0 && index < list.size()) {
                return list.get(index);
            }
        }
        return null;
    }

    /**
     * Looks one place behind the cursor, so before any next() call it asks for index -1 and gets
     * null.
     */
    @Override
    public PayInterceptor current() {
        return getInterceptor(currentKey, getIndex(currentKey) - 1);
    }
}
