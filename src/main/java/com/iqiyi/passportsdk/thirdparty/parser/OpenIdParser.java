package com.iqiyi.passportsdk.thirdparty.parser;

import com.iqiyi.passportsdk.request.BaseParser;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * The Xiaomi account's open-id request: its parameters (the app id and the access token that the
 * authorisation gave) and its answer, whose data holds the openId; an answer without one is no
 * open id (null).
 */
public class OpenIdParser extends BaseParser<String> {

    /** The account service's open-id endpoint. */
    public static final String URL = "https://open.account.xiaomi.example/user/openidV2";

    public Map<String, String> buildParams(String appId, String token) {
        Map<String, String> params = new HashMap<>();
        params.put("clientId", appId);
        params.put("token", token);
        return params;
    }

    @Override
    public String parse(JSONObject json) {
        String openId = readString(readJsonObject(json, "data"), "openId");
        return openId == null || openId.isEmpty() ? null : openId;
    }
}
