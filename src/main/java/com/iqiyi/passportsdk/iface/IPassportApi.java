/*
 * Declares the passport account service's HTTP endpoints as annotated interface methods. Each
 * method carries its endpoint address in @Url, a @Method code, sometimes a @Retry value, and one
 * @Field per parameter. Each returns an HttpRequest2 typed by the model its reply is read into.
 * Nothing here sends a request; each method only describes one, and the returned HttpRequest2
 * carries it. The groups cover token login, binding and registration, password and phone changes,
 * environment checks, QR login, ym_secret, appeal, uaf and ks sign-in, silent login and the
 * verifycenter captcha flow. Many groups come in pairs, where a New variant swaps the authCode
 * field for hiddenPhone plus env_token.
 */
package com.iqiyi.passportsdk.iface;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.bean.AccountInfo;
import com.iqiyi.passportsdk.bean.VerifyCenterInitBean;
import com.iqiyi.passportsdk.multiaccount.IndicatorView;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.model.UserBindInfo;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.annotation.Field;
import com.iqiyi.passportsdk.request.annotation.Method;
import com.iqiyi.passportsdk.request.annotation.Retry;
import com.iqiyi.passportsdk.request.annotation.Url;

import org.json.JSONObject;

@Keep

public interface IPassportApi {

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/switch_login.action")
    HttpRequest2<UserInfo.LoginResponse> switchLogin(@Field(value = "token") String key_token,
                                                     @Field(value = "serviceId") int serviceId,
                                                     @Field(value = "area_code") String pcode,
                                                     @Field(value = "cellphoneNumber") String areaCode,
                                                     @Field(value = "authCode") String authCode,
                                                     @Field(value = "QC005") String QC005,
                                                     @Field(value = "requestType") int requestType,
                                                     @Field(value = "authcookie") String authcookie);

