/*
 * Decides which login entry to offer the user, and whether a guide should open a mobile-login
 * page. The public async methods hand work to JobUtils. startAutoLogin and tryQuickLogin then
 * choose among finger login, login with a prefetched phone, or the last-used login type. Every
 * branch ends in sendLoginAction, which packs a JSONObject and posts it to the callback through
 * StringUtils2.handler. The guide logic reads and rewrites show counts and timestamps in
 * PassportPrefs, resetting them when the app update time changes, then calls showDialogIfDue.
 * fetchLoginToken is a separate path that yields a JSON string, or "" on every failure.
 */
package com.iqiyi.pui.login.helper;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.passportsdk.config.ApiKeys;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.bridge.PassportApi;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.passportsdk.utils.PasswordVisibilityPrefs;
import com.iqiyi.passportsdk.utils.PsdkNetUtils;
import com.iqiyi.psdk.base.ApiKeyProvider;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.PingbackSender;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.base.job.JobUtils;
import com.iqiyi.pui.login.finger.FingerLoginHelper;
import com.iqiyi.pui.login.mobile.LoginPingbackUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.R;
import org.velreren.video.module.icommunication.Callback;

import passport.ui.common.util.DialogUtils;

/**
 * Stateless singleton: the only fields are static, and all persisted guide state lives in
 * PassportPrefs.
 */
public class LoginTypeOuterHelper {
    final static String TAG = "PassportLoginTypeOuterHelper:";
    /**
     * Eagerly created, so getInstance never returns null and needs no locking.
     */
    private static final LoginTypeOuterHelper INSTANCE = new LoginTypeOuterHelper();

    private LoginTypeOuterHelper() {
    }

    /**
     * Runs on a JobUtils worker from checkGuideDialogAsync and ends, at most, in an async
     * auto-login check that may open the mobile-login page.
     */
    private void showGuideDialogIfNeeded(final Context context) {
        // Later branches cast context to Activity, so a plain application context stops here.
        if (!(context instanceof Activity)) {
            LogBuffer.log(TAG, "context not a activity so return");
            return;
        }
        if (!PassportPrefs.getGuideMobileLogin()) {
            LogBuffer.log(TAG, "guide switch 1 is off, so return");
            return;
        }
        // The app update time is compared with the value saved at the last check, to detect a new
        // install or update.
        long previousVersion = PsdkNetUtils.getAppUpdateTime(context);
        long lastVersion = PassportPrefs.getLastUpdateTime();
        int guideNum = PassportPrefs.getGuideMobileLoginShowNum();
        long guideTime = PassportPrefs.getGuideMobileLoginShowTime();
        // After an update, the count is clamped to at most 1 and the time to at most a week ago,
        // so the guide becomes due again. Example: guideNum 3 and guideTime yesterday become 1 and
        // weekAgo; the check below then sees at least 7 days and a count under 3, so the dialog
        // path runs.
        if ((previousVersion != 0) && (previousVersion != lastVersion)) {
            if (guideNum > 1) {
                PassportPrefs.setGuideMobileLoginShowNum(1);
                guideNum = 1;
            }
            // 7 days is 604,800,000 ms, which still fits in an int, so the product does not
            // overflow.
            long weekAgo = System.currentTimeMillis() - (1000 * 60 * 60 * 24 * 7);//七天前的时间戳
            if (guideTime > weekAgo) {
                PassportPrefs.setGuideMobileLoginShowTime(weekAgo);
                guideTime = weekAgo;
            }
            // Saving the new update time makes this reset happen once per update, not on every
            // call.
            PassportPrefs.setLastUpdateTime(previousVersion);
        }

        // A stored time of 0 means the guide time was never set, or was cleared by
        // checkExitAndShowDialog, so the dialog path runs at once.
        if (guideTime == 0) {
            showDialogIfDue((Activity) context);
            LogBuffer.log(TAG, "first enter，so showDialog");
        } else if (System.currentTimeMillis() - guideTime >= 1000 * 60 * 60 * 24 * 7) {
            if (guideNum < 3) {
                showDialogIfDue((Activity) context);
                LogBuffer.log(TAG, "first enter or now - lastshowTime " +
                        " duration >= 7天 & show num < 3次，so showDialog");
            } else {
                // Once the count reaches 3, the decision moves to the exit-flag and close-count
                // rules.
                checkExitAndShowDialog(context);
            }
        }
    }

