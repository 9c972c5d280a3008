/*
 * Holds the SDK's fixed values: endpoints, request and pingback parameter keys, result codes,
 * bridge message names, captcha types, display options and intent extra keys. Nested holders group
 * them by use, and @Keep keeps every holder and name intact through code shrinking, so callers can
 * refer to them as they stand. Unlike the rest, the cloud and post endpoints are non-final.
 */
package com.iqiyi.qyverificationcenter.bean;

import android.widget.RelativeLayout;

import androidx.annotation.Keep;

@Keep
public class QYVerifyConstants {
    public final static String VERSION = "1.4.5";
    /**
     * Non-final, so code can reassign it at runtime, unlike the final page URL below.
     */
    public static String cloudUrl = "http://iface2.vendor.example/fusion/3.0/switch/ext?content=m_qiyi_verifycenter&platform_id=10";
    public final static String kUrlVerifyH5 = "https://security.vendor.example/static/v2/verifycenter/page/native-slide.html";
    /**
     * Non-final like cloudUrl, so it can be reassigned at runtime.
     */
    public static String kUrlVerifyPost = "https://qcaptcha.vendor.example/api/outer/verifycenter/initpage";

    /**
     * Fixed values sent in pingbacks; kCaptcha has the same value as CaptchaType.AUTO.
     */
    @Keep
    public static class PingbackValues {
        public final static String kQc5 = "qc005";
        public final static String kCaptcha = "auto";
        public final static String kPlat = "android_native";
    }

    /**
     * The string values are the wire field names, so changing a value changes what the server
     * receives.
     */
    @Keep
    public static class PingbackKeys {
        //Post http的参数值
        public final static String kToken = "token";
        public final static String kDfp = "dfp";
        public final static String kAgentType = "agentType";
        public final static String kCaptchaType = "captchaType"; //验证类型 auto slidecode selectword
        public final static String kRiskData = "riskData";
        public final static String kAppVer = "clientVersion";
        public final static String kPlat = "platform";
        public final static String kIp = "ip";
        public final static String kPtid = "ptid";
        public final static String kTimeStamp = "t";
        public final static String kQc5 = "qc5";
        public final static String kWbVer = "cryptVersion";
        public final static String kWbEncData = "cryptSrcData";
    }

    /**
     * js方法回调的errorcode
     */
    @Keep
    public static class VerifyResponCode {
        /**
         * kSuccess and kCaptcha are compared with the server reply code; kUserCancel, B10005,
         * B10006 and kErrorJSRespense are produced locally for onFail or pingbacks.
         */
        public final static String kSuccess = "A00000";
        public final static String kUserCancel = "B00008";
        public final static String kError10000 = "B10000";
        public final static String kError10001 = "B10001";
        public final static String kError10002 = "B10002";
        public final static String kError10004 = "B10004";
        public final static String kError10005 = "B10005"; // PARSE_DATA_ERROR
        public final static String kError10006 = "B10006"; // JS_LOAD_ERROR
        public final static String kErrorJSRespense = "E400"; // js 回调异常
        public final static String kCaptcha = "B00008";
    }

    /**
     * js 操作类型
     */
    @Keep
    public static class JsBridge {
        /**
         * Message names exchanged with the H5 page; QYVerificationCenter registers handlers for
         * the three VERIFYCENTER names.
         */
        public final static String kSetTitle = "JSBRIDGE_SET_TITLE";
        public final static String kClosePage = "JSBRIDGE_CLOSE_PAGE";
        public static final String kInitPage = "JSBRIDGE_INIT_PAGE";
        public static final String kSyncUserAuth = "JSBRIDGE_SYNC_USER";
        public final static String kVerifyCenterGetBioData = "JSBRIDGE_VERIFYCENTER_BIODATA";
        public final static String kVerifyCenterInitPage = "JSBRIDGE_VERIFYCENTER_INITPAGEDATA";
        public final static String kVerifyCenterStartCollectBioData = "JSBRIDGE_VERIFYCENTER_STARTBIODETECTOR";
    }

    /**
     * 验证方式类型
     */
    @Keep
    public static class CaptchaType {
        /**
         * Any value other than AUTO makes verification open the page without a server call; a
         * captcha reply overwrites the config's type with the server's value.
         */
        public static final String AUTO = "auto";
        public static final String SLIDECODE = "slidecode";
        public static final String SELECTWORD = "selectword";
    }

    /**
     * 回调方式
     */
    @Keep
    public static class VerifyCallType {
        /**
         * Stored in VerifiyConfig; the deprecated entry point always passes NATIVE.
         */
        public static final int H5 = 1;
        public static final int NATIVE = 2;
    }

    /**
     * 验证的展示方式
     */
    @Keep
    public static class VerifyShowType {
        /**
         * Only POPUP is tested, turning into a true show-type extra; FULLSCREEN maps to false.
         */
        public static final int FULLSCREEN = 1;
        public static final int POPUP = 2;
    }

    /**
     * 验证框的垂直对齐方式
     */
    @Keep
    public static class VerifyAlignMode {
        /**
         * Values are RelativeLayout rule verbs, passed through the align extra and applied with
         * addRule, so any replacement must also be a valid verb.
         */
        public static final int TOP = RelativeLayout.ALIGN_PARENT_TOP;
        public static final int BOTTOM = RelativeLayout.ALIGN_PARENT_BOTTOM;
        public static final int CENTER = RelativeLayout.CENTER_IN_PARENT;
    }

    /**
     * intent传值 key
     */
    @Keep
    public static class IntentExtra {
        /**
         * The same keys are used to write extras in startWebViewActivity and to read them in
         * WebViewActivity, so both sides stay in step only through these constants.
         */
        public static final String kUrl = "url";
        public static final String kShowType = "show_type";
        public static final String kDarkMode = "dark_mode";
        public static final String kAlignMode = "align_mode";
    }

}
