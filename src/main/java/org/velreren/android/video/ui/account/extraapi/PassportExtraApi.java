/*
 * Wraps account-service HTTP calls as static methods: each one builds an HttpRequest2 through the
 * IPassportExtraApi interface from AppContext.createApi, attaches a parser or a RequestCallback
 * adapter, and hands the request to AppContext's HTTP client. Most requests carry the auth cookie
 * read from PassportAccountInfo at call time. Most adapters read the reply's "code" field, treat
 * "A00000" as success, and turn other codes and transport failures into calls on the caller's
 * callback, often checking that callback for null first. Some handlers also write shared state:
 * static token fields on SnsBindInfo, saved user info, and access and refresh tokens in shared
 * preferences. Results arrive only through callbacks; the String-returning methods return the
 * request URL.
 */
package org.velreren.android.video.ui.account.extraapi;

import com.iqiyi.passportsdk.bean.City;
import com.iqiyi.passportsdk.bean.Province;
import com.iqiyi.passportsdk.bean.SnsBindInfo;
import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.callback.ResultCallback;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.iface.SimpleResultAdapter;
import com.iqiyi.passportsdk.iface.parser.RawStringParser;
import com.iqiyi.passportsdk.iface.parser.StringParser;
import com.iqiyi.passportsdk.login.DeviceInfoParser;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.storage.SpHelper;
import com.iqiyi.psdk.base.prefs.FingerPrintHelper;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state of its own; every method is static and builds a fresh request on each call.
 */
public class PassportExtraApi {
    /**
     * 修改用户信息
     *
     * @param uname
     * @param sex
     * @param birthday
     * @param province
     * @param city
     * @param description
     * @param callback
     * @return
     */
    public static String updateUserInfo(String uname, String sex,
                                        String birthday, String province, String city, String description, final RequestCallback<String> callback) {
        // The auth cookie is read when the method is called, and all six profile fields are passed
        // to updateInfo as given, including empty strings.
        HttpRequest2<String> request = AppContext.createApi(IPassportExtraApi.class).updateInfo(PassportAccountInfo.getAuthCookie(),
                uname, sex, birthday, province, city, description);
        // These three update methods send the same request and differ only in the parser
        // (StringParser twice, RawStringParser), which decides the String the callback
        // receives.
        request.setParser(new StringParser());
        // The caller's callback is attached directly, so whatever the parser produces goes to the
        // caller unchanged, with no code check here.
        request.setCallback(callback);
        AppContext.getHttpClient().sendRequest(request);
        // Returns the URL of the built request; the server's answer reaches the caller only
        // through the callback.
        return request.getUrl();
    }

    /**
     * Builds, parses and sends exactly as updateUserInfo does, using the callback it is given.
     */
    public static String updateUserInfoWithDefaultCallback(String uname, String sex,
                                                           String birthday, String province, String city, String description, final RequestCallback<String> callback) {
        HttpRequest2<String> request = AppContext.createApi(IPassportExtraApi.class).updateInfo(PassportAccountInfo.getAuthCookie(),
                uname, sex, birthday, province, city, description);
        request.setParser(new StringParser());
        request.setCallback(callback);
        AppContext.getHttpClient().sendRequest(request);
        return request.getUrl();
    }

