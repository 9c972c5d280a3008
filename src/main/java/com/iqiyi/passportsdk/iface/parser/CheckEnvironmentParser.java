package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.request.BaseParser;

import org.json.JSONObject;

/**
 * The environment check's answer: its code, and in data what the server asks next (level, auth
 * type, action, status) with the tokens the next step sends.
 */
public class CheckEnvironmentParser extends BaseParser<AccountInfo> {

    @Override
    public AccountInfo parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        AccountInfo info = new AccountInfo();
        info.setCode(getString(json, "code"));
        JSONObject data = getJSONObject(json, "data");
        if (data != null) {
            info.uid = getString(data, "uid");
            info.setLevel(readInt(data, "level"));
            info.setAuthType(readInt(data, "auth_type"));
            info.setVerifyLevel(readInt(data, "verify_level"));
            info.setAction(readInt(data, "action"));
            info.setStatus(readInt(data, "status"));
            info.setType(readInt(data, "type"));
            info.setToken(getString(data, "token"));
            info.setAuthToken(getString(data, "auth_token"));
            info.setVerifyToken(getString(data, "verify_token"));
            info.setPhone(getString(data, "phone"));
        }
        return info;
    }
}