    /**
     * Mirrors startAutoLogin without the finger check. Every fallback reports loginAction -1 with
     * an empty user name.
     */
    private void tryQuickLogin(final Context context, final Callback callback) {
        final Context ctx = context == null ? AppContext.getContext() : context;
        // tryMobileLogin runs only when a phone was already prefetched; if it returns false, the
        // code falls through to prefetch or fallback.
        if (LoginPingbackUtils.isPhonePrefetched() && tryMobileLogin(ctx, callback)) {
            return;
        }
        // A prefetch is attempted only when mobile login is enabled; otherwise the fallback is
        // sent at once.
        if (LoginPingbackUtils.isMobileLoginEnable(ctx)) {
            preFetchMobilePhone(ctx, new Callback() {
                @Override
                public void onFail(Object data) {
                    sendLoginAction(ctx, "", -1, "", callback);
                }

                @Override
                public void onSuccess(Object data) {
                    if (!tryMobileLogin(ctx, callback)) {
                        sendLoginAction(ctx, "", -1, "", callback);
                    }
                }
            });
        } else {
            sendLoginAction(ctx, "", -1, "", callback);
        }
    }

    /**
     * Success passes the token on to fetchAccessTokenLogin. Failure delivers "" through onSuccess,
     * so callers must treat an empty string as failure.
     */
    private void fetchMobileToken(final Context context, final Callback<String> callback) {
        LoginPingbackUtils.obtainAccessToken(context, new Callback<String>() {
            @Override
            public void onSuccess(String token) {
                LogBuffer.log(TAG, "mobile token received");
                fetchAccessTokenLogin(token, callback);
            }

            @Override
            public void onFail(Object data) {
                deliverResult(callback, "");
            }
        });
    }

    /**
     * Forwards the prefetch outcome, replacing the failure data with null. With a null callback
     * the outcome is dropped and nothing is logged.
     */
    private void preFetchMobilePhone(final Context context, final Callback<String> callback) {
        LoginPingbackUtils.prefetchPhone(context, new Callback<String>() {
            @Override
            public void onSuccess(String handledPhoneNum) {
                if (callback != null) {
                    callback.onSuccess(handledPhoneNum);
                    LogBuffer.log(TAG, "preMobilePhoneNum success");
                }
            }

            @Override
            public void onFail(Object data) {
                if (callback != null) {
                    callback.onFail(null);
                    LogBuffer.log(TAG, "preMobilePhoneNum failed");
                }
            }
        });
    }

    /**
     * Reached only after three shows. If the exit flag is unset, it sets the exit sign and shows.
     * If both flags are set, it clears the sign, zeroes the time and count (restarting the cycle
     * in showGuideDialogIfNeeded), and shows. Otherwise it shows only while the close count is
     * below 3.
     */
    private void checkExitAndShowDialog(final Context context) {
        boolean isShowTwoTimes = PassportPrefs.getGuideMobileLoginExit();
        boolean isExitTwoTimes = PassportPrefs.getGuideMobileLoginExitSign();
        if (isShowTwoTimes) {
            if (isExitTwoTimes) {
                PassportPrefs.setGuideMobileLoginExitSign(false);
                PassportPrefs.setGuideMobileLoginShowTime(0);
                PassportPrefs.setGuideMobileLoginShowNum(0);
                showDialogIfDue((Activity) context);
            } else {
                //判断点击取消次数
                int cancelTime = PassportPrefs.getGuideMobileLoginCloseNum();
                if (cancelTime < 3) {
                    LogBuffer.log(TAG, "close time < 3, show dialog");
                    showDialogIfDue((Activity) context);
                }
            }
        } else {
            PassportPrefs.setGuideMobileLoginExitSign(true);
            showDialogIfDue((Activity) context);
        }
    }

