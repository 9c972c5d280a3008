/*
 * Declares account network calls purely through annotations: @RequestPath gives a fixed endpoint,
 * @RequestMethod gives a method code, and @RequestParam names each field. Each method returns an
 * HttpRequest2 whose type argument sets how the response is read. Fifteen of the eighteen calls
 * send the session authcookie; the two lottery H5 calls send client credentials instead, and
 * queryPendantList sends nothing. Only the four profile edits carry @Encrypted(1): nickRec,
 * modify_icon, updateInfo and updateInfoPaopao.
 */
package org.velreren.android.video.ui.account.extraapi;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.login.DeviceInfoParser;
import com.iqiyi.passportsdk.request.annotation.Encrypted;
import com.iqiyi.passportsdk.request.annotation.RequestMethod;
import com.iqiyi.passportsdk.request.annotation.RequestParam;
import com.iqiyi.passportsdk.request.annotation.RequestPath;

import org.json.JSONObject;

@Keep
public interface IPassportExtraApi {

    /**
     * Named for a city list, but it targets the user setting configuration path and returns an
     * unparsed JSONObject.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/user/setting_conf.action")
    HttpRequest2<JSONObject> getCityList(
            @RequestParam("authcookie") String authcookie
    );

    /**
     * Sends the authcookie together with a candidate nickname.
     */
    @Encrypted(1)
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/ext/get_nick_rec.action")
    HttpRequest2<JSONObject> nickRec(
            @RequestParam("authcookie") String authcookie,
            @RequestParam("nickname") String nickname
    );

    /**
     * type is declared as an int, unlike the String fields everywhere else in this interface. It
     * is sent alongside the new icon, original_icon and a pendant value.
     */
    @Encrypted(1)
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/user/modify_icon.action")
    HttpRequest2<JSONObject> modify_icon(
            @RequestParam("authcookie") String authcookie,
            @RequestParam("icon") String icon,
            @RequestParam("original_icon") String original_icon,
            @RequestParam("type") int type,
            @RequestParam("pendant") String pendant
    );

    /**
     * Returns the response body as a String, while updateInfoPaopao posts the same fields to the
     * same path and gets a JSONObject back.
     */
    @Encrypted(1)
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/user/update_info.action")
    HttpRequest2<String> updateInfo(
            @RequestParam("authcookie") String authcookie,
            @RequestParam("nickname") String nickname,
            @RequestParam("gender") String gender,
            @RequestParam("birthday") String birthday,
            @RequestParam("province") String province,
            @RequestParam("city") String city,
            @RequestParam("self_intro") String self_intro
    );

    /**
     * Builds a request identical to updateInfo; only the declared response type differs, so pick
     * the one that matches how the caller reads the result.
     */
    @Encrypted(1)
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/user/update_info.action")
    HttpRequest2<JSONObject> updateInfoPaopao(
            @RequestParam("authcookie") String authcookie,
            @RequestParam("nickname") String nickname,
            @RequestParam("gender") String gender,
            @RequestParam("birthday") String birthday,
            @RequestParam("province") String province,
            @RequestParam("city") String city,
            @RequestParam("self_intro") String self_intro
    );

    /**
     * contacts is a single String field, so any list has to be encoded into it by the caller.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/user/import_contacts.action")
    HttpRequest2<JSONObject> importContacts(
            @RequestParam("authcookie") String authcookie,
            @RequestParam("contacts") String contacts
    );

    /**
     * The only call here whose response type is DeviceInfoParser.DeviceResult, so its body is read
     * as that type rather than as raw JSON.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/qrcode/token_login.action")
    HttpRequest2<DeviceInfoParser.DeviceResult> qrTokenLogin(
            @RequestParam("token") String token,
            @RequestParam("authcookie") String authCookie,
            @RequestParam("version") String version,
            @RequestParam("envinfo") String envInfo
    );

    /**
     * Takes the same four parameters as qrTokenLogin but targets a different endpoint and returns
     * a plain JSONObject.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/partner/ott_token_bind.action")
    HttpRequest2<JSONObject> ott_token_bind(
            @RequestParam("token") String token,
            @RequestParam("authcookie") String authCookie,
            @RequestParam("version") String version,
            @RequestParam("envinfo") String envInfo
    );

    @RequestMethod(0)
    @RequestPath("https://openapi.vendor.example/api/oauth2/token")
    HttpRequest2<JSONObject> refreshTokenForLotteryH5Page(
            @RequestParam("client_id") String clientId,
            @RequestParam("client_secret") String clientSecret,
            @RequestParam("grant_type") String grantType,
            @RequestParam("refresh_token") String refreshToken
    );

    /**
     * Sends uid and authtoken along with the same client credentials; its refresh counterpart
     * above sends grant_type and refresh_token instead.
     */
    @RequestMethod(0)
    @RequestPath("https://openapi.vendor.example/api/qipa/authorize")
    HttpRequest2<JSONObject> authForLotteryH5Page(
            @RequestParam("client_id") String clientId,
            @RequestParam("client_secret") String clientSecret,
            @RequestParam("uid") String uid,
            @RequestParam("authtoken") String authToken
    );