    /**
     * Uses the same address as switchLogin, but authCode is replaced by hiddenPhone and env_token,
     * giving nine fields instead of eight. The pcode and areaCode key shift from switchLogin holds
     * here too.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/switch_login.action")
    HttpRequest2<UserInfo.LoginResponse> switchLoginNew(@Field(value = "token") String key_token,
                                                        @Field(value = "serviceId") int serviceId,
                                                        @Field(value = "area_code") String pcode,
                                                        @Field(value = "cellphoneNumber") String areaCode,
                                                        @Field(value = "hiddenPhone") String hiddenPhone,
                                                        @Field(value = "env_token") String envToken,
                                                        @Field(value = "QC005") String QC005,
                                                        @Field(value = "requestType") int requestType,
                                                        @Field(value = "authcookie") String authcookie);


    /**
     * Mirrors switchLogin on the bind_login address, with the same eight fields in the same order
     * and types. One argument list therefore fits either endpoint; only the address differs.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/bind_login.action")
    HttpRequest2<UserInfo.LoginResponse> bindLogin(@Field(value = "token") String key_token,
                                                   @Field(value = "serviceId") int serviceId,
                                                   @Field(value = "area_code") String pcode,
                                                   @Field(value = "cellphoneNumber") String areaCode,
                                                   @Field(value = "authCode") String authCode,
                                                   @Field(value = "QC005") String QC005,
                                                   @Field(value = "requestType") int requestType,
                                                   @Field(value = "authcookie") String authcookie);

    /**
     * The hiddenPhone and env_token form of bindLogin. Its field order matches switchLoginNew
     * exactly, including requestType and serviceId as ints.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/bind_login.action")
    HttpRequest2<UserInfo.LoginResponse> bindLoginNew(@Field(value = "token") String key_token,
                                                      @Field(value = "serviceId") int serviceId,
                                                      @Field(value = "area_code") String pcode,
                                                      @Field(value = "cellphoneNumber") String areaCode,
                                                      @Field(value = "hiddenPhone") String hiddenPhone,
                                                      @Field(value = "env_token") String envToken,
                                                      @Field(value = "QC005") String QC005,
                                                      @Field(value = "requestType") int requestType,
                                                      @Field(value = "authcookie") String authcookie);

    /**
     * Calls the thirdparty_reg address with the eight-field authCode layout shared by switchLogin
     * and bindLogin. Its reply is parsed as UserInfo.LoginResponse like theirs.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/thirdparty_reg.action")
    HttpRequest2<UserInfo.LoginResponse> thirdpartyReg(@Field(value = "token") String key_token,
                                                       @Field(value = "serviceId") int serviceId,
                                                       @Field(value = "area_code") String pcode,
                                                       @Field(value = "cellphoneNumber") String areaCode,
                                                       @Field(value = "authCode") String authCode,
                                                       @Field(value = "QC005") String QC005,
                                                       @Field(value = "requestType") int requestType,
                                                       @Field(value = "authcookie") String authcookie);

    /**
     * The hiddenPhone and env_token form of thirdpartyReg. Between the old and new forms only the
     * verification fields change, so a caller needs either an authCode or the hiddenPhone and
     * env_token pair.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/thirdparty_reg.action")
    HttpRequest2<UserInfo.LoginResponse> thirdpartyRegNew(@Field(value = "token") String key_token,
                                                          @Field(value = "serviceId") int serviceId,
                                                          @Field(value = "area_code") String pcode,
                                                          @Field(value = "cellphoneNumber") String areaCode,
                                                          @Field(value = "hiddenPhone") String hiddenPhone,
                                                          @Field(value = "env_token") String envToken,
                                                          @Field(value = "QC005") String QC005,
                                                          @Field(value = "requestType") int requestType,
                                                          @Field(value = "authcookie") String authcookie);

    @Retry(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/mobile_login.action")
    HttpRequest2<UserInfo.LoginResponse> pwdLogin(@Field(value = "area_code") String pcode,
                                                  @Field(value = "email") String email,
                                                  @Field(value = "passwd") String passwd,
                                                  @Field(value = "checkExist") int checkExist,
                                                  @Field(value = "fields") String fields,
                                                  @Field(value = "verifyPhone") int verifyPhone,
                                                  @Field(value = "env_token") String envtoken,
                                                  @Field(value ="sports_account_merge")int sportsAccountMerge);

    /**
     * Calls verify_account with the eight-field authCode layout in switchLogin's argument order,
     * so the same pcode and areaCode key mismatch applies.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/verify_account.action")
    HttpRequest2<UserInfo.LoginResponse> verifyAccount(@Field(value = "token") String key_token,
                                                       @Field(value = "serviceId") int serviceId,
                                                       @Field(value = "area_code") String pcode,
                                                       @Field(value = "cellphoneNumber") String areaCode,
                                                       @Field(value = "authCode") String authCode,
                                                       @Field(value = "QC005") String QC005,
                                                       @Field(value = "requestType") int requestType,
                                                       @Field(value = "authcookie") String authcookie);

    /**
     * The hiddenPhone and env_token form of verifyAccount, with the same nine-field order as the
     * other New variants.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/verify_account.action")
    HttpRequest2<UserInfo.LoginResponse> verifyAccountNew(@Field(value = "token") String key_token,
                                                          @Field(value = "serviceId") int serviceId,
                                                          @Field(value = "area_code") String pcode,
                                                          @Field(value = "cellphoneNumber") String areaCode,
                                                          @Field(value = "hiddenPhone") String hiddenPhone,
                                                          @Field(value = "env_token") String envToken,
                                                          @Field(value = "QC005") String QC005,
                                                          @Field(value = "requestType") int requestType,
                                                          @Field(value = "authcookie") String authcookie);

    /**
     * Unlike the reglogin group, serviceId and requestType are Strings here, so callers must
     * convert numbers to text themselves. This call adds envinfo and drops QC005. Here the
     * parameters named areaCode and cellphoneNumber do match their keys, and the reply comes back
     * as a raw JSONObject.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/verify_login.action")
    HttpRequest2<JSONObject> verifyLogin(@Field(value = "authcookie") String authcookie,
                                         @Field(value = "token") String token,
                                         @Field(value = "authCode") String authCode,
                                         @Field(value = "area_code") String areaCode,
                                         @Field(value = "cellphoneNumber") String cellphoneNumber,
                                         @Field(value = "serviceId") String serviceId,
                                         @Field(value = "requestType") String requestType,
                                         @Field(value = "envinfo") String envinfo);

    @Method(0)
    @Url("https://passport.iqiyi.com/apis/phone/token_login.action")
    HttpRequest2<JSONObject> verifyNewDevice(@Field(value = "requestType") String requestType,
                                             @Field(value = "area_code") String areaCode,
                                             @Field(value = "cellphoneNumber") String cellphoneNumber,
                                             @Field(value = "authCode") String authCode,
                                             @Field(value = "serviceId") String serviceId,
                                             @Field(value = "new_device_login") String new_device_login,
                                             @Field(value = "token") String token,
                                             @Field(value = "fields") String fields,
                                             @Field(value = "appVersion") String appVersion,
                                             @Field(value = "v") String v);

    /**
     * Takes only an authcookie, a token and envinfo. Its result is a JSONObject, as with every rec
     * endpoint here except multi_account.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/switch_account.action")
    HttpRequest2<JSONObject> switchAccount(@Field(value = "authcookie") String authcookie,
                                           @Field(value = "token") String token,
                                           @Field(value = "envinfo") String envinfo);

    /**
     * Sends just authcookie and envinfo with no token, so it can be called with only the current
     * login cookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/disable_tips.action")
    HttpRequest2<JSONObject> disableTip(@Field(value = "authcookie") String authcookie,
                                        @Field(value = "envinfo") String envinfo);

    /**
     * The only method here whose reply is read into IndicatorView, and the only rec call with a
     * single field, keyed by authcookie alone.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/rec/multi_account.action")
    HttpRequest2<IndicatorView> isSatisfyMultiAccount(@Field(value = "authcookie") String authcookie);

    /**
     * Calls up_biz_info. uid_enc is passed exactly as given, since nothing in this interface
     * encodes it. The first five fields match checkUpSmsStatus in name and order, so the same
     * values can be reused for the status call.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/up_biz_info.action")
    HttpRequest2<JSONObject> getUpSmsInfo(@Field(value = "requestType") String requestType,
                                          @Field(value = "cellphoneNumber") String cellphoneNumber,
                                          @Field(value = "area_code") String areaCode,
                                          @Field(value = "serviceId") String serviceId,
                                          @Field(value = "token") String token,
                                          @Field(value = "authcookie") String authcookie,
                                          @Field(value = "uid_enc") String uid_enc);

    /**
     * Calls up_biz_status with the same first five fields as getUpSmsInfo but without authcookie
     * or uid_enc, so it needs no login cookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/up_biz_status.action")
    HttpRequest2<JSONObject> checkUpSmsStatus(@Field(value = "requestType") String requestType,
                                              @Field(value = "cellphoneNumber") String cellphoneNumber,
                                              @Field(value = "area_code") String areaCode,
                                              @Field(value = "serviceId") String serviceId,
                                              @Field(value = "token") String token);

    @Method(0)
    @Url("https://passport.iqiyi.com/apis/phone/direct_bind_phone.action")
    HttpRequest2<JSONObject> bindPhoneNumber(@Field(value = "area_code") String areaCode,
                                             @Field(value = "cellphoneNumber") String cellphoneNumber,
                                             @Field(value = "authcookie") String authcookie,
                                             @Field(value = "authCode") String authCode,
                                             @Field(value = "serviceId") String serviceId,
                                             @Field(value = "passwd") String passwd,
                                             @Field(value = "envinfo") String envinfo,
                                             @Field(value = "acceptNotice") String acceptNotice,
                                             @Field(value = "requestType") String requestType,
                                             @Field(value = "token") String token);

    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/direct_bind_phone.action")
    HttpRequest2<JSONObject> bindPhoneNumberNew(@Field(value = "area_code") String authCode,
                                                @Field(value = "cellphoneNumber") String cellphoneNumber,
                                                @Field(value = "hiddenPhone") String hiddenPhone,
                                                @Field(value = "authcookie") String authcookie,
                                                @Field(value = "env_token") String envToken,
                                                @Field(value = "serviceId") String serviceId,
                                                @Field(value = "passwd") String passwd,
                                                @Field(value = "envinfo") String envinfo,
                                                @Field(value = "acceptNotice") String acceptNotice,
                                                @Field(value = "requestType") String requestType,
                                                @Field(value = "token") String token);

    /**
     * chpasswd sends the argument named oldpwd under newpass, pcode under area_code and areaCode
     * under cellphoneNumber; the keys decide what each value means to the server. hiddenPhone and
     * env_token supply the verification, and api_version travels as a String.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/chpasswd.action")
    HttpRequest2<JSONObject> chpasswd(@Field(value =  "hiddenPhone")String hiddenPhone,
                                      @Field(value = "authcookie") String authcookie,
                                      @Field(value = "api_version") String api_version,
                                      @Field(value = "env_token") String envtoken,
                                      @Field(value = "newpass") String oldpwd,
                                      @Field(value =  "area_code")String pcode,
                                      @Field(value = "cellphoneNumber") String areaCode,
                                      @Field(value = "requestType") int requestType,
                                      @Field(value = "serviceId") int serviceId,
                                      @Field(value = "QC005") String QC005,
                                      @Field(value = "envinfo") String envinfo);


    /**
     * new_save_pwd takes a token instead of phone fields. The new password goes under newpass,
     * next to authcookie and envinfo.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/new_save_pwd.action")
    HttpRequest2<JSONObject> savePwd(@Field(value = "authcookie") String authcookie,
                                     @Field(value = "token") String token,
                                     @Field(value = "newpass") String newpass,
                                     @Field(value = "envinfo") String envinfo);


    /**
     * set_pwd sends the argument oldpwd under password and newpass under token. Each position
     * reaches the server under its key, whatever the parameter name says. imei and mac are sent
     * alongside as plain Strings.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/set_pwd.action")
    HttpRequest2<JSONObject> setPassword(@Field(value = "authcookie") String authcookie,
                                         @Field(value = "password") String oldpwd,
                                         @Field(value = "token") String newpass,
                                         @Field(value = "imei") String imei,
                                         @Field(value = "mac") String mac,
                                         @Field(value = "envinfo") String envinfo);

    /**
     * find_passwd sends no authcookie. The account, hiddenPhone and env_token identify the user,
     * and the argument oldpwd is sent as newpass. requestType and serviceId are ints here.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/find_passwd.action")
    HttpRequest2<JSONObject> findPasswd(@Field(value = "account") String account,
                                        @Field(value = "hiddenPhone") String hiddenPhone,
                                        @Field(value = "env_token") String envtoken,
                                        @Field(value = "newpass") String oldpwd,
                                        @Field(value = "requestType") int requestType,
                                        @Field(value = "serviceId") int serviceId,
                                        @Field(value = "QC005") String QC005,
                                        @Field(value = "api_version") String api_version);

    /**
     * Environment check on a separate verify host, read into AccountInfo. Its keys differ from the
     * passport calls: serviceID with a capital D, and areaCode in camel case rather than
     * area_code. The argument account is sent as cellphoneNumber, and ts is a long.
     */
    @Method(1)
    @Url("https://verify.iqiyi.com/apis/eye/env_check.action")
    HttpRequest2<AccountInfo> checkEnvironment(@Field(value = "authcookie") String authcookie,
                                               @Field(value = "api_version") String api_version,
                                               @Field(value = "cellphoneNumber") String account,
                                               @Field(value = "hiddenPhone") String hiddenPhone,
                                               @Field(value = "serviceID") int serviceId,
                                               @Field(value = "areaCode") String arenaCode,
                                               @Field(value = "ts") long ts,
                                               @Field(value = "requestType") int requestType,
                                               @Field(value = "agentType") String agentType,
                                               @Field(value = "deviceId") String device);

