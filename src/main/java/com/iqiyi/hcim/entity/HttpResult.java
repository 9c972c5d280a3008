package com.iqiyi.hcim.entity;

import com.iqiyi.hcim.http.ResponseParser;

/**
 * The result of an IM HTTP call: the answer body parsed, or failed when no answer came.
 */
public class HttpResult<T> {
    private boolean success;
    private String body;
    private T data;

    @SuppressWarnings("unchecked")
    public static <T> HttpResult<T> fill(String response, ResponseParser parser) {
        HttpResult<T> result = new HttpResult<>();
        result.body = response;
        if (response != null) {
            try {
                result.data = (T) parser.parse(response);
                result.success = true;
            } catch (RuntimeException e) {
                result.success = false;
            }
        }
        return result;
    }

    public boolean isSuccess() {
        return success;
    }

    public String getBody() {
        return body;
    }

    public T getData() {
        return data;
    }
}