    /**
     * Takes only the authcookie.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/thirdparty/bind_info.action")
    HttpRequest2<JSONObject> getSnsBindInfo(
            @RequestParam("authcookie") String authcookie
    );

    /**
     * Shares source, ouid, atoken, code and union_app with snsBind; it adds isapp and leaves out
     * expire.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/thirdparty/third_ext_info.action")
    HttpRequest2<JSONObject> thirdExtInfo(
            @RequestParam("authcookie") String authcookie,
            @RequestParam("source") String source,
            @RequestParam("isapp") String isapp,
            @RequestParam("ouid") String ouid,
            @RequestParam("atoken") String atoken,
            @RequestParam("code") String code,
            @RequestParam("union_app") String union_app
    );

    /**
     * expire is passed as a String, like every other field except the int type in modify_icon.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/thirdparty/doBind.action")
    HttpRequest2<JSONObject> snsBind(
            @RequestParam("authcookie") String authcookie,
            @RequestParam("source") String source,
            @RequestParam("ouid") String ouid,
            @RequestParam("atoken") String atoken,
            @RequestParam("expire") String expire,
            @RequestParam("code") String code,
            @RequestParam("union_app") String union_app
    );

    /**
     * Identifies the third party only by type, not by source or ouid as the bind calls do.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/thirdparty/unbind_third.action")
    HttpRequest2<JSONObject> snsUnBind(
            @RequestParam("authcookie") String authcookie,
            @RequestParam("type") String type
    );

    /**
     * Sends authCode with the number and its area_code, plus serviceId, token, is_direct and
     * envinfo.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/phone/replace_phone.action")
    HttpRequest2<JSONObject> replacePhone(
            @RequestParam("authcookie") String authcookie,
            @RequestParam("authCode") String authCode,
            @RequestParam("area_code") String areaCode,
            @RequestParam("cellphoneNumber") String cellphoneNumber,
            @RequestParam("serviceId") String serviceId,
            @RequestParam("token") String token,
            @RequestParam("is_direct") String isDirect,
            @RequestParam("envinfo") String envInfo
    );

    /**
     * Shares most of replacePhone's phone fields and adds type and requestType, but sends no
     * envinfo or is_direct.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/apis/phone/third_do.action")
    HttpRequest2<JSONObject> verifyAndBind(
            @RequestParam("authcookie") String authcookie,
            @RequestParam("type") String type,
            @RequestParam("cellphoneNumber") String cellphoneNumber,
            @RequestParam("requestType") String requestType,
            @RequestParam("serviceId") String serviceId,
            @RequestParam("area_code") String areaCode,
            @RequestParam("authCode") String authCode,
            @RequestParam("token") String token
    );

    /**
     * The only call with no parameters at all, not even an authcookie; like queryPendantParams, it
     * uses the ext path rather than the apis path.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/ext/icon/pendant_list.action")
    HttpRequest2<JSONObject> queryPendantList(
    );

    /**
     * Uses the same icon pendant path prefix as queryPendantList but requires the authcookie.
     */
    @RequestMethod(1)
    @RequestPath("https://passport.vendor.example/ext/icon/pendant_conf.action")
    HttpRequest2<JSONObject> queryPendantParams(
            @RequestParam("authcookie") String authcookie
    );
}
