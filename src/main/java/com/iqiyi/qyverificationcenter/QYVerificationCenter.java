/*
 * Static entry point of a verification SDK. init and initData set up a shared bio-detection cache,
 * register JavaScript bridge handlers once, and start background behavior collection when the
 * cloud switch allows it. verification reads the collected bio data and stops collection. Then, on
 * a worker thread, it either opens the H5 captcha page directly or posts the data to the server
 * and opens the page only when the reply asks for a captcha. Results reach the caller through one
 * VerifyCallBack kept in a static field, which the worker thread, the JS response callback and
 * userCancel all read, so a newer verification call replaces the callback of an earlier one.
 */
package com.iqiyi.qyverificationcenter;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Keep;

import com.iqiyi.biologicalprobe.LogMgr;
import com.iqiyi.biologicalprobe.QYBioDetector;
import com.iqiyi.biologicalprobe.bean.BioCacheManager;
import com.iqiyi.biologicalprobe.utils.Utils;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.CaptchaType;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.IntentExtra;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.JsBridge;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.VerifyCallType;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.VerifyResponCode;
import com.iqiyi.qyverificationcenter.bean.QYVerifyConstants.VerifyShowType;
import com.iqiyi.qyverificationcenter.bean.http.ResponseBean;
import com.iqiyi.qyverificationcenter.bean.http.VerifiyConfig;
import com.iqiyi.qyverificationcenter.clound.ActiveCollectCallback;
import com.iqiyi.qyverificationcenter.clound.CloudConfigManager;
import com.iqiyi.qyverificationcenter.interfaces.JsActionHandler;
import com.iqiyi.qyverificationcenter.interfaces.JsResponseCallback;
import com.iqiyi.qyverificationcenter.interfaces.VerifyCallBack;
import com.iqiyi.qyverificationcenter.util.VerifyPingBackManager;
import com.iqiyi.qyverificationcenter.util.VerifyRequest;
import com.iqiyi.qyverificationcenter.webview.JSWebView;
import com.iqiyi.qyverificationcenter.webview.JsHandlerRegistry;

import org.json.JSONException;
import org.json.JSONObject;

@Keep
public class QYVerificationCenter {

    /**
     * Guards initVerify so cloud refresh, pingback setup and bridge handler registration run once;
     * it is never reset here, so later init or initData calls skip all of that setup.
     */
    private static boolean alreadyInit = false;
    /**
     * Callback of the most recent verification call, overwritten by each new call and read from
     * the worker thread, the JS response callback and userCancel.
     */
    private static VerifyCallBack mVerifyCallBackCurr;
    /**
     * Raw desc of a captcha reply, handed to the H5 page when it sends the init-page bridge
     * message.
     */
    private static String mDataCaptcha;

    public static void init(Application app, String appId, String appKey, String ptid){
        // The detector and ptid are set before initVerify runs its one-time setup.
        QYBioDetector.init(app, appId, appKey);
        BioCacheManager.getInstance().setPtid(ptid);
        initVerify();
    }

    public static void initData(final Activity activity, String uid, String dfp) {
        // A null activity returns at once, so neither verify setup nor collection happens.
        if (activity == null) {
            return;
        }

        BioCacheManager bioCacheManager = BioCacheManager.getInstance();
        // The activity is stored as the cached application only when none is set yet, so
        // initVerify can reach an application context.
        if (bioCacheManager.getApplication() == null) {
            bioCacheManager.setApplication(activity);
        }
        initVerify();
        QYBioDetector.initUidAndDfp(uid, dfp);

        //启动采集
        CloudConfigManager.getInstance().loadOrFetch(new ActiveCollectCallback() {
            @Override
            public void onSuccess() {
                // Collection starts only when the loaded or fetched cloud config reports enabled;
                // onFailure leaves collection off.
                if(CloudConfigManager.getInstance().isEnabled()){
                    // on the activity's thread: a fetch answers on its own thread, and hooking the window there raced
                    // the activity's setContentView (its views not found)
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            QYBioDetector.startActiveCollect(activity, "720");
                        }
                    });
                }
            }

