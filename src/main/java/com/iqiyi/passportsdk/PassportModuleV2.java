/*
 * Serves the "passport" module as a single lazily created instance that answers PassportExBean
 * requests by an integer action code and hands every other bean to the PassportModuleV22
 * superclass. Synchronous reads go through getDataFromModule, getData and dispatchGet, which
 * return a value; requests with a callback go through sendDataToModule, sendData and dispatchCall.
 * Both paths require the bean's flags to equal one exact value and recycle the bean in a finally
 * block once dispatch returns. Actions 218, 2180 and 313 are handed to the "passport_extra" module
 * before that check, and for them the bean is not recycled here.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iqiyi.passportsdk.callback.AccountCallback;
import com.iqiyi.passportsdk.http.ListenerHolder;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.login.LoginCallbackAdapter;
import com.iqiyi.passportsdk.login.LoginManager;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.request.CommonParams;
import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;
import com.iqiyi.psdk.base.context.ContextHolder;
import com.iqiyi.psdk.base.login.PassportLoginManager;
import com.iqiyi.psdk.base.prefs.PassportLog;

import java.util.TreeMap;

import org.velreren.android.video.ui.account.dialog.GuideReLoginActivity;
import org.velreren.android.video.ui.account.helper.PassportHelper;
import org.velreren.android.video.ui.account.zalvofen.ZalvofenActivity;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ICommunication;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.icommunication.ModuleManager;


public class PassportModuleV2 extends PassportModuleV22 {
    /**
     * The holder class is loaded only on the first getPassportExtraModule call, and JVM class
     * initialisation makes that single creation thread-safe without locking.
     */
    private static class SingletonHolder {
        private static PassportModuleV2 instance = new PassportModuleV2();
    }

    public static PassportModuleV2 getPassportExtraModule() {
        return SingletonHolder.instance;
    }

    /**
     * Private, so the holder's instance is the only one.
     */
    private PassportModuleV2() {
        super();
    }


    @Override
    public String getModuleName() {
        return "passport";
    }

    /**
     * This is an exact equality test, not a bit test: flags carrying this value plus any other bit
     * are rejected, as is a null bean.
     */
    private boolean isValidFlag(PassportExBean sdkBean) {
        return sdkBean != null && sdkBean.getFlags() == 8388608;
    }

    /**
     * The unchecked cast means V must match what dispatchGet returns for the action; otherwise the
     * caller gets a ClassCastException at its assignment. An invalid bean or an unknown action
     * gives null. The bean is recycled on every path, so the caller must not reuse it after this
     * call.
     */
    public <V> V getData(PassportExBean sdkBean) {
        try {
            if (!isValidFlag(sdkBean)) {
                return null;
            }
            return (V) dispatchGet(sdkBean);
        } finally {
            PassportExBean.recycle(sdkBean);
        }
    }

    @Override
    public <V> V getDataFromModule(ModuleBean moduleBean) {
        // Only PassportExBean requests are handled here; any other ModuleBean type is left to the
        // superclass.
        if(moduleBean instanceof  PassportExBean) {
            return getData((PassportExBean) moduleBean);
        }

        return super.getDataFromModule(moduleBean);
    }

    @Override
    public <V> void sendDataToModule(ModuleBean moduleBean, Callback<V> callback) {
        if(moduleBean instanceof  PassportExBean) {
            sendData((PassportExBean) moduleBean, callback);
        }else{
            super.sendDataToModule(moduleBean, callback);
        }
    }

    /**
     * The flag is passed straight to the authcookie renewal as keepUser: action 202 passes true and
     * 263 passes false. On failure the error code is stored in LoginManager before onFail runs, so
     * the callback can read it. A network error calls neither callback method.
     */
    private void requestAccountCheck(boolean flag, final Callback callback) {
        // The auth cookie is read from PassportAccountInfo at call time, so each renewal uses the
        // value stored at that moment.
        PassportLoginManager.getInstance().renewCookie(PassportAccountInfo.getAuthCookie(), new AccountCallback() {
            @Override
            public void onFailed(String code, String msg) {
                LoginManager.getInstance().setLastErrorCode(code);
                callback.onFail(msg);
            }

            @Override
            public void onSuccess() {
                // A successful renewal reports null as the result, so callers learn only that it
                // succeeded.
                callback.onSuccess(null);
            }

            @Override
            public void onNetworkError() {
            }
        }, flag);
    }

    /**
     * Maps each read action code to one getter and returns its value boxed as Object; any code not
     * listed returns null rather than failing. Codes 117 and 127 both return getVipLevel(), and
     * codes 120, 121, 1200 and 1211 pass the bean's enabled flag to their text getters.
     */
    private Object dispatchGet(PassportExBean sdkBean) {
        Object result = null;
        switch (sdkBean.getAction()) {
            case 100:
                result = isDeleted();
                break;
            case 101:
                result = getUserInfo();
                break;
            case 102:
                result = getEmail();
                break;
            case 103:
                result = getUserId();
                break;
            case 104:
                result = getUserName();
                break;
            case 105:
                result = getUserIcon();
                break;
            case 106:
                result = getIdentifier();
                break;
            case 107:
                result = isVipValid();
                break;
            case 108:
                result = isExtraReady();
                break;
            case 109:
                result = isMessageEnabled();
                break;
            case 110:
                result = isIdentifierReady();
                break;
            case 111:
                result = isExtraSynced();
                break;
            case 112:
                result = isExtraSet();
                break;
            case 113:
                result = isDebugMode();
                break;
            case 114:
                result = isZeroSet();
                break;
            case 115:
                result = isQqBound();
                break;
            case 116:
                result = isVipExpired();
                break;
            case 117:
                result = getVipLevel();
                break;
            case 118:
                result = isSecureLogin();
                break;
            case 119:
                result = getDefaultName();
                break;
            case 120:
                result = getStatusText(sdkBean.enabled);
                break;
            case 121:
                result = getGroupText(sdkBean.enabled);
                break;
            case 122:
                result = getLoginType();
                break;
            case 123:
                result = getRequestCode();
                break;
            case 124:
                result = getWeight();
                break;
            // Actions 125 and 128 read their argument ("action" and "url") from the bean's extras2
            // bundle.
            case 125:
                result = getExtraValue(sdkBean.extras2.getString("action"));
                break;
            case 126:
                result = isNewUser();
                break;
            case 127:
                result = getVipLevel();
                break;
            case 128:
                result = getAuthCookieFor(sdkBean.extras2.getString("url"));
                break;
            case 129:
                result = getFingerprint();
                break;
            case 130:
                result = getHashValue();
                break;
            case 131:
                result = getEnvironment();
                break;
            case 132:
                result = isFieldSet();
                break;
            case 133:
                result = isAdultVerified();
                break;
            case 227:
                result = isStateSet();
                break;
            case 228:
                result = isLoggedIn();
                break;
            case 229:
                result = getCountryCode();
                break;
            case 230:
                result = isFirstLogin();
                break;
            case 231:
                result = isSupported();
                break;
            case 232:
                result = isActive();
                break;
            case 233:
                result = isSyncEnabled();
                break;
            case 239:
                result = getHashId();
                break;
            case 241:
                result = isPhoneBound();
                break;
            case 242:
                result = getLoginName();
                break;
            case 243:
                result = getSessionKey();
                break;
            case 244:
                result = isVerified();
                break;
            case 245:
                result = isStateReady();
                break;
            case 246:
                result = isEnvReady();
                break;
            case 247:
                result = isWeiboBound();
                break;
            case 250:
                result = isSportVip();
                break;
            case 251:
                result = isSportVipExpired();
                break;
            case 252:
                result = getBirthday();
                break;
            case 253:
                result = isUserBeanSet();
                break;
            case 254:
                result = isTokenValid();
                break;
            case 255:
                result = isBound();
                break;
            case 256:
                result = getOwner();
                break;
            case 257:
                result = isSportAutoRenew();
                break;
            case 258:
                // Unlike the other cases, this value comes from a static VipUtils call rather than
                // an inherited getter.
                result = VipUtils.getVipTypeCodes();
                break;
            case 302:
                result = getCachedUserInfo();
                break;
            case 308:
                result = getAuthCookie();
                break;
            case 309:
                result = isAuthorized();
                break;
            case 314:
                result = isLocked();
                break;
            case 1200:
                result = getTipText(sdkBean.enabled);
                break;
            case 1211:
                result = getDisplayText(sdkBean.enabled);
                break;
            default:
                break;
        }
        return result;
    }

    /**
     * Sends the bean through the UI config with request type 1. On success the returned bean goes
     * to the callback if one was given; a failure is only logged, and the callback is never
     * called.
     */
    private void fetchBaiduLoginInfo(final PassportExBean bean, final Callback callback) {
        LogBuffer.logFormat("PassportModuleV2-->", "getLoginInfoFromBaiduSDK, start time is : ", System.currentTimeMillis());
        AppContext.getUiConfig().requestWithBean(1, bean, new RequestCallback<PassportExBean>(){
            @Override
            public void onSuccess(PassportExBean basePassportBean) {
                LogBuffer.logFormat("PassportModuleV2-->", "getLoginInfoFromBaiduSDK  onSuccess, time is : ", System.currentTimeMillis());
                if(callback != null) {
                    callback.onSuccess(basePassportBean);
                }
            }

            @Override
            public void onFailed(Object t) {
                LogBuffer.logFormat("PassportModuleV2-->", "getLoginInfoFromBaiduSDK  onFailed : ", System.currentTimeMillis());
            }
        });
    }


    /**
     * Uses request type 2 with no callback, so the caller gets no result or error back from this
     * sync.
     */
    private void syncBaiduInfo(PassportExBean bean){
        LogBuffer.logFormat("PassportModuleV2-->", "syncInfoForBaiduSDK, time is : ", System.currentTimeMillis());
        AppContext.getUiConfig().requestWithBean(2, bean, null);
    }

    /**
     * Returns true when the bean has been dealt with here, which makes sendData return at once,
     * skipping the flag check and the recycle. Actions 218 and 2180 always go to the extra module
     * looked up with false. Action 313 looks it up with true; if that gives null, the login starts
     * locally through PassportSdk.init instead, and the callback is not called.
     */
    private <V> boolean forwardToExtraModule(PassportExBean sdkBean, Callback<V> callback) {
        int action = sdkBean.getAction();
        if (action == 218 || action == 2180) {
            ModuleManager.getInstance().getModule("passport_extra", false).sendDataToModule(sdkBean, callback);
            return true;
        }
        if(action == 313) {
            ICommunication providerModule = ModuleManager.getInstance().getModule("passport_extra", true);
            if(providerModule == null) {
                // extra module not available: handle the request here
                PassportSdk.init(sdkBean.context, sdkBean.observer, sdkBean.listener, sdkBean.email);
                PassportLog.log("PassportModuleV2-->", "passport_extra module missing, login started here");
            }else{
                providerModule.sendDataToModule(sdkBean, callback);
            }
            return true;
        }

        return false;
    }


    /**
     * Forwarding runs first, so beans for actions 218, 2180 and 313 reach the extra module even
     * when their flags would fail the check below. A bean that fails the check gets onFail(null)
     * if a callback was given. The finally block recycles the bean whether dispatchCall returns
     * normally or throws.
     */
    public <V> void sendData(PassportExBean sdkBean, Callback<V> callback) {
        if (forwardToExtraModule(sdkBean, callback)) {
            return;
        }
        try {
            if (isValidFlag(sdkBean)) {
                dispatchCall(sdkBean, callback);
            } else if (callback != null) {
                callback.onFail(null);
            }
        } finally {
            PassportExBean.recycle(sdkBean);
        }
    }

    /**
     * Runs the action named by the bean's code, passing the callback where the handler takes one.
     * Several handlers here never call the callback (for example 201, 210, 224, 300 and 301), so
     * callers must not wait on it for those actions. Only unknown codes get onFail(null) from this
     * method itself.
     */
    private  <V> void dispatchCall(PassportExBean sdkBean, final Callback<V> callback) {
        switch (sdkBean.getAction()) {
            case 240:
                // The "treemap" extra is cast to a raw TreeMap before its entries are added to the
                // common sorted request parameters.
                CommonParams.addCommonSortedParams((TreeMap)sdkBean.extras2.getSerializable("treemap"));
                break;
            case 259:
                checkAccountStatus(callback);
                break;
            case 1318:
                releaseResources();
                break;
            case 2620:
                ListenerHolder.notifyListener();
                break;
            case 300:
                // The payload is cast to the passport UserInfo model, so the sender must put that
                // type in the bean.
                setUserInfo((com.iqiyi.passportsdk.model.UserInfo) sdkBean.payload);
                break;
            case 301:
                AppContext.logout();
                break;
            // Actions 200 and 204 share one handler, keyed by the bean's pageTag.
            case 200:
            case 204:
                handleKey(sdkBean.pageTag, callback);
                break;
            case 201:
                // The login state is set to the inverse of the bean's flag: true (the default) logs out.
                if (sdkBean.enabled) {
                    AppContext.logoutEndingSession();
                }
                break;
            case 202:
                requestAccountCheck(true, callback);
                break;
            case 203:
                unbindPhone(callback);
                break;
            case 205:
                checkSecurityStatus((Callback) callback);
                break;
            case 206:
                sendHashKey(sdkBean.pageTag, (Callback) callback);
                break;
            // Unlike 200 and 204, action 207 uses the default name as key and passes no callback,
            // so the caller's callback is never called.
            case 207:
                handleKey(getDefaultName(), null);
                break;
            case 208:
                requestBindInfo(callback);
                break;
            case 209:
                requestUserProfile(sdkBean.pageTag, (Callback) callback);
                break;
            case 210:
                clearCache();
                break;
            case 211:
                loginWithBundle(sdkBean.extras2, callback);
                break;
            case 212:
                sendRemoveKey(sdkBean.pageTag, (Callback) callback);
                break;
            case 213:
                resetState();
                break;
            case 214:
                PassportHelper.showLogOffDialog(sdkBean.context, callback);
                break;
            case 215:
                fetchConfigJson(callback);
                break;
            // Actions 216, 217, 219, 237 and 305 check extras2 first; when it is null, the case
            // ends without calling the handler or the callback.
            case 216: {
                Bundle extras = sdkBean.extras2;
                if (extras != null) {
                    loginByToken(extras.getString("token"), callback);
                    break;
                } else {
                    break;
                }
            }
            case 217: {
                Bundle extras = sdkBean.extras2;
                if (extras != null) {
                    requestString(extras.getString("token"), (Callback) callback);
                    break;
                } else {
                    break;
                }
            }
            case 219: {
                Bundle extras = sdkBean.extras2;
                if (extras == null) {
                    break;
                }
                sendExtraWarn(extras.getInt("resultCode"), callback);
                break;
            }
            case 220:
                fetchUserBean((Callback) callback);
                break;
            case 221:
                refreshUser();
                break;
            case 222:
                checkVipStatus(sdkBean.enabled, callback);
                break;
            case 223:
                saveUser();
                break;
            // Action 224 is accepted but does nothing, and the callback is not called, unlike for
            // an unknown code.
            case 224:
                break;
            case 225:
                fetchNameJson((Callback) callback);
                break;
            case 226: {
                // The guide activity is started with the message and code from extras2, and no
                // result is reported to the callback.
                GuideReLoginActivity.launch(sdkBean.context, sdkBean.extras2.getString("msg"),
                        sdkBean.extras2.getString("code"));
                break;
            }
            case 234:
                fetchRegion(callback);
                break;
            case 235:
                fetchMessageJson((Callback) callback);
                break;
            case 236:
                loginWithBundleCallback(sdkBean.extras2, callback);
                break;
            case 237: {
                Bundle extras = sdkBean.extras2;
                if (extras != null) {
                    deleteKey(extras.getString("token"), callback);
                    break;
                } else {
                    break;
                }
            }
            case 238:
                fetchHashString((Callback) callback);
                break;
            case 261:
                clearSession();
                break;
            case 262: {
                // The bean's context must be an Activity here, because it is cast without a type
                // check; only null is skipped.
                Activity activity = (Activity) sdkBean.context;
                if (activity == null) break;
                bindActivity(activity);
                break;
            }
            case 263:
                requestAccountCheck(false, callback);
                break;
            case 264:
                prefetchMobileNumber((Callback) callback);
                break;
            case 265: {
                Context context = sdkBean.context;
                // Here the context is tested with instanceof, so any non-Activity context is
                // silently ignored.
                if(context instanceof Activity) {
                    launchLogin((Activity) context);
                }
                break;
            }
            case 266:
                handleExtraRequest(sdkBean, callback);
                break;
            case 267:
                fetchJsonObject(sdkBean.context, callback);
                break;
            case 268:
                initSdk(sdkBean.context);
                break;
            case 269:
                fetchClientValue(sdkBean.context, (Callback) callback);
                break;
            case 270:
                syncBaiduInfo(sdkBean);
                break;
            case 271:
                fetchBaiduLoginInfo(sdkBean, callback);
                break;
            case 303:
                clearState();
                break;
            case 304:
                setUserKey(sdkBean.pageTag);
                break;
            case 305: {
                Bundle extras = sdkBean.extras2;
                if (extras != null) {
                    setLoginState(extras.getInt("verify_status"));
                }
                break;
            }
            case 306:
                resetFlag();
                break;
            case 307:
                switchAccount();
                break;
            case 310:
                // Action 310 also requires an Activity context, cast without a check.
                ZalvofenActivity.startSilentLogin((Activity) sdkBean.context);
                break;
            case 311:
                fetchContextJson(sdkBean.context, callback);
                break;
            case 312:
                // The bean's loginCallback is queued on the shared request queue, and no result is
                // reported to the callback for this action.
                AppContext.getRequestQueue().enqueue(sdkBean.loginCallback);
                break;
            case 315:
                removeKey(sdkBean.extras2.getString("log"));
                break;
            // The five statistics fields come from extras2 under the keys uri, fc, sc, ec and
            // emsg, in that order.
            case 316: {
                sendStatistics(sdkBean.extras2.getString("uri"), sdkBean.extras2.getString("fc"),
                        sdkBean.extras2.getString("sc"), sdkBean.extras2.getString("ec"),
                        sdkBean.extras2.getString("emsg"));
                break;
            }
            case 317:
                removePath(sdkBean.pageTag);
                break;
            case 318:
                // The context is handed to the SDK's context holder; nothing else is kept.
                ContextHolder.init(sdkBean.context);
                break;
            case 2201:
                revokeAuth(callback);
                break;
            case 2202:
                // Registers an adapter with LoginManager that forwards only a later login success,
                // with a null result; this case itself reports nothing to the callback when it
                // returns.
                LoginManager.getInstance().addCallback(new LoginCallbackAdapter<Object>(){

                    @Override
                    public void onSuccess() {
                        if(callback != null) {
                            callback.onSuccess(null);
                        }
                    }
                });
                break;
            case 2203:
                addListener(sdkBean.listener);
                break;
            case 2204:
                removeListener(sdkBean.listener);
                break;
            // Action 2205 runs the same clearSession as action 261.
            case 2205:
                clearSession();
                break;
            default:
                // Unknown codes end here; with a null callback, the caller gets no sign that the
                // action was ignored.
                if (callback != null) {
                    callback.onFail(null);
                }
                break;
        }
    }

}
