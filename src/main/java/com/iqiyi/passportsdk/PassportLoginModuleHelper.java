/*
 * Gathers static helpers for the passport login code. It forwards four status requests to the
 * module registered as "passport_extra" and reads pendant data from the logged-in user's login
 * response. It also counts incomplete profile fields from PassportPrefs and launches a WeChat
 * subscribe-message request built from a JSON string. The class keeps no state of its own, but
 * launching the subscription also sets two flags on the LoginManager singleton.
 */
package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.LoginPingback;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.module.external.passport.PassportExtApi;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.v2.ModuleManager;

public class PassportLoginModuleHelper {

    /**
     * Each requestStatus method looks the extra module up again and passes the callback through
     * unchanged, so the result arrives only through that callback.
     */
    public static void requestStatusH(Callback<String> cb){
        getPassportExtraModule().fetchExtraValue(cb);
    }

    public static void requestStatusC(Callback<String> cb){
        getPassportExtraModule().fetchExtraRegion(cb);
    }

    public static void requestStatusA(Callback<String> cb){
        getPassportExtraModule().fetchExtraInfo(cb);
    }

    public static void requestStatusB(Callback<String> cb){
        getPassportExtraModule().fetchExtraJson(cb);
    }

    /**
     * Returns an empty string, not null, when there is no user or no login response, so
     * getPendantJson can treat both cases as nothing to parse.
     */
    public static String getPendantInfo(){
        UserInfo userInfo = AppContext.getUserInfo();
        if(userInfo != null && userInfo.getLoginResponse() != null   )
            return userInfo.getLoginResponse().pendantInfo;
        else
            return "";
    }

    /**
     * 拉起wechat进行 订阅操作
     */
    public static boolean launchWechatSubscription(String json) {

        // Each early exit below returns false before any WeChat call and before the LoginManager
        // flags are touched.
        if(StringUtils2.isEmpty(json)){
            LogBuffer.log("PassportLoginModuleHelper--->", "launchWechatForSubsrciption params is empty, so return");
            return false;
        }

        JSONObject jsonObj = null;
        // A parse error is reported and logged but not rethrown; jsonObj stays null and the check
        // below turns that into a false result.
        try{
            jsonObj = new JSONObject(json);
        }catch (JSONException e){
            ErrorReporter.report(e);
            LogBuffer.log("PassportLoginModuleHelper--->", "launchWechatForSubsrciption exception: " + e.getMessage());
        }

        if(jsonObj == null){
            PassportLog.log("PassportLoginModuleHelper--->", "launchWechatForSubScription json is null, so return");
            return false;
        }

        boolean isWechatInstalled =
                StringUtils2.isWeChatInstalled(AppContext.getContext());
        if(!isWechatInstalled ){
            PassportLog.log("PassportLoginModuleHelper--->", "wechat not installed, so return");
            return false;
        }

        int scene = JsonUtils.readInt(jsonObj, "scene");
        String templateId = JsonUtils.readString(jsonObj, "templateID");
        String reserved  = JsonUtils.readString(jsonObj, "reserved");
        String from = JsonUtils.readString(jsonObj, "from");
        String wechatAppId = JsonUtils.readString(jsonObj, "wechat_appId");

        PassportLog.log("PassportLoginModuleHelper--->", "scene is : "+scene+" templateId is : "+templateId
                +" reserved is : "+reserved + " from is: " + from);
        SubscribeMessage.Req req = new SubscribeMessage.Req();
        req.scene = scene;
        req.templateID = templateId;
        req.reserved = reserved;

        // The configured app id is the default; a non-empty "wechat_appId" in the input replaces
        // it, so {"wechat_appId":"abc"} sends the request under "abc".
        String finalAppId = com.iqiyi.psdk.base.PassportConfigHolder.getInstance().getConfig().weixinAppId;
        if(!StringUtils2.isEmpty(wechatAppId)){
            LogBuffer.log("PassportLoginModuleHelper--->", "input wechatAppId is \uff1a "+wechatAppId);
            finalAppId = wechatAppId;
        }

        // The API object is registered with the same app id before sendReq, and the third argument
        // asks the WeChat SDK to check the app signature.
        IWXAPI api = WXAPIFactory.createWXAPI(AppContext.getContext(), finalAppId, true);
        api.registerApp(finalAppId);
        boolean result = api.sendReq(req);

        LogBuffer.log("PassportLoginModuleHelper--->", "launch wechat result is : "+result);

        // These flags are set only once the request has been sent, whatever its result; the
        // from-react flag is true only for an exact match of the "from" value.
        LoginManager.getInstance().setFromReact("com.velreren.video.reactext".equals(from));
        LoginManager.getInstance().setReturnFlag(false);
        return result;
    }


    private static PassportExtApi getPassportExtraModule(){
        return ModuleManager.getModule("passport_extra" , PassportExtApi.class) ;
    }

    /**
     * The result ranges from 0 to 6: the profile fields still to fill in. The region (province or
     * city) counts only when neither is filled in.
     */
    public static int countUnsupportedFeatures() {
        int c = 0;
        if(PassportPrefs.isNickIncomplete()) {
            c++;
        }
        if(PassportPrefs.isIconIncomplete()){
            c++;
        }

        if(PassportPrefs.isGenderIncomplete()){
            c++;
        }

        // Example: nickname and gender incomplete, province incomplete but city filled in, and
        // everything else complete gives 2.
        if(PassportPrefs.isProvinceIncomplete() && PassportPrefs.isCityIncomplete()){
            c++;
        }

        if(PassportPrefs.isBirthdayIncomplete()){
            c++;
        }

        if(PassportPrefs.isSelfIntroIncomplete()){
            c++;
        }

        return c;
    }

    /**
     * The login response holds JSON whose "pendant" field is itself a JSON string, so it is parsed
     * twice. A failure at either step is reported and null is returned, as it is when there is no
     * pendant info.
     */
    public static JSONObject getPendantJson(){
        String pendantinfo = getPendantInfo();
        if(!StringUtils2.isEmpty(pendantinfo)){
            JSONObject json = null;
            try {
                json = new JSONObject(pendantinfo);
                pendantinfo = JsonUtils.readString(json, "pendant");
                json =  new JSONObject(pendantinfo);
                return json;
            } catch (JSONException e) {
                ErrorReporter.report(e);
            }
        }

        return null;
    }

    public static String getPendantUrl(){
        JSONObject pendantJson = getPendantJson();
        return JsonUtils.readString(pendantJson, "pendantUrl");
    }

    public static void initLogin(String token, String from) {
        LoginPingback.reportHotLogin(token, from, "init_login.action");
    }

}
