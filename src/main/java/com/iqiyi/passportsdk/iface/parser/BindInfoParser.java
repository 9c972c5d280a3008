package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.request.BaseParser;

import org.json.JSONObject;

/** The bind-info answer: its code and message, and in data the account's bind type. */
public class BindInfoParser extends BaseParser<UserBindInfo> {

    @Override
    public UserBindInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserBindInfo info = new UserBindInfo();
        info.code = getString(json, "code");
        info.msg = getString(json, "msg");
        JSONObject data = getJSONObject(json, "data");
        if (data != null) {
            info.bindType = getString(data, "bind_type");
        }
        return info;
    }
}
