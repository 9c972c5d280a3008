/*
 * Builds passport statistics events and sends them through QosContract. Login outcome reports read
 * the accumulated biz, page, phase and result logs from the shared PingbackContext. They send a
 * psdk_begin event and then an outcome event, hand the context to TraceManager, and reset the
 * context so the next attempt starts empty. Verification reports read btype, url and error fields
 * from the VerifyCodeDialog singleton and reset it after a failure or success. startStatistics
 * must run first for a login report to carry a start point, because the start page becomes the
 * btype and an empty btype suppresses the event.
 */
package com.iqiyi.psdk.base.prefs;

import com.iqiyi.passportsdk.utils.AuthChecker;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.trace.TraceManager;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.pingback.contract.QosContract;

import java.util.HashMap;
import java.util.Map;

public class LoginPingback {

    public static void sendInitPingback() {
        Map<String, String> params = new HashMap<>(8);
        params.put("biz", "appfactory");
        params.put("btype", "pinit");
        params.put("app_pkg", AppContext.getAppContext().getPackageName());
        params.put("sdk_v", "12.5.0");
        sendPingback("11", "passinit", params);

    }

    public static void reportPhotLoginFailed(String pageAction) {
        PingbackContext context = PingbackContext.getInstance();
        String preAction = context.getPreviousPage();
        // Reports only when the previous page stored by startStatistics is exactly "photlogin";
        // otherwise nothing is sent and the context keeps its logs.
        if (!"photlogin".equals(preAction)) {
            return;
        }
        reportLoginFailed(pageAction);
    }

    public static void sendFingerPingback(String flfr, String sc) {
        PassportLog.log("PBLoginStatistics--->", "sendFingerPingback");
        Map<String, String> params = new HashMap<>(2);
        params.put("flfr", flfr);
        params.put("sc", sc);
        params.put("p1", "8_84_840");
        sendPingback("11", "flfr", params);
    }

    private static void sendLoginPingback(String rPage, String biz, String btype, String phase, String result, String errorInfo, String url) {
        // An empty btype drops the event silently; login reports pass the previous page here, so
        // once the context is reset (previous page "") their events are not sent.
        if (StringUtils2.isEmpty(btype)) {
            return;
        }
        PassportLog.log("PBLoginStatistics--->", "sendLoginPingback");
        HashMap<String, String> params = new HashMap<>(8);
        params.put("rpage", rPage);
        params.put("biz", biz);
        params.put("btype", btype);
        params.put("bresult", phase);
        params.put("errcode", result);
        params.put("errinfo", errorInfo);
        params.put("purl", url);
        params.put("app_pkg", AppContext.getAppContext().getPackageName());
        params.put("sdk_v", "12.5.0");
        sendPingback("11", "paspserv", params);
    }

    public static void reportPhotLoginSuccess(String biz) {
        PingbackContext context = PingbackContext.getInstance();
        String preAction = context.getPreviousPage();
        if (!"photlogin".equals(preAction)) {
            return;
        }
        reportLoginSuccess(biz);
    }

    public static void startStatistics(String biz, String startSrc) {
        PingbackContext context = PingbackContext.getInstance();
        // startLogin below also clears the context and then sets the current page to "plogin" and
        // the previous page to startSrc; the biz is appended afterwards, so it becomes the first
        // entry of bizLog.
        context.reset();
        context.startLogin(startSrc);
        context.appendBizLog(biz);
        TraceManager.getInstance().startTrace(startSrc);
    }

    public static void reportVerifyFailed(String biz, String errorCode, String errInfo) {
        VerifyCodeDialog verifyCode = VerifyCodeDialog.getInstance();
        // Empty arguments fall back to the code and info stored on the verify dialog; biz is sent
        // as rpage, the dialog's btype and url fill the other fields, and the dialog is reset
        // afterwards.
        errorCode = StringUtils2.isEmpty(errorCode) ? verifyCode.getErrCode() : errorCode;
        errInfo = StringUtils2.isEmpty(errInfo) ? verifyCode.getErrInfo() : errInfo;
        sendLoginPingback(biz, "pverify", verifyCode.getBtype(), "psdk_verify_failed", errorCode, errInfo, verifyCode.getPurl());
        verifyCode.reset();
    }

