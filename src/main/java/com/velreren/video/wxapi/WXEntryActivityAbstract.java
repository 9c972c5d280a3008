/*
 * Serves as the WeChat SDK callback activity: it initialises the WeChat API with the configured
 * app id before the base class's onCreate, then turns each incoming request or response into a
 * local broadcast, a router call or a deep link, and finishes itself. onResp dispatches responses
 * by type, so login auth, launched mini-program results, subscribe messages and a type-2 result
 * code each have their own handler. A mini-program result may carry extMsg either as JSON or as a
 * scheme URI, and both forms end in the same WX_MINI_PROGRAM_CALLBACK broadcast with token, status
 * and orderNumber. Every broadcast goes through LocalBroadcastManager on the shared app context.
 */
package com.velreren.video.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import passport.ui.common.util.DialogUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportConfigHolder;
import com.iqiyi.psdk.base.prefs.PassportLog;
import com.iqiyi.qywechat.AbsWXEntryActivity;
import com.iqiyi.qywechat.WeChatApi;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.SubscribeMessage;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;

import java.net.URLDecoder;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.video.router.intent.QYIntent;
import org.velreren.video.router.router.ActivityRouter;

/**
 * 微信回调界面
 */
public abstract class WXEntryActivityAbstract extends AbsWXEntryActivity {

    /**
     * Hands the message's messageExt, together with this activity's own intent, to the router
     * lifecycle's deep-link handling; onReq finishes the activity afterwards.
     */
    private void handleShowMessage(ShowMessageFromWX.Req baseReq) {
        WXMediaMessage message = baseReq.message;
        AppContext.getRouter().getLifecycle().handleDeepLink(getIntent(), message.messageExt);
    }

    private void handleAuthResp(BaseResp baseResp) {
        // A null response still posts GET_WX_CODE, with an empty code, so a listener for the login
        // code still receives an answer.
        if (baseResp == null) {
            Intent intent = new Intent("IPassportAction.BroadCast.GET_WX_CODE");
            intent.putExtra("code", "");
            LocalBroadcastManager.getInstance(AppContext.getContext())
               .sendBroadcast(intent);
            finish();
            return;
        }

        // Only a SendAuth.Resp posts a broadcast; any other non-null response finishes without
        // notifying listeners.
        if (baseResp instanceof SendAuth.Resp) {
            SendAuth.Resp response = (SendAuth.Resp) baseResp;
            Intent intent = new Intent("IPassportAction.BroadCast.GET_WX_CODE");
            intent.putExtra("code", response.code);
            // The error code is sent as a string, so errCode -2 becomes "-2".
            intent.putExtra("wx_error_code", String.valueOf(baseResp.errCode));
            intent.putExtra("wx_error_msg", baseResp.errStr);
            LocalBroadcastManager.getInstance(AppContext.getContext())
               .sendBroadcast(intent);
        }
        finish();
    }