    /**
     * The cast requires an Activity context; the page opens with empty data and code 20001.
     */
    public void startLoginPage(final Context context) {
        AppContext.getClient().startPage((Activity) context, "", 20001);
    }

    /**
     * Each async entry point only posts its private counterpart to JobUtils; results still arrive
     * through the callbacks.
     */
    public void checkGuideDialogAsync(final Context context) {
        JobUtils.execute(new Runnable() {
            @Override
            public void run() {
                showGuideDialogIfNeeded(context);
            }
        });
    }

    public void checkMobileLoginAsync(final Context context, final Callback callback) {
        JobUtils.execute(new Runnable() {
            @Override
            public void run() {
                startAutoLogin(context, callback);
            }
        });
    }

    public void tryQuickLoginAsync(final Context context, final Callback callback) {
        JobUtils.execute(new Runnable() {
            @Override
            public void run() {
                tryQuickLogin(context, callback);
            }
        });
    }

    public static LoginTypeOuterHelper getInstance() {
        return INSTANCE;
    }

    /**
     * Runs the auto-login decision off the calling thread. Only onSuccess is overridden, which is
     * enough because sendLoginAction reports every result through onSuccess.
     */
    private void showDialogIfDue(final Activity activity) {
        checkMobileLoginAsync(activity, new Callback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject data) {
                handleLoginActionResponse(activity, data);
            }
        });
    }

    private void handleLoginActionResponse(Activity activity, JSONObject data) {
        int loginAction = JsonUtils.readInt(data, "loginAction");
        LogBuffer.log(TAG, "checkCanShowDialog is : " + loginAction);
        // Only these five actions open the page. From startAutoLogin, 35 comes from finger login,
        // 40 from mobile login, and 27 or 28 from getLastLoginAction; the default 10 never opens
        // it.
        boolean canShowDialog = loginAction == 27
                || loginAction == 28
                || loginAction == 33
                || loginAction == 35
                || loginAction == 40;
        if (canShowDialog) {
            // The whole result object, turned into a string, is passed as page data.
            showMobileLoginDialog(activity, String.valueOf(data), loginAction);
        }
    }

    private void showMobileLoginDialog(final Activity activity, final String data, int loginAction) {
        // A finishing activity is skipped. runOnUiThread starts the page on the UI thread
        // whichever thread delivered the result.
        if (activity != null && !activity.isFinishing()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppContext.getClient().startPage(activity, data, 2);
                }
            });
        } else {
            LogBuffer.log(TAG, "showMobileLoginDialog finish as activity is not available");
        }
    }

    /**
     * Returns true when the mobile protocol result was sent: the stored phone is empty, its
     * formatted form equals the prefetched phone, or it contains "@". Otherwise it sends a
     * pingback and returns false so the caller can fall back.
     */
    private boolean tryMobileLogin(final Context context, final Callback callback) {
        UserInfo userInfo = AppContext.getUserInfo();
        String userPhoneNum = userInfo.getUserPhoneNum();
        String preMobileCache = LoginManager.getInstance().getPrefetchPhone();
        if (PsdkNetUtils.isEmpty(userPhoneNum)) {
            showMobileProtocolLogin(context, preMobileCache, callback);
        } else if (DialogUtils.formatPhone(userInfo.getAreaCode(), userPhoneNum).equals(preMobileCache)
                || (!TextUtils.isEmpty(userPhoneNum) && userPhoneNum.contains("@"))) {
            showMobileProtocolLogin(context, preMobileCache, callback);
        } else {
            PingbackSender.sendMobileLoginPingback(LoginManager.getInstance().getOperatorType(), 2, 7, "");
            return false;
        }
        return true;
    }

    //获取上次登录对应的登录方式
    public int getLastLoginAction(Context context) {
        LogBuffer.log(TAG, "getLastLoginAction");
        PassportApi.PassportFunctions params = AppContext.getClient().getFunctions();
        int loginType = PasswordVisibilityPrefs.getLastLoginType();
        int loginAction = 10;
        switch (loginType) {
            case 29: // 微信
                if (PsdkNetUtils.isAppInstalled(context, "com.tencent.mm") && params.isWechatLoginEnable()) {
                    loginAction = 27;
                    LogBuffer.log(TAG, "checkOtherLoginWay, return wechat");
                }
                break;
            case 4: // QQ
                if (params.isQQLoginEnable() && params.isQQInstalled(context)) {
                    loginAction = 28;
                    LogBuffer.log(TAG, "checkOtherLoginWay, return QQ");
                }
                break;
            default:
                break;
        }
        // This logs the stored type, not the returned action.
        LogBuffer.log(TAG, "getLastLoginAction is : " + loginType);
        return loginAction;
    }

    /**
     * Priority order: finger login, then a phone already prefetched, then a fresh prefetch, then
     * checkOtherLoginWay. Exactly one result is posted per call.
     */
    private void startAutoLogin(Context context, final Callback<JSONObject> callback) {
        final Context ctx = context == null ? AppContext.getContext() : context;

        UserInfo userInfo = AppContext.getUserInfo();
        String phone = userInfo.getUserPhoneNum();
        String areaCode = userInfo.getAreaCode();

        if (FingerLoginHelper.shouldShowFingerLogin(ctx)) {
            // The phone is formatted with the area code only when both are non-empty; otherwise it
            // is sent as stored.
            phone = TextUtils.isEmpty(areaCode) ? phone : (PsdkNetUtils.isEmpty(phone) ? phone : DialogUtils.formatPhone(areaCode, phone));
            sendLoginAction(ctx, phone, 35, null, callback);
            LogBuffer.log(TAG, "return finger login");
        } else if (LoginPingbackUtils.isPhonePrefetched() && tryMobileLogin(ctx, callback)) {
            LogBuffer.log(TAG, "return mobile login");
        } else {
            if (LoginPingbackUtils.isMobileLoginEnable(ctx)) {
                preFetchMobilePhone(ctx, new Callback() {
                    @Override
                    public void onFail(Object data) {
                        checkOtherLoginWay(ctx, callback);
                    }

                    @Override
                    public void onSuccess(Object data) {
                        if (tryMobileLogin(ctx, callback)) {
                            LogBuffer.log(TAG, "pre phoneNum success, return mobile login");
                        } else {
                            checkOtherLoginWay(ctx, callback);
                        }
                    }
                });
            } else {
                checkOtherLoginWay(ctx, callback);
            }
        }
    }

    /**
     * Public fallback that reports the stored account name with the action from
     * getLastLoginAction.
     */
    public void checkOtherLoginWay(Context context, final Callback callback) {
        LogBuffer.log(TAG, "checkOtherLoginWay");
        String userName = AppContext.getUserInfo().getUserAccount();
        sendLoginAction(context, userName, getLastLoginAction(context), null, callback);
    }

    /**
     * Operator types 1 to 3 each pick a protocol string and record a mobile-login show. Any other
     * type leaves the protocol empty, so sendLoginAction swaps in the default, and the operator is
     * still sent as the type in text, for example "0".
     */
    private void showMobileProtocolLogin(final Context context, String phone, final Callback callback) {
        boolean liveOperator = true;
        String others = "";
        int localType = LoginManager.getInstance().getOperatorType();
        switch (localType) {
            case 1:
                others = AppContext.getContext().getString(R.string.psdk_default_protocol_witi_cmcc_single);
                LogBuffer.log(TAG, "mobile callback return 中国移动");
                break;
            case 2:
                others = AppContext.getContext().getString(R.string.psdk_default_protocol_witi_cucc_single);
                LogBuffer.log(TAG, "mobile callback return 中国联通");
                break;
            case 3:
                others = AppContext.getContext().getString(R.string.psdk_default_protocol_witi_ctcc_single);
                LogBuffer.log(TAG, "mobile callback return 中国电信");
                break;
            default:
                liveOperator = false;
                LogBuffer.log(TAG, "mobile callback return nono");
                break;
        }
        if (liveOperator) {
            LoginPingbackUtils.recordMobileLoginShow();
        }
        sendLoginAction(context, phone, 40,
                others, String.valueOf(localType), callback);
        LogBuffer.log(TAG, "mobile login type : " + localType);
    }

    /**
     * Convenience overload that sends an empty operator.
     */
    private void sendLoginAction(final Context context, final String userName,
                                 final int loginAction, String protocol, final Callback callback) {
        sendLoginAction(context, userName, loginAction, protocol, "", callback);
    }

    private void sendLoginAction(final Context context, final String userName,
                                 final int loginAction, String protocol,
                                 final String operator, final Callback callback) {
        // A null or empty protocol is replaced by the default protocol string, so the field is
        // always filled.
        if (TextUtils.isEmpty(protocol)) {
            protocol = AppContext.getContext().getString(R.string.psdk_default_protocol);
        }
        LogBuffer.log(TAG, "return loginaction is " + loginAction);
        // otherLoginAction is always 10, whatever the chosen action.
        final JSONObject result = new JSONObject();
        try {
            result.put("userName", userName);
            result.put("loginAction", loginAction);
            result.put("operator", operator);
            result.put("protocol", protocol);
            result.put("otherLoginAction", 10);
        } catch (JSONException e) {
            LogBuffer.log(TAG, e.getMessage());
        }
        if (callback != null) {
            // Posting means onSuccess runs later on the handler's thread, never inside this call.
            // A null callback makes the whole call only a log.
            StringUtils2.handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onSuccess(result);
                }
            });
        }
    }

    /**
     * Every failure (mobile login disabled, prefetch failure, token failure, empty token) delivers
     * "" through onSuccess rather than onFail.
     */
    public void fetchLoginToken(final Callback<String> callback) {
        final Context context = AppContext.getContext();
        if (!LoginPingbackUtils.isMobileLoginEnable(context)) {
            deliverResult(callback, "");
            return;
        }

        // A phone is prefetched first when none is cached, because the token request follows a
        // prefetched phone.
        if (LoginPingbackUtils.isPhonePrefetched()) {
            fetchMobileToken(context, callback);
        } else {
            LoginPingbackUtils.prefetchPhone(context, new Callback<String>() {
                @Override
                public void onSuccess(String handledPhoneNum) {
                    fetchMobileToken(context, callback);
                }

                @Override
                public void onFail(Object data) {
                    deliverResult(callback, "");
                }
            });
        }
    }

    /**
     * Packs the token with the agent type, the operator type, its matching app id and the hidden
     * phone into a JSON string.
     */
    private void fetchAccessTokenLogin(String accessToken, Callback<String> callback) {
        if (StringUtils2.isEmpty(accessToken)) {
            deliverResult(callback, "");
            return;
        }
        int operatorType = LoginManager.getInstance().getOperatorType();
        String hiddenPhone = LoginManager.getInstance().getHiddenPhone();
        String agentType = AppContext.getDeviceInfo().getAgentType();
        JSONObject obj = new JSONObject();
        try {
            obj.put("agenttype", agentType);
            obj.put("appId", getAppId(operatorType));
            obj.put("accessToken", accessToken);
            obj.put("operator", operatorType);
            obj.put("hiddenPhone", hiddenPhone);
            deliverResult(callback, String.valueOf(obj));
        } catch (JSONException e) {
            ErrorReporter.report(e);
            deliverResult(callback, "");
        }
    }


    /**
     * Picks a different ApiKeys field for operator types 1, 2 and 3; any other type yields "".
     */
    private String getAppId(int operatorType) {
        ApiKeys apiKeys = ApiKeyProvider.getInstance().getApiKeys();
        switch (operatorType) {
            case 1:
                return apiKeys.partnerId; //cmcc
            case 2:
                return apiKeys.clientId; //cucc
            case 3:
                return apiKeys.appId;     //ctcc
            default:
                return "";
        }
    }

    /**
     * The shared null-safe delivery that every fetchLoginToken path ends in.
     */
    private void deliverResult(Callback<String> callback, String result) {
        if (callback != null) {
            callback.onSuccess(result);
        }
    }
}