    /**
     * 用户信息更新
     *
     * @param cookie
     * @param nickname
     * @param description
     * @param timeBirthDate
     * @param strBirthDate
     * @param province
     */
    public static void updatePaopaoInfo(final String cookie, final String nickname, String description, String timeBirthDate, String strBirthDate, String province, final RequestCallback<String> callback) {
        // Sends both the auth cookie and the separate cookie argument; the adapter below turns the
        // JSON reply into a String result for the caller.
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).updateInfoPaopao(PassportAccountInfo.getAuthCookie(),
                cookie, nickname, description, timeBirthDate, strBirthDate, province);

        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                // "A00000" yields "success", "A00006" yields a fixed message, and any other code
                // forwards msg when the key is present or null otherwise.
                switch (JsonUtils.readString(obj, "code")) {
                    case "A00000":
                        // The callback runs before saveUserInfo is called, so the local profile is
                        // saved only after onSuccess returns; if onSuccess throws, nothing is
                        // saved.
                        callback.onSuccess("success");
                        // Saves the values the caller submitted, not values read back from the
                        // reply.
                        PsdkNetUtils.saveUserInfo(cookie, nickname, description, timeBirthDate, strBirthDate, province);
                        break;
                    case "A00006":
                        callback.onFailed("输入的昵称或个性签名不合法");
                        break;
                    default:
                        // Checks for the key itself, so only a reply with no msg key sends null to
                        // the caller.
                        if (obj.has("msg")) {
                            callback.onFailed(JsonUtils.readString(obj, "msg"));
                        } else {
                            callback.onFailed(null);
                        }
                        break;
                }
            }

            @Override
            public void onFailed(Object msg) {
                // Transport or parse failures are passed through with their original message.
                callback.onFailed(msg);
            }
        });
        // Returns nothing; unlike updateUserInfo, the request URL is not exposed.
        AppContext.getHttpClient().sendRequest(request);
    }

    /**
     * 扫码token登录
     *
     * @param tvCodeOrQrCode
     * @param callback
     */
    public static void qrTokenLogin2(String tvCodeOrQrCode, final RequestCallback<DeviceInfoParser.DeviceResult> callback) {
        // Sends the TV or QR code with the auth cookie, the device identifier and the fingerprint.
        HttpRequest2<DeviceInfoParser.DeviceResult> request =
                AppContext.createApi(IPassportExtraApi.class).qrTokenLogin(tvCodeOrQrCode,
                        PassportAccountInfo.getAuthCookie(), StringUtils2.getDeviceIdentifier(AppContext.getContext()),
                        FingerPrintHelper.getFingerPrint());
        // Only this request sets its own timeout; every other method here leaves the timeout
        // unset.
        request.setTimeout(2000);
        // DeviceInfoParser turns the reply into a DeviceResult, so the caller's callback is
        // attached directly with no adapter.
        request.setParser(new DeviceInfoParser());

        request.setCallback(callback);
        AppContext.getHttpClient().sendRequest(request);
    }

    /**
     * 修改昵称
     *
     * @param uname
     */
    public static void updateNickname(String uname, final RequestCallback<String> callback) {
        // Delegates to updateUserInfo with every other field empty, so it gets the same
        // StringParser result and discards the returned URL.
        updateUserInfo(uname, "", "", "", "", "", callback);
    }

    /**
     * 清除头像内容
     *
     * @param userpic
     * @return
     */
    public static String clearIcon(String userpic, final RequestCallback<Void> callback) {
        // Passes its argument in modifyIcon's userid position, with an empty icon and nickname and
        // sex 0, and returns modifyIcon's request URL.
        return modifyIcon(userpic, "", "", 0, callback);
    }

    /**
     * 修改描述
     *
     * @param description
     * @param callback
     */
    public static String updateSignature(String uname, String description, final RequestCallback<String> callback) {
        // Only uname and description are filled; sex, birthday, province and city go out as empty
        // strings.
        HttpRequest2<String> request = AppContext.createApi(IPassportExtraApi.class).updateInfo(PassportAccountInfo.getAuthCookie(),
                uname, "", "", "", "", description);
        request.setParser(new RawStringParser());
        request.setCallback(callback);
        AppContext.getHttpClient().sendRequest(request);
        return request.getUrl();
    }

    /**
     * 导入通讯录
     *
     * @param contacts
     * @return
     */
    public static String importContacts2(String contacts, final RequestCallback<String> callback) {
        // Sends the contacts string unchanged, along with the auth cookie.
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).importContacts(PassportAccountInfo.getAuthCookie(), contacts);

        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // A non-null reply is passed on as its JSON text without checking its code; a null
                // reply calls this adapter's own onFailed, which forwards null to the caller.
                if (jsonObject != null) {
                    callback.onSuccess(jsonObject.toString());
                } else {
                    onFailed(null);
                }
            }

            @Override
            public void onFailed(Object msg) {
                callback.onFailed(msg);
            }
        });
        AppContext.getHttpClient().sendRequest(request);
        return request.getUrl();
    }

    /**
     * 获取社交账号绑定信息
     *
     * @param callback
     */
    public static void getSnsBindInfo2(final RequestCallback<List<SnsBindInfo>> callback) {
        // Reads the social account bindings for the current auth cookie.
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).getSnsBindInfo(PassportAccountInfo.getAuthCookie());
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                // optString returns an empty string for a missing key, so a reply without a code
                // takes the failure path with whatever msg holds.
                String code = obj.optString("code");
                String msg = obj.optString("msg");
                if ("A00000".equals(code)) {
                    JSONArray dataArrJson = obj.optJSONArray("data");
                    // A success code with no data array falls through to onFailed(msg); an empty
                    // array gives onSuccess with an empty list.
                    if (dataArrJson != null) {
                        List<SnsBindInfo> dataArr = new ArrayList<>();
                        for (int i = 0; i < dataArrJson.length(); i++) {
                            // Each element becomes one SnsBindInfo holding type, nickname, and the
                            // isBind flag stored as bound, kept in server order.
                            JSONObject temp = JsonUtils.readJsonObjectAt(dataArrJson, i);
                            SnsBindInfo snsBindInfo = new SnsBindInfo();
                            snsBindInfo.type = temp.optInt("type");
                            snsBindInfo.bound = temp.optBoolean("isBind");
                            snsBindInfo.nickname = temp.optString("nickname");
                            dataArr.add(snsBindInfo);
                        }
                        // A null callback is tolerated here: the list is still built and then
                        // dropped.
                        if (callback != null) {
                            callback.onSuccess(dataArr);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFailed(msg);
                }
            }

            @Override
            public void onFailed(Object msg) {
                if (callback != null) {
                    // The transport message is dropped, so callers get null on this path.
                    callback.onFailed(null);
                }
            }
        });
        AppContext.getHttpClient().sendRequest(request);
    }

    /**
     * 获取推荐昵称
     *
     * @param phone
     * @param callback
     */
    public static void getNickRecommendation(String phone, final RequestCallback<JSONObject> callback) {
        // The raw JSON reply goes straight to the caller, which must read the response code
        // itself.
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).nickRec(PassportAccountInfo.getAuthCookie(), phone);
        request.setCallback(callback);
        AppContext.getHttpClient().sendRequest(request);
    }

    /**
     * 绑定ott和爱奇艺token
     *
     * @param token
     * @param callback
     */
    public static void bindOttToken(String token, final AccountCallback callback) {
        // Sends the token with the auth cookie, the device identifier and the fingerprint, the
        // same device fields that qrTokenLogin2 sends.
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).ott_token_bind(token, PassportAccountInfo.getAuthCookie(),
                StringUtils2.getDeviceIdentifier(AppContext.getContext()), FingerPrintHelper.getFingerPrint());
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                // Logs the full reply before its code is checked.
                PassportLog.log("PassportExtraApi", "ott_token_bind result is : " + jsonObject);
                String code = JsonUtils.readString(jsonObject, "code");
                String msg = JsonUtils.readString(jsonObject, "msg");
                // Success calls onSuccess with no value; any other code passes both code and msg,
                // so callers can branch on the code.
                if ("A00000".equals(code)) {
                    if (callback != null) {
                        callback.onSuccess();
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(code, msg);
                    }
                }
            }

            @Override
            public void onFailed(Object msg) {
                // Transport failures map to onNetworkError, which keeps them apart from server
                // errors reported through onFailed.
                if (callback != null) {
                    // 网络错误
                    callback.onNetworkError();
                }

            }
        });
        AppContext.getHttpClient().sendRequest(request);
    }

    /**
     * 更新用户信息
     *
     * @param icon
     * @param sex
     * @param callback
     */
    public static String modifyIcon(String userid, String icon, String nickname, int sex, final RequestCallback<Void> callback) {
        // The argument order differs from the method's own: sex goes before nickname in the
        // modify_icon call.
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).modify_icon(PassportAccountInfo.getAuthCookie(), userid, icon, sex, nickname);
        // Unlike the other methods, this one wraps the callback in SimpleResultAdapter.
        request.setCallback(new SimpleResultAdapter(callback));
        AppContext.getHttpClient().sendRequest(request);
        return request.getUrl();
    }

    /**
     * 福袋页面授权获取access_token
     *
     * @param callback
     */
    public static void authForLotteryH5Page2(final ResultCallback<String> callback) {
        // The cookie and user id are read once, when the method is called, not when the reply
        // arrives.
        String cookie = PassportAccountInfo.getAuthCookie();
        String uid = PassportAccountInfo.getUserId();
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).
                authForLotteryH5Page("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", uid, cookie);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String code = json.optString("code");
                String msg = json.optString("msg");
                if ("A00000".equals(code)) {
                    // Tokens are stored only when the code is "A00000" and data is an object;
                    // otherwise onFail2 gets code and msg, and either may be an empty string.
                    JSONObject tokenObject = json.optJSONObject("data");
                    if (tokenObject != null) {
                        String access_token = tokenObject.optString("access_token");
                        // optLong gives 0 when expires_in is missing, and that 0 is stored as it
                        // is.
                        long expires_in = tokenObject.optLong("expires_in");
                        String refresh_token = tokenObject.optString("refresh_token");
                        // All four values go to the same preferences file and are written before
                        // the callback runs.
                        SpHelper.putLong("passport_expires_in", expires_in, "com.iqiyi.passportsdk.SharedPreferences");
                        SpHelper.putStringToSp("passport_refresh_token", refresh_token, "com.iqiyi.passportsdk.SharedPreferences");
                        SpHelper.putStringToSp("passport_access_token", access_token, "com.iqiyi.passportsdk.SharedPreferences");
                        // The save time is taken when the reply is handled, not when the request
                        // was sent, and is stored next to expires_in for the same token.
                        SpHelper.putLong("passport_save_time", System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
                        if (callback != null) {
                            callback.onSuccess(access_token);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFail2(code, msg);
                }
            }

            @Override
            public void onFailed(Object msg) {
                if (callback != null) {
                    //网络错误
                    callback.onNetworkError();
                }
            }
        });
        AppContext.getHttpClient().sendRequest(request);
    }

    /**
     * 用来做刷新操作，刷新access_token
     *
     * @param callback
     */
    public static void refreshTokenForLotteryH5Page2(String refreshToken, final ResultCallback<String> callback) {
        // Sends the literal grant value "refresh_token" together with the caller's refresh token;
        // no auth cookie is sent.
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).
                refreshTokenForLotteryH5Page("YOUR_CLIENT_ID", "YOUR_CLIENT_SECRET", "refresh_token", refreshToken);
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String code = json.optString("code");
                String msg = json.optString("msg");
                if ("A00000".equals(code)) {
                    org.json.JSONObject tokenObject = json.optJSONObject("data");
                    if (tokenObject != null) {
                        // Uses the same preference keys as authForLotteryH5Page2, so a refresh
                        // overwrites the tokens that call stored.
                        String token = tokenObject.optString("access_token");
                        long expiresIn = tokenObject.optLong("expires_in");
                        // This local shadows the method's refreshToken parameter, so from here on
                        // the name means the new token from the reply.
                        String refreshToken = tokenObject.optString("refresh_token");
                        SpHelper.putLong("passport_expires_in", expiresIn, "com.iqiyi.passportsdk.SharedPreferences");
                        SpHelper.putStringToSp("passport_refresh_token", refreshToken, "com.iqiyi.passportsdk.SharedPreferences");
                        SpHelper.putStringToSp("passport_access_token", token, "com.iqiyi.passportsdk.SharedPreferences");
                        SpHelper.putLong("passport_save_time", System.currentTimeMillis(), "com.iqiyi.passportsdk.SharedPreferences");
                        if (callback != null) {
                            callback.onSuccess(token);
                        }
                        return;
                    }
                }
                if (callback != null) {
                    callback.onFail2(code, msg);
                }
            }

            @Override
            public void onFailed(Object msg) {
                if (callback != null) {
                    // 网络错误
                    callback.onNetworkError();
                }

            }
        });
        AppContext.getHttpClient().sendRequest(request);

    }

    /**
     * 社交账号绑定
     */
    public static void snsBind2(int type, String uid, String uname, String icon, String sns_token, final RequestCallback<Boolean> callback) {
        // type is sent as its decimal string, and the app id from the app config goes along with
        // the social account details.
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).snsBind(PassportAccountInfo.getAuthCookie(), type + "",
                uid, uname, icon, sns_token, AppContext.getAppConfig().getAppId());

        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                String code = obj.optString("code");
                String msg = obj.optString("msg");
                if ("A00000".equals(code)) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else if ("P00704".equals(code)) {
                    // On "P00704" the token from data is kept in the static
                    // SnsBindInfo.snsBindToken and the callback gets false rather than a failure;
                    // if data is absent, the field keeps its previous value.
                    JSONObject data = obj.optJSONObject("data");
                    if (data != null) {
                        SnsBindInfo.snsBindToken = data.optString("token");
                    }
                    if (callback != null) {
                        callback.onSuccess(false);
                    }

                } else {
                    if (callback != null) {
                        callback.onFailed(msg);
                    }

                }
            }

            @Override
            public void onFailed(Object msg) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });

        AppContext.getHttpClient().sendRequest(request);
    }

    /**
     * 社交账号解绑
     */
    public static void snsUnBind2(int type, final RequestCallback<Boolean> callback) {
        // type is sent as its decimal string, along with the auth cookie.
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).snsUnBind(PassportAccountInfo.getAuthCookie(), type + "");

        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                String code = obj.optString("code");
                String msg = obj.optString("msg");
                if ("A00000".equals(code)) {
                    if (callback != null) {
                        callback.onSuccess(true);
                    }
                } else if ("P00703".equals(code)) {
                    // On "P00703" the token goes into the static SnsBindInfo.snsUnBindToken and
                    // the callback gets false; this mirrors snsBind2 with a separate field, so
                    // bind and unbind tokens don't overwrite each other.
                    JSONObject data = obj.optJSONObject("data");
                    if (data != null) {
                        SnsBindInfo.snsUnBindToken = data.optString("token");
                    }
                    if (callback != null) {
                        callback.onSuccess(false);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(msg);
                    }
                }
            }

            @Override
            public void onFailed(Object msg) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });

        AppContext.getHttpClient().sendRequest(request);
    }

    /**
     * 获取第三方扩展信息
     */
    public static void getThirdExtInfo(int bizType, String bizId, String bizParams, final String bizSource, final RequestCallback<JSONObject> callback) {
        // bizType becomes a string and is followed by a fixed "1", the business fields and the app
        // id; bizParams is passed raw here, whereas verifyAndBind2 URL-encodes it.
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).thirdExtInfo(PassportAccountInfo.getAuthCookie(), bizType + "", "1",
                bizId, bizParams, bizSource, AppContext.getAppConfig().getAppId());

        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                String code = JsonUtils.readString(obj, "code");
                String msg = JsonUtils.readString(obj, "msg");
                if ("A00000".equals(code)) {
                    if (callback != null) {
                        // Only the data object is passed on; code and msg are consumed here.
                        callback.onSuccess(JsonUtils.readJsonObject(obj, "data"));
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(msg);
                    }

                }
            }

            @Override
            public void onFailed(Object msg) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });

        AppContext.getHttpClient().sendRequest(request);
    }

    /**
     * 校验并绑定
     */
    public static void verifyAndBind2(int type, int returnVerifyResult, String verifyToken, final String bizId, final String bizSource, String bizParams, final RequestCallback<Void> callback) {
        // bizParams is URL-encoded with encodeUrlComponent before sending; the numeric arguments
        // become decimal strings, and "1" is fixed as in getThirdExtInfo.
        HttpRequest2<JSONObject> request = AppContext.createApi(IPassportExtraApi.class).verifyAndBind(PassportAccountInfo.getAuthCookie(), type + "", StringUtils2.encodeUrlComponent(bizParams),
                returnVerifyResult + "", "1", bizSource, bizId, verifyToken);

        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                String code = obj.optString("code");
                String msg = obj.optString("msg");
                if ("A00000".equals(code)) {
                    if (callback != null) {
                        // This call sits inside the callback null check and runs before
                        // onSuccess(null); the flag it passes is whether returnVerifyResult equals
                        // 50.
                        SnsBindInfo.updateVerifyState(type, returnVerifyResult == 50);
                        callback.onSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(msg);
                    }
                }
            }

            @Override
            public void onFailed(Object msg) {
                if (callback != null) {
                    callback.onFailed(null);
                }
            }
        });

        AppContext.getHttpClient().sendRequest(request);
    }

    /**
     * 获取地址列表，省市缓存都不为空时直接回调
     */
    public static void getCityList2(final RequestCallback<JSONObject> callback) {
        // The network is skipped only when both caches are non-empty; if either is empty, both
        // lists are fetched again. On this path the callback gets null instead of data, so callers
        // must read Province and City themselves.
        if (!Province.provinces.isEmpty() && !City.cityList.isEmpty()) {
            callback.onSuccess(null);
            return;
        }
        // The reply's data is handed to the caller; this method does not itself fill
        // Province.provinces or City.cityList.
        HttpRequest2<JSONObject> request =
                AppContext.createApi(IPassportExtraApi.class).getCityList(PassportAccountInfo.getAuthCookie());
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject obj) {
                String code = obj.optString("code");
                String msg = obj.optString("msg");
                if ("A00000".equals(code)) {
                    if (callback != null) {
                        callback.onSuccess(obj.optJSONObject("data"));
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(msg);
                    }
                }
            }

            @Override
            public void onFailed(Object msg) {
                if (callback != null) {
                    // As in the other adapters, transport failures reach the caller as null.
                    callback.onFailed(null);
                }
            }
        });

        AppContext.getHttpClient().sendRequest(request);
    }
}
