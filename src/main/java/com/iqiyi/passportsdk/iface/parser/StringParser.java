package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.request.BaseParser;

import org.json.JSONObject;

/**
 * A {"code","msg"} answer as one string: "success" for "A00000", else "code#msg" (the pages show
 * what follows the '#').
 */
public class StringParser extends BaseParser<String> {
    @Override
    public String parse(JSONObject json) {
        String code = getString(json, "code");
        if ("A00000".equals(code)) {
            return "success";
        }
        return code + "#" + getString(json, "msg");
    }
}