            @Override
            public void onFailure() {

            }
        });

    }

    private static void initVerify() {
        if(alreadyInit){
            return;
        }
        alreadyInit = true;

        //拉取云端配置
        CloudConfigManager.getInstance().refresh();

        //初始化date pingback
        VerifyPingBackManager.initPingBack(BioCacheManager.getInstance().getApplication().getApplicationContext());

        // Replies to the page only with a non-empty payload read while cloud config is enabled;
        // otherwise the page gets no reply at all.
        JsHandlerRegistry.getInstance().register(JsBridge.kVerifyCenterGetBioData, new JsActionHandler() {
            @Override
            public void handle(JSONObject json, JSWebView jsWebView) {
                LogMgr.i("======js callback kVerifyCenterGetBioData====");
                String bioData = null;
                if(CloudConfigManager.getInstance().isEnabled()){
                    bioData = QYBioDetector.getBioData("720");
                }
                if(bioData != null && !bioData.isEmpty()){
                    jsWebView.callJSMethod(JsBridge.kVerifyCenterGetBioData, 1, null, bioData);
                }
            }
        });

        // Only logs; collection itself is started natively from initData.
        JsHandlerRegistry.getInstance().register(JsBridge.kVerifyCenterStartCollectBioData, new JsActionHandler() {
            @Override
            public void handle(JSONObject json, JSWebView jsWebView) {
                LogMgr.i("======js callback kVerifyCenterStartCollectBioData====");
            }
        });

        JsHandlerRegistry.getInstance().register(JsBridge.kVerifyCenterInitPage, new JsActionHandler() {
            @Override
            public void handle(JSONObject json, JSWebView jsWebView) {
                LogMgr.i("======js callback kVerifyCenterInitPage====");
                // mDataCaptcha is null until a server reply asks for a captcha, and a direct
                // non-auto launch never sets it, so the page may receive an earlier payload.
                jsWebView.callJSMethod(JsBridge.kVerifyCenterInitPage, 1, null, mDataCaptcha);
            }
        });

        //JS回调结果
        JSWebView.setJSResponseCallback(new JsResponseCallback() {
            @Override
            public void onError(String s) {
                // Page errors are reported as a JS load error, then the caller gets
                // kErrorJSRespense.
                VerifyPingBackManager.verifyError(VerifyResponCode.kError10006, "JS_LOAD_ERROR", s);
                if(mVerifyCallBackCurr != null)
                    mVerifyCallBackCurr.onFail(VerifyResponCode.kErrorJSRespense, "js response err");
            }

            @Override
            public void onSuccess(String s) {
                // A reply without a parsable token still reaches onSuccess after the parse error
                // is reported; for example, a reply with no token field gives onSuccess with an
                // empty string.
                String token = "";
                try {
                    JSONObject json = new JSONObject(s);
                    token = json.getString("token");
                } catch (JSONException e) {
                    VerifyPingBackManager.verifyError(VerifyResponCode.kError10005, "PARSE_DATA_ERROR", e.getMessage());
                }

                if(mVerifyCallBackCurr != null)
                    mVerifyCallBackCurr.onSuccess(token);
            }
        });
    }

    /**
     * 设置 BuildConfig.DEBUG，方便SDK打印log
     */
    public static void setIsDebug(boolean isDebug){
        LogMgr.setIsDebug(isDebug);
    }

    private static void startWebViewActivity(VerifiyConfig config){
        Context appCtx = BioCacheManager.getInstance().getApplication().getApplicationContext();
        if(appCtx == null)
            return;

        Intent intent = new Intent(appCtx, WebViewActivity.class);
        // Token, dfp and captcha type are appended as they are; for example, token abc, dfp d1,
        // slidecode and dark mode give
        // ?token=abc&dfp=d1&hasWrapper=true&captchaType=slidecode&mode=dark.
        String url = QYVerifyConstants.kUrlVerifyH5 + "?token=" + config.getToken() +
                "&dfp=" + config.getDfp() + "&hasWrapper=true&captchaType=" + config.getCaptchaType() + (config.isDarkMode() ? "&mode=dark": "");

        intent.putExtra(IntentExtra.kUrl, url);
        // Show type travels as a boolean: true only for POPUP, so FULLSCREEN and any other value
        // become false.
        intent.putExtra(IntentExtra.kShowType, config.getShowType() == VerifyShowType.POPUP);
        intent.putExtra(IntentExtra.kDarkMode, config.isDarkMode());
        intent.putExtra(IntentExtra.kAlignMode, config.getAlignMode());
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        // NEW_TASK is required because the activity is started from an application context rather
        // than from an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        appCtx.startActivity(intent);
    }

    public static void userCancel(){
        // With no stored callback, cancellation is dropped silently.
        if(mVerifyCallBackCurr != null)
            mVerifyCallBackCurr.onFail(VerifyResponCode.kUserCancel, "user cancel");
    }

    /**
     * 验证
     */
    public static void verification(final VerifiyConfig config, final VerifyCallBack callBack){
        // The config goes to pingbacks before anything else in this flow reports to them.
        VerifyPingBackManager.setConfig(config);

        String bioData = "";
        // Bio data is read before collection stops, both gated per scene by the cloud version
        // switch; when disabled, the post carries an empty string.
        if(CloudConfigManager.getInstance().isVersionEnabled(config.getScene())){
            bioData = QYBioDetector.getBioData("720");
        }
        LogMgr.i("verify bioData: " +bioData);

        //停止采集
        if(CloudConfigManager.getInstance().isVersionEnabled(config.getScene())){
            QYBioDetector.stopActiveCollect("720");
        }
        // Stored before the worker starts, so both the thread and later JS callbacks report to
        // this caller.
        mVerifyCallBackCurr = callBack;

        final String data = bioData;
        // The network request runs off the calling thread, so every callback below arrives on the
        // worker thread.
        Utils.startThread(new Runnable() {
            @Override
            public void run() {
		// Any captcha type other than auto skips the server, opens the page at once and reports
		// onCaptcha with an empty payload.
		if (!config.getCaptchaType().equals(CaptchaType.AUTO)) {
                    startWebViewActivity(config);
                    if(mVerifyCallBackCurr != null)
                        mVerifyCallBackCurr.onCaptcha("");
                    return;
                }

                //执行post请求
                ResponseBean bean = VerifyRequest.postVerify(data, config);
                String code = bean.code;
                // On kSuccess, desc carries the token; on kCaptcha, desc is a JSON payload; any
                // other code goes to onFail with desc as the message.
                if(code.equals(VerifyResponCode.kSuccess)) {
                    //post请求返回 token 成功
                    if (mVerifyCallBackCurr != null) {
                        mVerifyCallBackCurr.onSuccess(bean.desc);
                    }
                } else if(code.equals(VerifyResponCode.kCaptcha)) {
                    //需要人机校验，打开h5页
                    try {
                        // Saved before parsing, so the init-page handler can give the page the raw
                        // payload even if launching fails later.
                        mDataCaptcha = bean.desc;
                        JSONObject jo = new JSONObject(mDataCaptcha);
                        String captchaType = jo.optString("captchaType");
                        // optString yields an empty string when the payload lacks captchaType, and
                        // that empty value then goes into the page URL.
                        config.setCaptchaType(captchaType);

                        startWebViewActivity(config);
                    } catch (Exception e) {
                        // A parse failure ends the flow with onFail only when a callback is set;
                        // without one, the code falls through to the onCaptcha check, which also
                        // finds none.
                        if (mVerifyCallBackCurr != null) {
                            VerifyPingBackManager.initPageError(VerifyResponCode.kError10005, "PARSE_DATA_ERROR", e.getMessage());
                            mVerifyCallBackCurr.onFail(VerifyResponCode.kError10005, e.getMessage());
                            return;
                        }
                    }

                    if(mVerifyCallBackCurr != null){
                        // Sent after the page launch, with the same raw payload the page receives
                        // through the init-page bridge.
                        mVerifyCallBackCurr.onCaptcha(bean.desc);
                    }
                } else {
                    //其他错误
                    if(mVerifyCallBackCurr != null){
                        mVerifyCallBackCurr.onFail(bean.code, bean.desc);
                    }
                }
            }
        });
    }

    @Deprecated
    private static void verification(String scene, String captchaType, String dfp, String token, boolean darkMode, VerifyCallBack back){
        // Wraps the positional arguments into a config with the native call type and popup
        // display.
        verification(new VerifiyConfig.Bulider().setDfp(dfp).setToken(token)
                .setScene(scene).setCallType(VerifyCallType.NATIVE)
                .setShowType(VerifyShowType.POPUP).setCaptchaType(captchaType)
                .setDarkMode(darkMode)
                .createVerifiyConfig(), back);
    }
}
