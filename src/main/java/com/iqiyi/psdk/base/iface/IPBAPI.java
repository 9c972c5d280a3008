/*
 * Declares the passport account endpoints as annotated methods: @Url gives the address,
 * @HttpMethod and @Encrypt carry numeric request options, and each @Param names the form field a
 * Java argument is sent as. The program gets an implementation through
 * AppContext.createApi(IPBAPI.class) or AppContext.getPbApi(). Calling a method only builds an
 * HttpRequest2 and sends nothing. The caller attaches a RequestCallback, may set a parser, timeout
 * or encryption, and then passes the request to AppContext.getHttpClient().execute. Most methods
 * return a raw JSONObject that callers read through its "code", "msg" and "data" fields.
 */
package com.iqiyi.psdk.base.iface;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.request.annotation.Encrypt;
import com.iqiyi.passportsdk.request.annotation.HttpMethod;
import com.iqiyi.passportsdk.request.annotation.Param;
import com.iqiyi.passportsdk.request.annotation.Url;
import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@Keep
public interface IPBAPI {
    @Url("https://accounts.example/apis/reglogin/upgrade_authcookie.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> upgradeAuthcookie(@Param("authcookie") String authcookie, @Param("tauthcookie") String tauthcookie);

    /**
     * PassportBusinessApi.checkAccount always passes "1" for is_reg_confirm and 1 for
     * sports_account_merge. Its reply "data" is read as a boolean.
     */
    @Url("https://accounts.example/apis/user/check_account.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> checkAccount(@Param("area_code") String areaCode, @Param("account") String account, @Param("is_reg_confirm") String isRegConfirm, @Param("sports_account_merge") int sportsAccountMerge);

    @Url("https://accounts.example/apis/user/update_info.action")
    @Encrypt(1)
    @HttpMethod(1)
    HttpRequest2<String> updateInfoUserReach(@Param("authcookie") String authcookie, @Param("user_reachable") int userReachable);

    @Url("https://accounts.example/apis/user/logout.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> logout(@Param("authcookie") String authcookie, @Param("opt_type") String optType);

    /**
     * The only endpoint here whose reply is typed as UserInfo.LoginResponse. The last argument is
     * sent under the short field name "v".
     */
    @Url("https://accounts.example/apis/profile/info.action")
    @HttpMethod(1)
    HttpRequest2<UserInfo.LoginResponse> info(@Param("authcookie") String authcookie, @Param("business") int business, @Param("mac") String mac, @Param("imei") String imei, @Param("verifyPhone") int verifyPhone, @Param("fields") String fields, @Param("appVersion") String appVersion, @Param("v") String version);

    @Url("https://accounts.example/apis/phone/secure_send_cellphone_authcode.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> getSmsCodeWithVcode(@Param("requestType") int requestType, @Param("cellphoneNumber") String cellPhoneNum, @Param("area_code") String areaCode, @Param("serviceId") String serviceId, @Param("authcookie") String authcookie, @Param("env_token") String envToken, @Param("token") String token);

    @Url("https://accounts.example/apis/phone/send_by_auth.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> getSmsCodeNoPhone(@Param("requestType") int requestType, @Param("area_code") String areaCode, @Param("serviceId") String serviceId, @Param("authcookie") String authcookie, @Param("env_token") String envToken, @Param("token") String token, @Param("verify") String verify);

    /**
     * The userID argument goes out under the field name uid_enc, not under a user id name.
     */
    @Url("https://accounts.example/apis/reglogin/cellphone_authcode_login.action")
    @Encrypt(1)
    @HttpMethod(1)
    HttpRequest2<JSONObject> smsLoginOrRegister(@Param("area_code") String areaCode, @Param("cellphoneNumber") String cellphoneNumber, @Param("authCode") String authCode, @Param("requestType") int requestType, @Param("serviceId") int serviceId, @Param("imei") String imei, @Param("mac") String mac, @Param("envinfo") String envinfo, @Param("uid_enc") String userID);

    /**
     * Here requestType and serviceId are Strings, while smsLoginOrRegister takes them as ints for
     * the same field names.
     */
    @Url("https://accounts.example/apis/phone/new_verify_cellphone_authcode.action")
    @HttpMethod(0)
    HttpRequest2<JSONObject> verifySmsCode(@Param("area_code") String areaCode, @Param("authCode") String authCode, @Param("cellphoneNumber") String cellphoneNumber, @Param("requestType") String requestType, @Param("authcookie") String authcookie, @Param("serviceId") String serviceId, @Param("token") String token);

    @Url("https://accounts.example/apis/user/verify_status.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> queryVerificationState(@Param("authcookie") String authcookie);

    @Url("https://accounts.example/apis/sso/x_auth.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> exchangeSportXauthCookie(@Param("authcookie") String authcookie);

    @Url("https://accounts.example/apis/sso/otp_apps.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> queryAuthAppList(@Param("authcookie") String authcookie);

    @Url("https://accounts.example/apis/sso/update_otp_app.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> updateAppAuthStatus(@Param("authcookie") String authcookie, @Param("target") String target, @Param("status") int status);

    /**
     * PassportBusinessApi.ixlaTorGetAuthCookie fills every argument from the session's
     * SportMergeBean. cellphoneNumber is either RSA-encrypted or an empty string.
     */
    @Url("https://accounts.example/apis/reglogin/sports_token_login.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> ixlaTorLogin(@Param("merge_confirm_token") String mergeConfirmToken, @Param("loginType") int loginType, @Param("serviceId") int serviceId, @Param("requestType") int requestType, @Param("authCode") String authcode, @Param("cellphoneNumber") String cellPhoneNum, @Param("area_code") String areaCode);

    /**
     * Sends an authcookie and a fields list to user/info, separate from the profile/info endpoint
     * used by info().
     */
    @Url("https://accounts.example/apis/user/info.action")
    @HttpMethod(0)
    HttpRequest2<JSONObject> authTask(@Param("authcookie") String authCookie, @Param("fields") String fields);

    /**
     * The reply body is a Map only after a parser has been set. requestAreaCode installs a
     * RegionParser and sends smart=1 and local=1.
     */
    @Url("https://accounts.example/apis/phone/get_support_areacode.action")
    @HttpMethod(0)
    HttpRequest2<Map<String, List<Region>>> getAreaCode(@Param("smart") int smart, @Param("local") int local, @Param("use_case") int useCase);

    @Url("https://accounts.example/apis/toggle/list/PassSDK")
    @HttpMethod(0)
    HttpRequest2<JSONObject> getMobileLoginAppKey(@Param("sdk_agenttype") String agenttype);

    /**
     * with_login_cookie is the only boolean parameter in this interface.
     */
    @Url("https://accounts.example/apis/user/sso/gen_auth.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> requestAuthcookie2ForOther(@Param("authcookie") String authcookie, @Param("envinfo") String envinfo, @Param("to_agenttype") String tagent, @Param("to_device_id") String deviceId, @Param("with_login_cookie") boolean withLoginCookie);

    @Url("https://accounts.example/apis/reglogin/renew_authcookie.action")
    @HttpMethod(1)
    HttpRequest2<JSONObject> renewAuthcookie(@Param("authcookie") String authcookie, @Param("envinfo") String envinfo, @Param("o_device_id") String oldDeviceId, @Param("iqid") String iqid);
}