    private void openKnowledgeWithOpenId(String openId) {
        LogBuffer.log("WXEntryActivityAbstract: ", "openId is : " + openId);
        // Builds a router event with biz_id 14 and the plugin name at the top level and a nested
        // biz_params object whose only filled field is biz_dynamic_params; for example, openId abc
        // gives open_id=abc.
        JSONObject eventJo = new JSONObject();

        try {
            eventJo.put("biz_id", 14);
            eventJo.put("biz_plugin", "com.iqiyi.knowledge");
            JSONObject bizParams = new JSONObject();
            bizParams.put("biz_sub_id", 302);
            bizParams.put("biz_params", "");
            bizParams.put("biz_dynamic_params", "open_id=" + openId);
            bizParams.put("biz_statistics", "");
            bizParams.put("biz_extend_params", "");
            // The nested object is attached through the JsonUtils helper, and the router receives
            // the whole event as one JSON string.
            JsonUtils.put(eventJo, "biz_params", bizParams);

            ActivityRouter.getInstance()
                          .start(this, eventJo.toString());
        } catch (JSONException e) {
            LogBuffer.log("WXEntryActivityAbstract: ", e.getMessage());
        }
        // Runs even when building the JSON failed, so the activity closes whether or not the
        // router was started.
        finish();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Initialisation comes before super.onCreate so that the API is set up with the app id and
        // debug flag before the base class runs.
        WeChatApi.getInstance()
            .init(getApplicationContext(), PassportConfigHolder.getInstance().getConfig().weixinAppId, PassportLog.isDebugEnabled());
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onReq(BaseReq baseReq) {
        // Any loading dialog is dismissed first, on every path, including a null request.
        DialogUtils.dismissLoading(this);
        if (baseReq == null) {
            LogBuffer.log("WXEntryActivityAbstract: ", "onReq baseReq == null");
            finish();
            return;
        }
        LogBuffer.log("WXEntryActivityAbstract: ", "onReq type is : " + baseReq.getType());
        // Any type other than 4 opens the welcome route; type 4 is handled only when the request
        // is a ShowMessageFromWX.Req, and otherwise the activity just finishes.
        if (baseReq.getType() != 4) {
            QYIntent intent = new QYIntent("iqiyi://router/welcome");
            ActivityRouter.getInstance()
                          .start(this, intent);
        } else if (baseReq instanceof ShowMessageFromWX.Req) {
            handleShowMessage((ShowMessageFromWX.Req) baseReq);
        }
        finish();
    }

    @Override
    public void onResp(BaseResp baseResp) {
        DialogUtils.dismissLoading(this);
        if (baseResp == null) {
            LogBuffer.log("WXEntryActivityAbstract: ", "resp baseReq == null");
            finish();
            return;
        }
        LogBuffer.log("WXEntryActivityAbstract: ", "onResp type is : " + baseResp.getType());
        // Each case's handler finishes the activity itself, and unlisted types finish directly in
        // the default branch.
        switch (baseResp.getType()) {
            case 1:
                handleAuthResp(baseResp);
                break;
            case 19:
                //小程序结果回调
                handleLaunchMiniProgramResp(baseResp);
                break;
            // The subscribe flag is checked before the RN flag, so when both are on, only the
            // BROADCAST_FOR_WX_SUBSCRIBE_CALLBACK action is sent.
            case 18:
                //知识产品走openId的逻辑
                if (LoginManager.getInstance().isWxSubscribeEnabled()) {
                    // 出去rn 走新的订阅消息回调
                    sendSubscribeBroadcast(baseResp, "BROADCAST_FOR_WX_SUBSCRIBE_CALLBACK");
                } else if (LoginManager.getInstance().isRnMode()) {
                    //通过rn 的广播向rn传递数据
                    sendSubscribeBroadcast(baseResp, "com.velreren.video.reactext");
                } else {
                    // With both flags off, the openId goes to openKnowledgeWithOpenId, which
                    // finishes the activity.
                    openKnowledgeWithOpenId(baseResp.openId);
                }
                break;
            case 2:
                handleWxResultCode(baseResp);
                break;
            default:
                finish();
                break;
        }
    }

    /**
     * Every response gets the given action. Only a SubscribeMessage.Resp adds its template,
     * scene, action and reserved fields; any other response carries just openId. The activity
     * finishes after posting.
     */
    private void sendSubscribeBroadcast(BaseResp baseResp, String action) {
        LogBuffer.log("WXEntryActivityAbstract: ", "sendSubscribeMsgToRN : " + baseResp.openId);
        Intent intent = new Intent();
        if (baseResp instanceof SubscribeMessage.Resp) {
            SubscribeMessage.Resp message = (SubscribeMessage.Resp) baseResp;
            intent.setAction(action);
            intent.putExtra("openId", message.openId);
            intent.putExtra("templateID", message.templateID);
            intent.putExtra("scene", message.scene);
            intent.putExtra("action", message.action);
            intent.putExtra("reserved", message.reserved);
        } else {
            intent.setAction(action);
            intent.putExtra("openId", baseResp.openId);
        }
        LocalBroadcastManager.getInstance(AppContext.getContext())
           .sendBroadcast(intent);
        finish();
    }

    /**
     * 解析json并发送广播通知业务层
     * {"token": "","orderNumber":"", "status":"0"}
     */
    private void handleMiniProgramCallbackJson(String data) {
        // The intent is created before the try, so when the text is not JSON the broadcast still
        // goes out carrying only the action and no extras.
        Intent intent = new Intent("WX_MINI_PROGRAM_CALLBACK");
        try {
            JSONObject json = new JSONObject(data);
            // optString turns missing keys into empty strings, so {"status":"0"} posts status "0"
            // with an empty token and an empty orderNumber.
            String token = json.optString("token");
            String status = json.optString("status");
            String orderNumber = json.optString("orderNumber");
            intent.putExtra("token", token);
            intent.putExtra("status", status);
            intent.putExtra("orderNumber", orderNumber);
        } catch (JSONException e) {
            LogBuffer.log("WXEntryActivityAbstract: ", "not json data");
        }
        //不管解析结果是否ok 都发送广播
        LocalBroadcastManager.getInstance(AppContext.getContext())
           .sendBroadcast(intent);
    }

    private void handleWxResultCode(BaseResp resp) {
        if (resp != null) {
            // The response's errCode is handed to the router's setMode; a null response skips this
            // step but still finishes.
            AppContext.getRouter().setMode(resp.errCode);
        }
        finish();
    }

    private void handlePayUri(String pluginParams) {
        // getQueryParameter decodes the value once and URLDecoder decodes it twice more.
        // A missing parameter or a malformed escape is logged and nothing is posted.
        String rawPluginParams = Uri.parse(pluginParams).getQueryParameter("pluginParams");
        if (rawPluginParams == null) {
            LogBuffer.log("WXEntryActivityAbstract: ", "pluginParams is missing");
            return;
        }
        String pluginParams2;
        try {
            pluginParams2 = URLDecoder.decode(URLDecoder.decode(rawPluginParams));
        } catch (IllegalArgumentException e) {
            LogBuffer.log("WXEntryActivityAbstract: ", "pluginParams is incorrect");
            return;
        }
        try {
            JSONObject json = new JSONObject(pluginParams2);
            String biz_id = json.optString("biz_id");
            String biz_plugin = json.optString("biz_plugin");
            JSONObject biz_params = json.optJSONObject("biz_params");
            if (biz_params != null) {
                String biz_sub_id = biz_params.optString("biz_sub_id");
                String bizParamParam = biz_params.optString("biz_params");
                // The ids are compared as strings, and optString converts a numeric biz_id 101 in
                // the JSON to "101", so it also matches; any other combination is dropped without
                // a log.
                if ("101".equals(biz_id) && "qiyipay".equals(biz_plugin) && "13".equals(biz_sub_id)
                        && !TextUtils.isEmpty(bizParamParam)) {
                    /**
                     * bizparams = iqiyi://pay/wxmini/?status=0&token=&orderNumber=B0000000000000000009930302
                     */
                    Uri params = Uri.parse("iqiyi://pay/wxmini/?" + bizParamParam);
                    String token = params.getQueryParameter("token");
                    String status = params.getQueryParameter("status");
                    String orderNumber = params.getQueryParameter("orderNumber");
                    Intent intent = new Intent("WX_MINI_PROGRAM_CALLBACK");
                    intent.putExtra("token", token);
                    intent.putExtra("status", status);
                    intent.putExtra("orderNumber", orderNumber);
                    LocalBroadcastManager.getInstance(AppContext.getContext())
                       .sendBroadcast(intent);
                }
            }
        } catch (JSONException e) {
            // Only the outer JSONObject constructor can throw here, because the opt getters return
            // defaults instead of throwing.
            LogBuffer.log("WXEntryActivityAbstract: ", "biz_param is incorrect");
        }
    }

    private void handleLaunchMiniProgramResp(BaseResp baseResp) {
        // On a mismatched type the activity finishes before the log line, and the log still runs
        // because finish only schedules the close.
        if (!(baseResp instanceof WXLaunchMiniProgram.Resp)) {
            finish();
            LogBuffer.log("WXEntryActivityAbstract: ", "resp is not instance of WXLaunchMiniProgram.Resp");
            return;
        } else {
            WXLaunchMiniProgram.Resp resp = (WXLaunchMiniProgram.Resp) baseResp;
            String openId = resp.openId;
            String errStr = resp.errStr;
            String extMsg = resp.extMsg;
            LogBuffer.log("WXEntryActivityAbstract: ", "openId:" + openId + " errStr:" + errStr + " extMsg:" + extMsg);

            // The bundle holds every response field as a string, with errCode converted, so -1
            // becomes "-1".
            Bundle bundle = new Bundle();
            bundle.putString("extMsg", resp.extMsg);
            bundle.putString("errCode", String.valueOf(resp.errCode));
            bundle.putString("errStr", resp.errStr);
            bundle.putString("transaction", resp.transaction);
            bundle.putString("openId", resp.openId);

            // If the router's restoreState accepts the bundle, extMsg is not parsed and no
            // mini-program broadcast is sent.
            if (AppContext.getRouter()
                          .restoreState(bundle)) {
                LogBuffer.log("WXEntryActivityAbstract: ", "handleLaunchWxMiniAppResp return true");
                finish();
                return;
            }
            // An empty or null extMsg skips both parsers, and the activity still finishes below.
            if (!TextUtils.isEmpty(extMsg)) {
                //兼容url 和 Json格式
                if (!extMsg.startsWith("iqiyi:")) {
                    //extMsg是json
                    /**
                     * extMsg: {"token": "","orderNumber":"", "status":"0"}
                     */
                    handleMiniProgramCallbackJson(extMsg);
                } else { //extMsg是iqiyi:开头的uri
                    /**
                     * uri格式：
                     * iqiyi://router/payments?pluginParams=%257B%2522biz_id%2522%253A%2522101%2522%252C%2522biz_plugin%2522%253A%2522qiyipay%2522%252C%2522biz_params%2522%253A%257B%2522biz_sub_id%2522%253A%252213%2522%252C%2522biz_params%2522%253A%2522status%253D0%2526token%253D%2526orderNumber%253DB0000000000000000009930302%2522%252C%2522biz_dynamic_params%2522%253A%2522%2522%252C%2522biz_statistics%2522%253A%2522%2522%257D%257D
                     */
                    handlePayUri(extMsg);
                }
            }
            // Reached on every path the router did not restore, after either parser has posted or
            // dropped its broadcast.
            finish();
        }
    }
}
