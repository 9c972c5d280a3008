package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.BaseParser;

import org.json.JSONObject;

/**
 * A login answer ({"code","msg","data":{"authcookie", "userinfo":{uid, nickname, phone}}}) as the
 * logged-in user's response; built for one login business (3: back to a saved account by its
 * switch key).
 */
public class PtrPositionState extends BaseParser<UserInfo.LoginResponse> {

    /** The business only names the login the answer belongs to; every answer reads the same. */
    public PtrPositionState(int business) {
    }

    @Override
    public UserInfo.LoginResponse parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        UserInfo.LoginResponse response = new UserInfo.LoginResponse();
        response.code = getString(json, "code");
        response.msg = getString(json, "msg");
        JSONObject data = getJSONObject(json, "data");
        if (data != null) {
            response.cookie_qencry = getString(data, "authcookie");
            JSONObject user = getJSONObject(data, "userinfo");
            if (user != null) {
                response.setUserId(getString(user, "uid"));
                response.uname = getString(user, "nickname");
                response.phone = getString(user, "phone");
            }
        }
        return response;
    }
}