    public static void reportLoginCancel(String biz) {
        PingbackContext context = PingbackContext.getInstance();
        String pageAction = context.getCurrentPage();
        // A cancel during verification or one started from the "photlogin" entry sends nothing and
        // leaves the context untouched.
        if ("pverify".equals(pageAction)) {
            PassportLog.log("PBLoginStatistics--->", "biz is not match");
            return;
        }
        String startPoint = context.getPreviousPage();
        if ("photlogin".equals(startPoint)) {
            PassportLog.log("PBLoginStatistics--->", "bType is not match");
            return;
        }
        context.appendBizLog(biz);
        String pageLog = context.getPageLog();
        String rPage = context.getBizLog();
        // Unlike the failure and success reports, the outcome event sends the current page as biz,
        // and the trace is ended with finishTrace.
        sendLoginPingback(rPage, "plogin", startPoint, "psdk_begin", "", "", "");
        sendLoginPingback(rPage, pageAction, startPoint, "psdk_cancel", context.getPhaseLog(), context.getResultLog(), pageLog);
        TraceManager.getInstance().finishTrace(context);
        context.reset();
    }

    public static void reportProviderVerifyFailed(String phase, String result) {
        VerifyCodeDialog verifyCode = VerifyCodeDialog.getInstance();
        sendLoginPingback("", "pverify", "psdk_provider", "psdk_verify_failed", phase, result, "");
        verifyCode.reset();
    }

    public static void reportLoginFailed(String biz) {
        PingbackContext context = PingbackContext.getInstance();
        // Example: after startStatistics("a", "src") and then reportLoginFailed("b"), rpage is
        // "a_b_" and both events carry btype "src".
        context.appendBizLog(biz);
        String previousPage = context.getPreviousPage();
        String pageLog = context.getPageLog();
        String phaseLog = context.getPhaseLog();
        String resultLog = context.getResultLog();
        String rPage = context.getBizLog();
        sendLoginPingback(rPage, "plogin", previousPage, "psdk_begin", "", "", "");
        sendLoginPingback(rPage, "plogin", previousPage, "psdk_failed", phaseLog, resultLog, pageLog);
        // The trace records error info even when an empty previous page has suppressed both
        // events; the context is cleared after that.
        TraceManager.getInstance().recordErrorInfo(context);
        context.reset();
    }

    public static void reportLoginSuccess(String biz) {
        PingbackContext context = PingbackContext.getInstance();
        context.appendBizLog(biz);
        String startPoint = context.getPreviousPage();
        // With no start point the method returns before sending or resetting, so the biz appended
        // above stays in bizLog until the next reset.
        if (StringUtils2.isEmpty(startPoint)) {
            return;
        }
        String rPage = context.getBizLog();
        sendLoginPingback(rPage, "plogin", startPoint, "psdk_begin", "", "", "");
        sendLoginPingback(rPage, "plogin", startPoint, "psdk_success", context.getPhaseLog(),
                context.getResultLog(), context.getPageLog());
        TraceManager.getInstance().markErrorStatus(context);
        context.reset();
    }

    public static void reportVerifyBegin(String biz) {
        VerifyCodeDialog verifyCode = VerifyCodeDialog.getInstance();
        // The dialog is not reset here, so later verify reports still read the same btype and url.
        sendLoginPingback(biz, "pverify", verifyCode.getBtype(), "psdk_verify_begin", "", "", verifyCode.getPurl());
    }

    public static void reportVerifySuccess(String biz) {
        VerifyCodeDialog verifyCode = VerifyCodeDialog.getInstance();
        String btype = verifyCode.getBtype();
        String url = verifyCode.getPurl();
        sendLoginPingback(biz, "pverify", btype, "psdk_verify_success", verifyCode.getErrCode(), verifyCode.getErrInfo(), url);
        verifyCode.reset();
    }

    public static void reportHotLogin(String errorCode, String errorInfo, String result) {
        PingbackContext context = PingbackContext.getInstance();
        // The code is recorded in the context in every case. "A00000" leads to a success report
        // with biz "HotLoginA00000", and an auth error per AuthChecker leads to a failure report.
        // Any other code stays only in the context. Both reports also need the previous page to be
        // "photlogin".
        context.setPageInfo(errorCode, errorInfo, result);
        if ("A00000".equals(errorCode)) {
            LoginPingback.reportPhotLoginSuccess("HotLogin" + errorCode);
        } else if (AuthChecker.isAuthError(errorCode)) {
            LoginPingback.reportPhotLoginFailed("HotLogin");
        }
    }

    private static void sendPingback(String type, String eventType, Map<String, String> params) {
        QosContract contract = QosContract.obtain();
        contract.setType(type);
        contract.setContentType(eventType);
        contract.putParams(params);
        contract.setGuaranteed(true);
        contract.dispatch();
        DebugLog.print("deliveToQos", "pingback send");
    }

    /** Click on the "log in by SMS" choice of the page tagged rpage. */
    public static void clickSmsLogin(String rpage) {
        PingbackSender.sendClick("psprt_go2sl", rpage);
    }
}
