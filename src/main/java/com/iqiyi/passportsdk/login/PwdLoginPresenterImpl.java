package com.iqiyi.passportsdk.login;

import com.iqiyi.passportsdk.account.PassportAccountApi;
import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.iface.IPassportApi;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.AccountUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.secondverify.SecondVerifyHolder;

import org.json.JSONObject;

/**
 * The password login of the lite and full-screen password pages: the account (phone or email),
 * its area code and password go to the passport server (IPassportApi.pwdLogin; a security
 * check's token as env_token). "A00000" stores the user the server sent as logged in; the codes a
 * page acts on go to their own PwdLoginView calls, with the tokens of the next step kept in
 * LoginManager (the code as the last error code); a login protection or second-verify code keeps
 * its data for the verify step (SecondVerifyHolder); a sports-account merge (P02040) keeps its
 * merge data (AccountUtils) for the page's merge; any other code is a login error.
 */
public class PwdLoginPresenterImpl implements PwdLoginPresenter {

    private final PwdLoginView view;

    public PwdLoginPresenterImpl(PwdLoginView view) {
        this.view = view;
    }

    @Override
    public void login(String areaCode, String account, String password) {
        loginWithToken(areaCode, account, password, null);
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loginWithToken(final String areaCode, final String account, String password, String token) {
        view.showLoading();
        HttpRequest2 request = AppContext.createApi(IPassportApi.class)
                .pwdLogin(areaCode, account, password, 1, "userinfo", 0, token, 0);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                view.hideLoading();
                onAnswer(areaCode, account, json);
            }

            @Override
            public void onFailed(Object error) {
                view.hideLoading();
                view.onNetworkError();
            }
        });
        AppContext.getRequestQueue().add(request);
    }

    private void onAnswer(String areaCode, String account, JSONObject json) {
        String code = json == null ? "" : json.optString("code");
        String msg = json == null ? "" : json.optString("msg");
        JSONObject data = json == null ? null : json.optJSONObject("data");
        LoginManager manager = LoginManager.getInstance();
        manager.setLastErrorCode(code);
        switch (code) {
            case "A00000": {
                JSONObject user = data == null ? null : data.optJSONObject("userinfo");
                UserInfo.LoginResponse response = new UserInfo.LoginResponse();
                response.cookie_qencry = data == null ? null : data.optString("authcookie");
                if (user != null) {
                    response.setUserId(user.optString("uid"));
                    response.uname = user.optString("nickname");
                    response.phone = user.optString("phone");
                    response.area_code = user.optString("area_code");
                    response.email = user.optString("email");
                }
                manager.savePhone(account);
                manager.saveAreaCode(areaCode);
                manager.saveLoginResult(response);
                view.onLoginSuccess();
                break;
            }
            case "P00801":
                manager.saveLoginToken(data == null ? "" : data.optString("token"), true);
                manager.savePhone(account);
                manager.saveAreaCode(areaCode);
                view.onP00801();
                break;
            case "P00807":
                // the phone-verify entrance goes on with the flow's token (PassportAccountApi's token state)
                PassportAccountApi.getInstance().saveToken(data == null ? "" : data.optString("token"));
                view.onP00807();
                break;
            case "P00803":
                manager.saveLoginToken(data == null ? "" : data.optString("token"), true);
                manager.saveEmail(account);
                view.onP00803();
                break;
            case "P00223": {
                AccountInfo info = new AccountInfo();
                if (data != null) {
                    info.setLevel(data.optInt("level"));
                    info.setStatus(data.optInt("status"));
                    info.setAuthType(data.optInt("auth_type"));
                    info.setToken(data.optString("token"));
                }
                manager.setAccountInfo(info);
                view.onP00223(info);
                break;
            }
            case "P00908":
            case "P00950":
            case "P00951":
                SecondVerifyHolder.INSTANCE.update(code, data);
                view.onSecondVerify(msg);
                break;
            case "P02040":
                AccountUtils.handleAccountMerge(data, account, areaCode);
                view.onLoginError(code, msg);
                break;
            default:
                view.onLoginError(code, msg);
                break;
        }
    }
}
