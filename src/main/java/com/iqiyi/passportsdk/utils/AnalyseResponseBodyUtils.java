package com.iqiyi.passportsdk.utils;

import com.google.gson.Gson;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

import java.lang.reflect.Type;

/**
 * When request reach the services, the responseBody returned a json string key-value map.
 * Generally be included like [code, msg, data].
 * You may have parameters following:
 * 1. String code
 * 2. String msg
 * 3. Object data
 * 4. Generally you will have a implementation like [Param data],
 * this class will include the methods of analysing json string like responseBody.string().
 *
 */
public class AnalyseResponseBodyUtils {
    private static final String TAG = "AnalyseResponseBodyUtils";

    /**
     * Parses the JSON into PResponse<T>, where T is given by tokenType. Gson yields null for empty
     * input, so callers may receive null.
     */
    public static <T> PResponse<T> analyseResponseBody(String responseBody, Type tokenType) {
        L.debug(TAG, "analyseResponseBody");
        // This empty instance only supplies PResponse's class for building the parameterized type.
        PResponse<T> pResponse = new PResponse<>();
        PResponse<T> pResponse_ = new Gson().fromJson(responseBody, PResponse.type(pResponse.getClass(), tokenType));
        if (pResponse_ == null)
            L.error(TAG + ":analyseResponseBody", "Analyse object failed.");
        return pResponse_;
    }
}
