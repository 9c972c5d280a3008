/*
 * Declares the passport HTTP endpoints for the cross-app login flow as annotated methods. Each
 * call only builds an HttpRequest2: @Path gives the URL and each @Param gives one form field.
 * Nothing is sent until the caller sets a callback and adds the request to the request queue, as
 * ZalvofenLoginHelper does with opt_login.
 */
package com.iqiyi.passportsdk.zalvofen.api;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.annotation.Method;
import com.iqiyi.passportsdk.request.annotation.Param;
import com.iqiyi.passportsdk.request.annotation.Path;

import org.json.JSONObject;

@Keep
public interface IZalvofenApi {

    /**
     * 使用 opt_key 登录
     */
    @Method(1)
    @Path("https://passport.iqiyi.com/apis/user/opt_login.action")
    HttpRequest2<UserInfo.LoginResponse> opt_login(@Param("opt_key") String optKey,
                                                   @Param("fields") String fields,
                                                   @Param("appVersion") String appVersion,
                                                   @Param("v") String v);

    /**
     * 根据 authcookie 生成 opt_key
     */
    @Method(1)
    @Path("https://passport.iqiyi.com/apis/user/generate_opt.action")
    HttpRequest2<JSONObject> generate_opt(@Param("authcookie") String cookie,
                                          @Param("type") int type);

    /**
     * 校验调用方应用的签名（调用方与被调用方的签名）
     */
    @Method(1)
    @Path("https://passport.iqiyi.com/apis/user/check_app_sign.action")
    HttpRequest2<JSONObject> check_app_sign(@Param("call_sign") String callSign,
                                            @Param("called_sign") String calledSign);

}