    /**
     * Has a field list and types identical to checkEnvironment, but points at a second host.
     * Because the argument order matches, the same values can be passed unchanged to either
     * method.
     */
    @Method(1)
    @Url("https://verifybk.iqiyi.com/apis/eye/env_check.action")
    HttpRequest2<AccountInfo> checkEnvironmentRetry(@Field(value = "authcookie") String authcookie,
                                                    @Field(value = "api_version") String api_version,
                                                    @Field(value = "cellphoneNumber") String account,
                                                    @Field(value = "hiddenPhone") String hiddenPhone,
                                                    @Field(value = "serviceID") int serviceId,
                                                    @Field(value = "areaCode") String arenaCode,
                                                    @Field(value = "ts") long ts,
                                                    @Field(value = "requestType") int requestType,
                                                    @Field(value = "agentType") String agentType,
                                                    @Field(value = "deviceId") String device);

    /**
     * Calls device_otp_login with a single value under the key opt_key and no authcookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/sso/device_otp_login.action")
    HttpRequest2<JSONObject> loginBySwitchToken(@Field(value = "opt_key") String opt_key);

    /**
     * Shares loginBySwitchToken's single opt_key field but addresses del_device_otp instead.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/sso/del_device_otp.action")
    HttpRequest2<JSONObject> deleteSwitchToken(@Field(value = "opt_key") String opt_key);

    /**
     * gen_login_token sends three fields, new_device_auth, new_device_auth_phone and
     * device_auth_uid, with no authcookie. The contents of the reply are left for the caller to
     * read from the JSONObject.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/gen_login_token.action")
    HttpRequest2<JSONObject> qrGenLoginToken(@Field(value = "new_device_auth") String new_device_auth,
                                             @Field(value = "new_device_auth_phone") String new_device_auth_phone,
                                             @Field(value = "device_auth_uid") String device_auth_uid);

    @Retry(1)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/is_token_login.action")
    HttpRequest2<JSONObject> qrIsTokenLogin(@Field(value = "token") String token);

    /**
     * token_login_confirm sends the token together with an authcookie and a to_device_id.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/token_login_confirm.action")
    HttpRequest2<JSONObject> qrTokenLoginConfirm(@Field(value = "token") String token,
                                                 @Field(value = "authcookie") String authcookie,
                                                 @Field(value = "to_device_id") String to_device_id);

    /**
     * token_login_cancel keys the agent type as lowercase agenttype, unlike the agentType spelling
     * used by the environment and verifycenter calls.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/qrcode/token_login_cancel.action ")
    HttpRequest2<JSONObject> cancelAuthFromScan(@Field(value = "agenttype") String agenttype,
                                                @Field(value = "token") String token);

    /**
     * Calls has_ym_secret, keyed only by authcookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/has_ym_secret.action")
    HttpRequest2<JSONObject> queryIfSetYouthPwd(@Field(value = "authcookie") String authcookie);


    /**
     * modify_ym_secret sends a token along with the authcookie and secret. By contrast,
     * setYouthPwd and verifyYouthPwd send no token.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/modify_ym_secret.action")
    HttpRequest2<JSONObject> modifyYouthPwd(@Field(value = "authcookie") String authcookie,
                                            @Field(value = "secret") String secret,
                                            @Field(value = "token") String token);

    /**
     * Calls set_ym_secret with authcookie and secret only.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/set_ym_secret.action")
    HttpRequest2<JSONObject> setYouthPwd(@Field(value = "authcookie") String authcookie,
                                         @Field(value = "secret") String secret);

    /**
     * Calls validate_ym_secret with the same two fields as setYouthPwd, so both take identical
     * arguments and differ only by address.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/validate_ym_secret.action")
    HttpRequest2<JSONObject> verifyYouthPwd(@Field(value = "authcookie") String authcookie,
                                            @Field(value = "secret") String secret);


    /**
     * Calls audit_identity under the appeal path. process_id links it to the other appeal calls,
     * and every one of them sends it except queryAppealStatus. The parameter id_card_photo_uri
     * goes out as id_card_photo_url, and timestamp is a long.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/appeal/teenager/audit_identity.action")
    HttpRequest2<JSONObject> checkRealName(@Field(value = "authcookie") String authcookie,
                                           @Field(value = "process_id") String process_id,
                                           @Field(value = "phone") String phone,
                                           @Field(value = "area_code") String areaCode,
                                           @Field(value = "id_card_photo_url") String id_card_photo_uri,
                                           @Field(value = "timestamp") long ts);


    /**
     * verify_identity sends real_name and id_card with the same authcookie, process_id and long
     * timestamp as checkRealName.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/appeal/teenager/verify_identity.action")
    HttpRequest2<JSONObject> verifyRealName(@Field(value = "authcookie") String authcookie,
                                            @Field(value = "process_id") String process_id,
                                            @Field(value = "real_name") String realName,
                                            @Field(value = "id_card") String idCard,
                                            @Field(value = "timestamp") long ts);

    /**
     * verify_idno sends id_no_suffix with the authcookie, process_id and long timestamp shared by
     * the appeal calls.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/appeal/teenager/verify_idno.action")
    HttpRequest2<JSONObject> verifyIdentityTailNum(@Field(value = "authcookie") String authcookie,
                                                   @Field(value = "process_id") String process_id,
                                                   @Field(value = "id_no_suffix") String id_no_suffix,
                                                   @Field(value = "timestamp") long ts);

    /**
     * check.action under the appeal path needs only authcookie and a long timestamp, with no
     * process_id.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/appeal/teenager/check.action")
    HttpRequest2<JSONObject> queryAppealStatus(@Field(value = "authcookie") String authcookie,
                                               @Field(value = "timestamp") long ts);

    @Retry(2)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/verify.action")
    HttpRequest2<JSONObject> verifyUserPhone(@Field(value = "token") String token,
                                             @Field(value = "env_token") String env_token,
                                             @Field(value = "hiddenPhone") String hiddenPhone,
                                             @Field(value = "area_code") String areaCode,
                                             @Field(value = "cellphoneNumber") String cellphoneNumber,
                                             @Field(value = "requestType") int requestType,
                                             @Field(value = "serviceId") int serviceId,
                                             @Field(value = "QC005") String QC005,
                                             @Field(value = "authcookie") String authcookie);

    /**
     * chphone takes verifyUserPhone's fields minus token, plus session_id and api_version. The
     * argument named token is what goes out under session_id, and api_version is a String.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/chphone.action")
    HttpRequest2<JSONObject> setOrChangePhoneNum(@Field(value = "env_token") String env_token,
                                                 @Field(value = "hiddenPhone") String hiddenPhone,
                                                 @Field(value = "authcookie") String authcookie,
                                                 @Field(value = "cellphoneNumber") String cellphoneNumber,
                                                 @Field(value = "area_code") String areaCode,
                                                 @Field(value = "session_id") String token,
                                                 @Field(value = "QC005") String QC005,
                                                 @Field(value = "requestType") int requestType,
                                                 @Field(value = "serviceId") int serviceId,
                                                 @Field(value = "api_version") String api_version);


    /**
     * new_save_pwd_by_captcha sends both captchaToken and passportToken with the authcookie and
     * newpass, where savePwd sends a single token.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/pages/secure/password/new_save_pwd_by_captcha.action")
    HttpRequest2<JSONObject> modifyPasswordByCaptcha(@Field(value = "authcookie") String authcookie,
                                                     @Field(value = "captchaToken") String captchaToken,
                                                     @Field(value = "passportToken") String passportToken,
                                                     @Field(value = "newpass") String newpass);

    /**
     * replace_phone_by_captcha uses the same captchaToken and passportToken pair as
     * modifyPasswordByCaptcha, with area_code and cellphoneNumber naming the number.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/phone/replace_phone_by_captcha.action")
    HttpRequest2<JSONObject> replacePhoneByCaptcha(@Field(value = "authcookie") String authcookie,
                                                   @Field(value = "area_code") String areaCode,
                                                   @Field(value = "cellphoneNumber") String cellphoneNumber,
                                                   @Field(value = "captchaToken") String captchaToken,
                                                   @Field(value = "passportToken") String passportToken);

    /**
     * send_verify_email takes an int type ahead of the authcookie and the email address.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/secure/send_verify_email.action")
    HttpRequest2<JSONObject> sendVerifyEmail(@Field(value = "type") int type,
                                             @Field(value = "authcookie") String authcookie,
                                             @Field(value = "email") String email);

    /**
     * Calls check_acc, keyed only by authcookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/accmgt/check_acc.action")
    HttpRequest2<JSONObject> getAccountNum(@Field(value = "authcookie") String authcookie);


    /**
     * uaf/policy takes only a timestamp and no authcookie. The timestamp is passed as a String
     * here, unlike the long timestamps of the appeal calls.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/policy.action")
    HttpRequest2<JSONObject> queryServerFingerVerifyType(@Field(value = "timestamp") String timestamp);

    /**
     * uaf/reg_init sends authcookie and authcode with the int pair auth_type and biz_type, the
     * same int codes setLoginFinger sends later in the group.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/reg_init.action")
    HttpRequest2<JSONObject> preSetFinger(@Field(value = "authcookie") String authcookie,
                                          @Field(value = "authcode") String authcode,
                                          @Field(value = "auth_type") int auth_type,
                                          @Field(value = "biz_type") int biz_type);


    /**
     * uaf/response carries uaf_resp with authcode, uid and auth_type but no authcookie, so the
     * user is identified by uid.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/response.action")
    HttpRequest2<JSONObject> confirmFingerLogin(@Field(value = "authcode") String authcode,
                                                @Field(value = "uid") String uid,
                                                @Field(value = "auth_type") int auth_type,
                                                @Field(value = "uaf_resp") String uaf_resp);


    /**
     * uaf/set sends uaf_resp with the authcookie, auth_type and biz_type, the same int codes
     * preSetFinger took.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/set.action")
    HttpRequest2<JSONObject> setLoginFinger(@Field(value = "authcookie") String authcookie,
                                            @Field(value = "auth_type") int auth_type,
                                            @Field(value = "uaf_resp") String uaf_resp,
                                            @Field(value = "biz_type") int biz_type);


    /**
     * uaf/unset needs only authcookie and auth_type.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/unset.action")
    HttpRequest2<JSONObject> logoutFinger(@Field(value = "authcookie") String authcookie,
                                          @Field(value = "auth_type") int auth_type);

    /**
     * uaf/request identifies the user by uid with authcode and auth_type. confirmFingerLogin takes
     * the same three plus uaf_resp.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/request.action")
    HttpRequest2<JSONObject> requestFingerLogin(@Field(value = "uid") String uid,
                                                @Field(value = "authcode") String authcode,
                                                @Field(value = "auth_type") int auth_type);

    /**
     * uaf/status is keyed by authcookie and auth_type, the int code used across the uaf group.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/uaf/status.action")
    HttpRequest2<JSONObject> checkIfSetFingerAlready(@Field(value = "authcookie") String authcookie,
                                                     @Field(value = "auth_type") int auth_type);


    /**
     * ks/set sends pk and certchain as Strings with the authcookie. Any encoding of the key and
     * chain into text is left to the caller.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/ks/set.action")
    HttpRequest2<JSONObject> regIqiyiKeystoreFinger(@Field(value = "authcookie") String authcookie,
                                                    @Field(value = "pk") String pk,
                                                    @Field(value = "certchain") String certchain);

    /**
     * Calls ks/del_key, keyed only by authcookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/ks/del_key.action")
    HttpRequest2<JSONObject> delFinger(@Field(value = "authcookie") String authcookie);


    /**
     * ks/init sends authcookie and authcode, the same pair turnOnLoginFinger sends.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/ks/init.action")
    HttpRequest2<JSONObject> preRegIqiyiKeystore(@Field(value = "authcookie") String authcookie,
                                                 @Field(value = "authcode") String authcode);


    /**
     * ks/response sends uid, response and authcode with no authcookie, so the user is identified
     * by uid.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/ks/response.action")
    HttpRequest2<JSONObject> confirmIqiyiKeystoreingerLogin(@Field(value = "uid") String uid,
                                                            @Field(value = "response") String response,
                                                            @Field(value = "authcode") String authcode);


    /**
     * ks/request takes only a uid, with no cookie or code.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/ks/request.action")
    HttpRequest2<JSONObject> preIqiyiKeystoreFingerLogin(@Field(value = "uid") String uid);


    /**
     * ks/turn_on sends authcookie and authcode, the same pair as preRegIqiyiKeystore.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/ks/turn_on.action")
    HttpRequest2<JSONObject> turnOnLoginFinger(@Field(value = "authcookie") String authcookie,
                                               @Field(value = "authcode") String authcode);

    /**
     * Calls ks/turn_off, keyed only by authcookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/ks/turn_off.action")
    HttpRequest2<JSONObject> turnOffSelfKeystoreFinger(@Field(value = "authcookie") String authcookie);


    /**
     * user_reg_confirm sends reg_confirm_token next to a token, an int serviceId and a String
     * api_version.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/user_reg_confirm.action")
    HttpRequest2<JSONObject> userRegisterConfirm(@Field(value = "serviceId") int serviceId,
                                                 @Field(value = "api_version") String api_version,
                                                 @Field(value = "reg_confirm_token") String reg_confirm_token,
                                                 @Field(value = "token") String token);

    /**
     * upgrade_authcookie sends two cookies, under the keys authcookie and tauthcookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/reglogin/upgrade_authcookie.action")
    HttpRequest2<JSONObject> upgradeAuthcookie(@Field(value = "authcookie") String authcookie,
                                               @Field(value = "tauthcookie") String tauthcookie);

    @Retry(2)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/thirdparty/cmcc_silent_login.action")
    HttpRequest2<JSONObject> getAuthcookieByMobileToken(@Field(value = "atoken") String token,
                                                        @Field(value = "QC005") String QC005,
                                                        @Field(value = "envinfo") String envinfo,
                                                        @Field(value = "is_reg_confirm") String is_reg_confirm);

    @Retry(2)
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/thirdparty/silent_login.action")
    HttpRequest2<JSONObject> getAuthcookieByMobileTokenNew(@Field(value = "atoken") String token,
                                                           @Field(value = "operator") String operator,
                                                           @Field(value = "QC005") String QC005,
                                                           @Field(value = "envinfo") String envinfo,
                                                           @Field(value = "appId") String appId,
                                                           @Field(value = "is_reg_confirm") String is_reg_confirm,
                                                           @Field(value = "sports_account_merge") int sports_account_merge);

    /**
     * The thirdparty info endpoint sends the argument requestCode under the key code, with isapp
     * and union_app as Strings next to the authcookie.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/thirdparty/weixin_info.action")
    HttpRequest2<JSONObject> getWxInfoBySdkCode(@Field(value = "authcookie") String authcookie,
                                                @Field(value = "isapp") String isapp,
                                                @Field(value = "union_app") String union_app,
                                                @Field(value = "code") String requestCode);

    /**
     * user/info.action sends fields, authcookie, a String serviceId, imei and mac, and the reply
     * is left as a JSONObject.
     */
    @Method(1)
    @Url("https://passport.iqiyi.com/apis/user/info.action?")
    HttpRequest2<JSONObject> verifyStrangeLogin(@Field(value = "fields") String fields,
                                                @Field(value = "authcookie") String authcookie,
                                                @Field(value = "serviceId") String serviceId,
                                                @Field(value = "imei") String imei,
                                                @Field(value = "mac") String mac);

