package com.velreren.financesdk.forpay.util;

import org.json.JSONObject;

import java.util.Map;

/**
 * The content of an encrypted finance request: its parameters as one JSON object.
 */
public class ParamFormatter {

    public static String format(Map<String, String> params) {
        return params == null ? "{}" : new JSONObject(params).toString();
    }
}
