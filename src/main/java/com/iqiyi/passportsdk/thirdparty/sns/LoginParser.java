/*
 * Turns a login response JSON string into a UserInfo.LoginResponse. Depending on the response
 * code, it also pushes the parsed session data into the LoginManager singleton. The returned
 * object carries only code and msg. On success, the user id, cookie, nickname, phone and optional
 * guide fields go into a second LoginResponse that is handed to saveLoginResult. The other handled
 * codes save a single token instead, plus phone, area code or email where that code calls for
 * them. JSON errors are logged through LogBuffer, and the partly filled result is still returned.
 */
package com.iqiyi.passportsdk.thirdparty.sns;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.BaseParser;
import com.iqiyi.passportsdk.utils.LogBuffer;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginParser extends BaseParser<UserInfo.LoginResponse> {
    @Override
    public UserInfo.LoginResponse parse(JSONObject json) {
        // The JSONObject entry point from BaseParser yields null here; the raw-string path is
        // parseLoginResponse.
        return null;
    }

    public UserInfo.LoginResponse parseLoginResponse(String response) {
        // A null response returns this empty object. After a parse failure it comes back with code
        // and msg only if they were read before the exception.
        UserInfo.LoginResponse result = new UserInfo.LoginResponse();
        if(response == null) {
            return result;
        }
        UserInfo.LoginResponse loginInfo;
        JSONObject json;
        try {
            // Kept apart from result, so the returned object never carries the user fields; they
            // reach the rest of the SDK only through saveLoginResult.
            loginInfo = new UserInfo.LoginResponse();
            json = new JSONObject(response);
            String code = getString(json, "code");
            String msg = getString(json, "msg");

            result.code = code;
            result.msg = msg;

            JSONObject data = getJSONObject(json, "data");

            switch (code) {
                case "A00000":
                    JSONObject cookie_qencry = getJSONObject(data, "cookie_qencry");
                    JSONObject userInfo = getJSONObject(data, "userinfo");
                    JSONObject guidResult = getJSONObject(data, "guidResult");

                    loginInfo.setUserId(getString(userInfo, "uid"));
                    loginInfo.cookie_qencry = getString(cookie_qencry, "value");
                    loginInfo.uname = getString(userInfo, "nickname");
                    loginInfo.phone = getString(userInfo, "phoneno");

                    // guidResult is optional; when it is absent the four guide fields stay unset.
                    if (guidResult != null) {
                        loginInfo.privilege_content = getString(guidResult, "privilege_content");
                        loginInfo.choose_content = getString(guidResult, "choose_content");
                        loginInfo.accept_notice = getString(guidResult, "accept_notice");
                        loginInfo.bind_type = getString(guidResult, "bind_type");
                    }

                    LoginManager.getInstance().saveLoginResult(loginInfo);

                    break;
                case "P00807":
                    if (data != null) {
                        // The token is stored without the phone or email that the P00801 and
                        // P00803 cases also save.
                        LoginManager.getInstance().saveTempToken(getString(data, "token", ""));
                    }
                    break;
                case "P00801":
                    if (data != null) {
                        // Each missing key falls back to an empty string rather than null. The
                        // same applies to the other token branches below.
                        LoginManager.getInstance().saveLoginToken(getString(data, "token", ""), true);
                        LoginManager.getInstance().savePhone(getString(data, "phone", ""));
                        LoginManager.getInstance().saveAreaCode(getString(data, "area_code", ""));
                    }
                    break;
                case "P00803":
                    if (data != null) {
                        LoginManager.getInstance().saveLoginToken(getString(data, "token", ""), true);
                        LoginManager.getInstance().saveEmail(getString(data, "email", ""));
                    }
                    break;
                case "P01118":
                    if (data != null) {
                        // The token is kept as a verify token, separate from the login token saved
                        // by P00801 and P00803.
                        LoginManager.getInstance().saveVerifyToken(getString(data, "token", ""));
                    }
                    break;
                // Any other code leaves LoginManager untouched, and the caller sees only code and
                // msg.
                default:
                    break;
            }
        } catch (JSONException e) {
            LogBuffer.log("SNSLoginParser---->", e.getMessage());
        }
        return result;
    }
}