    @Method(0)
    @Url("https://passport.iqiyi.com/apis/user/bind_type.action?")
    HttpRequest2<UserBindInfo> getBindInfo(@Field(value = "authcookie") String authcookie);

    @Retry(2)
    @Method(1)
    @Url("https://verify.iqiyi.com/apis/eye/accesstoken/refresh.action")
    HttpRequest2<JSONObject> envCheckRefreshToken(@Field(value = "accessToken") String token,
                                                  @Field(value = "authcookie") String authcookie,
                                                  @Field(value = "operator") String operator,
                                                  @Field(value = "qc005") String qc005,
                                                  @Field(value = "requestType") int requestType,
                                                  @Field(value = "agentType") String agentType,
                                                  @Field(value = "deviceId") String deviceId,
                                                  @Field(value = "envinfo") String envinfo,
                                                  @Field(value = "ts") String ts,
                                                  @Field(value = "api_verison") String api_verison,
                                                  @Field(value = "appId") String appId);

    /**
     * Every verifycenter call sends t as a long. This is the only one whose declared result type
     * is the init answer (VerifyCenterInitBean).
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/initpage")
    HttpRequest2<VerifyCenterInitBean> verifyCenterInit(@Field(value = "t") long t,
                                                  @Field(value = "extend") String extend,
                                                  @Field(value = "deviceId") String deviceId,
                                                  @Field(value = "agentType") String agentType,
                                                  @Field(value = "platform") String platform,
                                                  @Field(value = "token") String token,
                                                  @Field(value = "clientVersion") String clientVersion);

    /**
     * verifycenter sendSms uses a different field order from verifyCenterInit: extend is last here
     * but second there. Arguments therefore cannot be copied positionally between the two calls.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/sendSms")
    HttpRequest2<JSONObject> verifyCenterSendSms(@Field(value = "t") long t,
                                                 @Field(value = "deviceId") String deviceId,
                                                 @Field(value = "agentType") String agentType,
                                                 @Field(value = "platform") String platform,
                                                 @Field(value = "token") String token,
                                                 @Field(value = "clientVersion") String clientVersion,
                                                 @Field(value = "extend") String extend);

    /**
     * sendSmsV2 adds secondToken and moves platform after clientVersion, unlike sendSms. Extend
     * stays last.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/sendSmsV2")
    HttpRequest2<JSONObject> verifyCenterSendSmsV2(@Field(value = "t") long t,
                                                   @Field(value = "deviceId") String deviceId,
                                                   @Field(value = "agentType") String agentType,
                                                   @Field(value = "token") String token,
                                                   @Field(value = "secondToken") String secondToken,
                                                   @Field(value = "clientVersion") String clientVersion,
                                                   @Field(value = "platform") String platform,
                                                   @Field(value = "extend") String extend);


    /**
     * sendMail keeps the same order as sendSmsV2, minus extend.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/sendMail")
    HttpRequest2<JSONObject> verifyCenterSendEmailCode(@Field(value = "t") long t,
                                                       @Field(value = "deviceId") String deviceId,
                                                       @Field(value = "agentType") String agentType,
                                                       @Field(value = "token") String token,
                                                       @Field(value = "secondToken") String secondToken,
                                                       @Field(value = "clientVersion") String clientVersion,
                                                       @Field(value = "platform") String platform);


    /**
     * verify sends uid and staticVerifyValue together with both token and secondToken. Its field
     * order matches none of the other verifycenter calls, so each argument must be placed by its
     * own position here.
     */
    @Method(1)
    @Url("https://qcaptcha.iqiyi.com/api/outer/verifycenter/verify")
    HttpRequest2<JSONObject> verifyCenterVerify(@Field(value = "t") long t,
                                                @Field(value = "deviceId") String deviceId,
                                                @Field(value = "uid") String uid,
                                                @Field(value = "staticVerifyValue") String staticVerifyValue,
                                                @Field(value = "agentType") String agentType,
                                                @Field(value = "platform") String platform,
                                                @Field(value = "token") String token,
                                                @Field(value = "secondToken") String secondToken,
                                                @Field(value = "clientVersion") String clientVersion);

}
