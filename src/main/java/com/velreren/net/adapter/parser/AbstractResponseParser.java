/*
 * Base parser whose subclasses turn a response string and charset into a value, and any non-null
 * value counts as success.
 */
package com.velreren.net.adapter.parser;

import com.velreren.net.adapter.ValidatingResponseParser;

public abstract class AbstractResponseParser<T> implements ValidatingResponseParser<T> {
    public abstract T parseResponse(String response, String charset) throws Exception;

    @Override
    public boolean isSuccessData(T data) {
        return data != null;
    }

    @Override
    public T parse(byte[] data, String charset) throws Exception {
        // Returns null for any input, so byte data yields no result unless a subclass overrides
        // this.
        return null;
    }
}
