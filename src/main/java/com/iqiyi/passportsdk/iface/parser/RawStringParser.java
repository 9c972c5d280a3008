package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.request.BaseParser;

import org.json.JSONObject;

/** The answer's JSON as it came, as a string (the caller reads code and msg itself). */
public class RawStringParser extends BaseParser<String> {
    @Override
    public String parse(JSONObject json) {
        return json == null ? null : json.toString();
    }
}
