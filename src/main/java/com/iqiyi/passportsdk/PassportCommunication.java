/*
 * Routes cross-module requests for the passport module to abstract account operations that a
 * concrete subclass must supply. A caller hands over a ModuleBean whose action code picks the
 * operation. getDataFromModule sends synchronous queries through getData, which returns a value.
 * sendDataToModule sends commands through doAction, which may pass a Callback on to a handler.
 * Both entry points first require isBeanValid, read positional extras named "arg0" to "arg4" as
 * each action code dictates, and recycle the bean in a finally block. Failures are logged and
 * swallowed unless LogUtils.isDebug() is true, in which case they propagate to the caller.
 */
package com.iqiyi.passportsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.bridge.PassportConfig;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.model.PassportExBean;
import com.iqiyi.passportsdk.model.UserInfo;

import java.util.TreeMap;

import org.velreren.video.module.external.passport.PassportApi;
import org.velreren.video.module.icommunication.BaseCommunication;
import org.velreren.video.module.icommunication.Callback;
import org.velreren.video.module.icommunication.ModuleBean;
import org.velreren.video.module.utils.LogUtils;

/**
 * Passport module communication layer.
 * <p>
 * Dispatches module requests by action code to the abstract {@link PassportApi} methods.
 */
public abstract class PassportCommunication extends BaseCommunication<ModuleBean> implements PassportApi {

    // Module name constant
    private static final String MODULE = "passportModule";

    // Implemented by PassportModuleV22 and dispatched below besides the PassportApi methods.
    public abstract void clearSession();
    /**
     * Backs query 124; the int comes back to the caller autoboxed as an Integer, because getData
     * returns Object.
     */
    public abstract int getWeight();
    /**
     * Backs query 132; the boolean is boxed to Boolean on the way out, so a caller that casts the
     * result of getDataFromModule to any other type fails at its own assignment.
     */
    public abstract boolean isFieldSet();
    /**
     * Backs query 452; the long is boxed to Long, so a caller must read it as Long, not as
     * Integer.
     */
    public abstract long getTimestamp();
    /**
     * Backs query 127, dispatched through getData with no arguments read from the bean.
     */
    public abstract String getVipLevel();
    /**
     * Backs query 116; like the other boolean queries, the caller receives it boxed.
     */
    public abstract boolean isVipExpired();
    /**
     * Backs command 1318 through sendDataToModule; it takes no arguments and the caller's callback
     * is dropped for that code.
     */
    public abstract void releaseResources();
    /**
     * Backs command 264; doAction hands over its callback through a raw cast, so the compiler does
     * not check that the caller's V really is String.
     */
    public abstract void prefetchMobileNumber(Callback<String> callback);
    /**
     * Backs command 259; the raw Callback type means the kind of value it delivers is not checked
     * at compile time.
     */
    public abstract void checkAccountStatus(Callback resultCallback);

    /**
     * Process data request actions and return values.
     *
     * @param bean the module bean containing action code and parameters
     * @return the requested data or null
     */
    private Object getData(ModuleBean bean) {
        // Each case logs the action code, reads any argument from the bean's extras and returns
        // the result of one abstract query. The case labels are not sorted, so search for a code
        // rather than scanning for it; a duplicate label will not compile. No code in this switch
        // also appears in doAction, so a query code sent through sendDataToModule, or a command
        // code sent here, falls through to the default branch.
        switch (bean.getAction()) {
            case 308:
                // Every case logs before it calls the query, so the log still shows the action
                // code when the query then throws.
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                // The value leaves as Object and is cast to the caller's type only where the
                // caller assigns it, not inside this class.
                return getAuthCookie();

            case 309:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                // A caller that unboxes any query result directly must allow for null. In release
                // builds getDataFromModule also returns null for an invalid bean, an unknown code
                // or a swallowed exception.
                return isAuthorized();

            case 333:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isLocked();

            case 334:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getUid();

            // Codes 100 through 133 form an unbroken run of queries, from this one up to
            // isAdultVerified at 133.
            case 100:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isDeleted();

            case 101:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getUserInfo();

            case 102:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getEmail();

            case 103:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getUserId();

            case 104:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getUserName();

            case 105:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getUserIcon();

            case 106:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getIdentifier();

            case 107:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isVipValid();

            case 108:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isExtraReady();

            case 109:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isMessageEnabled();

            case 110:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isIdentifierReady();

            case 111:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isExtraSynced();

            case 112:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isExtraSet();

            case 113:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isDebugMode();

            case 114:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isZeroSet();

            case 115:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isQqBound();

            case 116:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isVipExpired();

            case 117:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getExtraVersion();

            case 118:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isSecureLogin();

            case 119:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getDefaultName();

            case 120: {
                // Casting "arg0" to Boolean and unboxing it to a primitive means a missing extra
                // throws NullPointerException and a value of another type throws
                // ClassCastException, both before getStatusText runs. getDataFromModule then logs
                // the error and returns null, unless debug logging is on.
                boolean large = (Boolean) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", large);
                return getStatusText(large);
            }

            case 121: {
                // The same unboxing rule holds here: "arg0" must be a non-null Boolean, or
                // getGroupText is never called.
                boolean flag = (Boolean) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", flag);
                return getGroupText(flag);
            }

            case 122:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getLoginType();

            case 123:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getRequestCode();

            case 124:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                // getWeight returns a primitive int, which is boxed to Integer here because the
                // method's result type is Object.
                return getWeight();

            case 125: {
                // A cast to String lets null through, so a missing "arg0" reaches isExtraKey as
                // null rather than failing here. Only a value of another type throws at this line.
                String keyArg = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", keyArg);
                return isExtraKey(keyArg);
            }

            case 126:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isNewUser();

            case 127:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getVipLevel();

            case 128: {
                // As with 125, a missing key arrives at getExtraValue as null; how null is treated
                // is left to that method.
                String keyArg = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", keyArg);
                return getExtraValue(keyArg);
            }

            case 129:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getFingerprint();

            case 130:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isExpired();

            case 131:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getEnvironment();

            case 132:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                // isFieldSet is one of the abstract methods this class declares itself, next to
                // those inherited from PassportApi.
                return isFieldSet();

            case 133:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isAdultVerified();

            case 239:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                // Code 239 sits apart from the 100 to 133 run. Its case could be moved anywhere in
                // the switch without changing dispatch.
                return getHashValue();

            case 276:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isFieldReady();

            case 302:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                // Query 302 returns whatever getCachedUserInfo yields, typed as Object. The
                // caller's cast decides the type it expects.
                return getCachedUserInfo();

            case 314:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isLegacyStrategy();

            case 438:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isSmsEnabled();

            case 439:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getSecret();

            case 443:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isBoundLegacy();

            case 444:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getLoginName();

            case 445:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getUserJson();

            case 446:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getMessageValue();

            case 448:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getUserType();

            case 450:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getGroupCount();

            case 451: {
                String keyArg = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", keyArg);
                // The key is passed on unchecked, so a null "arg0" becomes a null argument to
                // isIdentifierSet.
                return isIdentifierSet(keyArg);
            }

            case 452:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                // getTimestamp returns a long, so the caller receives a Long; casting the result
                // to Integer throws at the caller's site.
                return getTimestamp();

            case 453:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getLastLoginTime();

            case 454:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getAvatarUrl();

            case 459:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getZeroTime();

            case 460:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getGroupVip();

            case 461:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getUpdateTime();

            case 462:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isAutoLogin();

            case 464:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isDeviceVerified();

            case 465:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isVerified();

            case 466:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getClientId();

            case 1200: {
                // 1200 unboxes "arg0" just as 120 does, so the bean must carry a non-null Boolean
                // under that name.
                boolean large = (Boolean) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", large);
                return getTipText(large);
            }

            case 1211: {
                // Same contract as 1200: a missing or non-Boolean "arg0" aborts before
                // getDisplayText is reached.
                boolean large = (Boolean) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", large);
                return getDisplayText(large);
            }

            // Codes 227 to 233 come after 1211 in the source. An int switch matches by value, so
            // this placement has no effect on which case runs.
            case 227:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isStateSet();

            case 228:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isLoggedIn();

            case 229:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getCountryCode();

            case 230:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isFirstLogin();

            case 231:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isInitialized();

            case 232:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isActive();

            case 233:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isSyncEnabled();

            case 241:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isPhoneBound();

            case 242:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getHashId();

            case 243:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getSessionKey();

            case 244:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isIdentifierSynced();

            case 245:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isStateReady();

            case 246:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isEnvReady();

            case 247:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isWeiboBound();

            case 250:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isSportVip();

            case 251:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isSportVipExpired();

            case 252:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getBirthday();

            case 253:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isUserBeanSet();

            case 254:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isTokenValid();

            case 255:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isBound();

            case 256:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                // Query 256 takes no argument, so any extras the caller attached are ignored.
                return getOwner();

            case 257:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isSportAutoRenew();

            case 258:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getCmccAppInfo();

            case 283:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getRegion();

            case 284:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return isRegionSet();

            case 285:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getEnvName();

            case 401: {
                // The VIP type is read as a String reference, so null passes through to
                // getVipListBeanByType.
                String vipType = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", vipType);
                return getVipListBeanByType(vipType);
            }

            case 402: {
                String nameType = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", nameType);
                // Query 402 uses the single-argument cookie lookup. Query 308 takes no argument
                // and calls getAuthCookie instead.
                return getAuthCookieFor(nameType);
            }

            case 403: {
                String keyArg = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", keyArg);
                return isEnvKey(keyArg);
            }

            case 404: {
                String fieldKey = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", fieldKey);
                // Only the key in "arg0" is read; any further extras on the bean are ignored for
                // this code.
                return getFieldValue(fieldKey);
            }

            case 405: {
                String valueKey = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", valueKey);
                return getKeyValue(valueKey);
            }

            case 406: {
                String keyCheck = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", keyCheck);
                return isClientKey(keyCheck);
            }

            case 407: {
                String msgKey = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", msgKey);
                return isExists(msgKey);
            }

            case 408:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getRegionName();

            case 409: {
                String regionKey = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", regionKey);
                return isRegionKey(regionKey);
            }

            case 412: {
                String groupKey = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", groupKey);
                return getGroupValue(groupKey);
            }

            case 413:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getNickname();

            case 414: {
                String tokenKey = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "getData# action=", bean.getAction(), ", arg0=", tokenKey);
                // Each keyed query in the 400s reads only "arg0", so a caller must not put the key
                // under another extra name.
                return getTokenFor(tokenKey);
            }

            case 415:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getBindPhone();

            case 426:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                // Query 426 takes no arguments and returns fetchKeysJson's result synchronously,
                // unlike the callback-based fetch commands in doAction.
                return fetchKeysJson();

            case 427:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getCount();

            case 428:
                LogUtils.d(MODULE, "getData# action=", bean.getAction());
                return getLoginToken();

            default:
                // Unknown codes return null with no log line, so a mistyped action code looks the
                // same as a query that returned null.
                return null;
        }
    }

    /**
     * Dispatch action calls to appropriate handler methods.
     *
     * @param bean     the module bean
     * @param callback the callback for async operations
     */
    private <V> void doAction(ModuleBean bean, Callback<V> callback) {
        // Each case reads its extras, logs them and calls one abstract command. Commands that
        // report back get the caller's callback through a raw Callback cast, which removes the
        // compile-time check between the caller's V and the value the handler delivers. Commands
        // without a callback parameter drop it, so a caller that passes one for those codes is
        // never called back from here.
        switch (bean.getAction()) {
            case 200: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                // Command 200 passes both the key and the caller's callback. Any reply reaches the
                // caller only through that callback, since doAction returns nothing.
                handleKey(key, (Callback) callback);
                break;
            }

            case 201: {
                // Unboxing a missing or non-Boolean "arg0" throws. sendDataToModule catches the
                // exception, so setEnvFlag is never called and the caller gets no signal unless
                // debug logging is on.
                boolean flag = (Boolean) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", flag);
                setEnvFlag(flag);
                break;
            }

            case 202:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                // No extras are read for 202; only the callback is forwarded.
                fetchFieldString((Callback) callback);
                break;

            case 203:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                unbindPhone((Callback) callback);
                break;

            case 205:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                checkSecurityStatus((Callback) callback);
                break;

            case 206: {
                String appId = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", appId);
                sendFieldKey(appId, (Callback) callback);
                break;
            }

            case 207:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                // Command 207 calls logoutLocal directly and ignores the callback, so the caller
                // gets no completion signal through it.
                logoutLocal();
                break;

            case 208:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                requestBindInfo((Callback) callback);
                break;

            case 209: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                requestUserProfile(key, (Callback) callback);
                break;
            }

            case 210:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                clearCache();
                break;

            case 211: {
                // A Bundle cast lets null through, so loginWithBundle may receive a null bundle if
                // "arg0" is absent.
                Bundle bindInfoBundle = (Bundle) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", bindInfoBundle);
                loginWithBundle(bindInfoBundle, (Callback) callback);
                break;
            }

            case 212: {
                String refreshKey = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", refreshKey);
                sendEnvKey(refreshKey, (Callback) callback);
                break;
            }

            case 213:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                resetState();
                break;

            case 214: {
                // A Context cast accepts any Context subtype, including an Activity.
                Context context = (Context) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", context);
                fetchContextJson(context, (Callback) callback);
                break;
            }

            case 215:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                clearExtraAll((Callback) callback);
                break;

            case 216: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                loginByToken(key, (Callback) callback);
                break;
            }

            case 217: {
                String appId = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", appId);
                sendIdentifier(appId, (Callback) callback);
                break;
            }

            case 218: {
                Context context = (Context) bean.getExtra("arg0");
                // The five extras must come in this order: Context, page, block, an Integer type,
                // then source. Only "arg3" is unboxed, so it alone throws when missing; the String
                // and Context extras pass null through.
                String rpage = (String) bean.getExtra("arg1");
                String block = (String) bean.getExtra("arg2");
                int type = (Integer) bean.getExtra("arg3");
                String source = (String) bean.getExtra("arg4");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", context, ", arg1=", rpage, ", arg2=", block, ", arg3=", type, ", arg4=", source);
                // loginWithParams takes no callback, so the caller's callback is dropped for 218.
                loginWithParams(context, rpage, block, type, source);
                break;
            }

            case 219: {
                // "arg0" must be an Integer, because it is unboxed to int before sendExtraWarn is
                // called.
                int type = (Integer) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", type);
                sendExtraWarn(type, (Callback) callback);
                break;
            }

            case 220:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchPathString((Callback) callback);
                break;

            case 221:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                resetPassword();
                break;

            case 222: {
                // A missing or non-Boolean "arg0" throws here, so checkVipStatus never runs and
                // its callback is never invoked.
                boolean flag = (Boolean) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", flag);
                checkVipStatus(flag, (Callback) callback);
                break;
            }

            case 223:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                saveUser();
                break;

            case 224:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                refreshUser();
                break;

            case 225:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchUserBean((Callback) callback);
                break;

            case 226: {
                Context context = (Context) bean.getExtra("arg0");
                String title = (String) bean.getExtra("arg1");
                String message = (String) bean.getExtra("arg2");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", context, ", arg1=", title, ", arg2=", message);
                loginWithPair(context, title, message);
                break;
            }

            case 240: {
                // The raw TreeMap cast checks only the map's class, not the types of its keys and
                // values. The caller's own map instance is handed over, so anything
                // addCommonParams puts into it is visible to the caller.
                TreeMap params = (TreeMap) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", params);
                addCommonParams(params);
                break;
            }

            case 259:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                checkAccountStatus((Callback) callback);
                break;

            case 261:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                // clearSession is declared in this class rather than inherited, and takes no
                // arguments; the callback is unused.
                clearSession();
                break;

            case 315: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                removeKey(key);
                break;
            }

            case 316: {
                // All five extras are String casts, so each may be null without failing here. The
                // order is event type, page, block, seat, then extra.
                String eventType = (String) bean.getExtra("arg0");
                String page = (String) bean.getExtra("arg1");
                String block = (String) bean.getExtra("arg2");
                String seat = (String) bean.getExtra("arg3");
                String extra = (String) bean.getExtra("arg4");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", eventType, ", arg1=", page, ", arg2=", block,
                        ", arg3=", seat, ", arg4=", extra);
                sendStatistics(eventType, page, block, seat, extra);
                break;
            }

            case 317: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                setHash(key);
                break;
            }

            case 322: {
                String title = (String) bean.getExtra("arg0");
                // The two strings are taken as "arg0" then "arg1" and passed to updateValue in
                // that order.
                String url = (String) bean.getExtra("arg1");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", title, ", arg1=", url);
                updateValue(title, url);
                break;
            }

            case 335:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                refreshGroup();
                break;

            case 400:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchExtraJsonList((Callback) callback);
                break;

            case 410:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                // Command 410 takes no arguments and drops the callback.
                onSessionStart();
                break;

            case 411: {
                // The cast requires an Activity; passing a plain application Context under "arg0"
                // throws ClassCastException, which sendDataToModule catches.
                Activity activity = (Activity) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", activity);
                bindActivity(activity);
                break;
            }

            case 424:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchExtraValue((Callback) callback);
                break;

            case 425:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchConfigJson((Callback) callback);
                break;

            case 429:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchHashString((Callback) callback);
                break;

            case 430: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                // The key goes with the callback, and any result is delivered only through that
                // callback.
                requestString(key, (Callback) callback);
                break;
            }

            case 431: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                sendRemoveKey(key, (Callback) callback);
                break;
            }

            case 432: {
                // Argument order matters: "arg0" becomes the first parameter of requestPair and
                // "arg1" the second.
                String first = (String) bean.getExtra("arg0");
                String second = (String) bean.getExtra("arg1");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", first, ", arg1=", second);
                requestPair(first, second, (Callback) callback);
                break;
            }

            case 433:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchMessageJson((Callback) callback);
                break;

            case 434: {
                boolean flag = (Boolean) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", flag);
                setRegionFlag(flag);
                break;
            }

            case 435:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                clearKeys((Callback) callback);
                break;

            case 436: {
                // Note the order differs from 316: here block comes before page ("arg1" block,
                // "arg2" page), while 316 reads page at "arg1" and block at "arg2".
                String pingbackSource = (String) bean.getExtra("arg0");
                String blockName = (String) bean.getExtra("arg1");
                String pageName = (String) bean.getExtra("arg2");
                String seatName = (String) bean.getExtra("arg3");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", pingbackSource, ", arg1=", blockName, ", arg2=", pageName, ", arg3=", seatName);
                setPingbackParams(pingbackSource, blockName, pageName, seatName);
                break;
            }

            case 437: {
                Context ctxObj = (Context) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", ctxObj);
                // The Context comes from the extras while the callback comes from the method
                // parameter, so both must be supplied for 437.
                fetchEnvValue(ctxObj, (Callback) callback);
                break;
            }

            case 440:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                refreshToken((Callback) callback);
                break;

            case 441:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchStringAsync((Callback) callback);
                break;

            case 442: {
                String keyArg = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", keyArg);
                // 442 forwards its key and callback unchanged; no check is made on the key.
                sendGroupKey(keyArg, (Callback) callback);
                break;
            }

            case 447:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                clearLegacyData();
                break;

            case 449: {
                Context ctxBind = (Context) bean.getExtra("arg0");
                String idBind = (String) bean.getExtra("arg1");
                // "arg2" is unboxed to int, so a missing platform value aborts the request before
                // requestValue is called.
                int platformBind = (Integer) bean.getExtra("arg2");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", ctxBind, ", arg1=", idBind, ", arg2=", platformBind);
                requestValue(ctxBind, idBind, platformBind, (Callback) callback);
                break;
            }

            case 455: {
                Context context = (Context) bean.getExtra("arg0");
                Bundle bundle = (Bundle) bean.getExtra("arg1");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", context, ", arg1=", bundle);
                // 455 opens login without any callback, even if the caller passed one.
                openLogin(context, bundle);
                break;
            }

            case 456: {
                Context ctx = (Context) bean.getExtra("arg0");
                Bundle extras = (Bundle) bean.getExtra("arg1");
                // The callback given to openLoginForResult comes from "arg2" in the extras, not
                // from the callback parameter, which is ignored for 456. A caller must place its
                // callback inside the bean.
                Callback callbackArg = (Callback) bean.getExtra("arg2");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", ctx, ", arg1=", extras, ", arg2=", callbackArg);
                openLoginForResult(ctx, extras, callbackArg);
                break;
            }

            case 457: {
                Context context = (Context) bean.getExtra("arg0");
                // As in 456, the callback is read from the extras, here at "arg1", with the source
                // string after it at "arg2".
                Callback resultCallback = (Callback) bean.getExtra("arg1");
                String source = (String) bean.getExtra("arg2");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", context, ", arg1=", resultCallback, ", arg2=", source);
                openLoginForMiniProgram(context, resultCallback, source);
                break;
            }

            case 458:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchZeroFlag((Callback) callback);
                break;

            case 463: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                // Key and callback go to sendUserKey as they are; a null key is not filtered out.
                sendUserKey(key, (Callback) callback);
                break;
            }

            case 467: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                deleteKey(key, (Callback) callback);
                break;
            }

            case 1318:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                // releaseResources takes no arguments and ignores the callback.
                releaseResources();
                break;

            // The int sits at "arg1", between the Context and the two Strings. A missing "arg1"
            // throws during unboxing before openPage is reached.
            case 2180: {
                Context ctxOpen = (Context) bean.getExtra("arg0");
                int type = (Integer) bean.getExtra("arg1");
                String extraOpen = (String) bean.getExtra("arg2");
                String url = (String) bean.getExtra("arg3");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", ctxOpen, ", arg1=", type, ", arg2=", extraOpen, ", arg3=", url);
                openPage(ctxOpen, type, extraOpen, url);
                break;
            }

            case 2201:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                // Only the callback is forwarded; no extras are read for 2201.
                revokeAuth((Callback) callback);
                break;

            case 2203: {
                // The listener object is passed as it was found in the extras. Whether adding the
                // same listener twice has any effect is up to addListener. A null listener is passed
                // through as well.
                LogoutListener listener = (LogoutListener) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", listener);
                addListener(listener);
                break;
            }

            case 2204: {
                // Mirrors 2203: the listener is read from "arg0" in the same way and passed to
                // removeListener as it was found.
                LogoutListener listener = (LogoutListener) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", listener);
                removeListener(listener);
                break;
            }

            case 2205:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                // clearBindInfo takes no arguments, and the callback is dropped.
                clearBindInfo();
                break;

            // Codes 234 to 238 follow 2205 in the source. As elsewhere, case order does not affect
            // which case matches.
            case 234:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchRegion((Callback) callback);
                break;

            case 235:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchNameJson((Callback) callback);
                break;

            case 236: {
                Bundle bundle = (Bundle) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", bundle);
                // Unlike 211, this command uses loginWithBundleCallback; both take a Bundle at
                // "arg0" and the caller's callback.
                loginWithBundleCallback(bundle, (Callback) callback);
                break;
            }

            case 237: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                sendExtraKey(key, (Callback) callback);
                break;
            }

            case 238:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchIdentifier((Callback) callback);
                break;

            case 263:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchKeysValue((Callback) callback);
                break;

            case 264:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                prefetchMobileNumber((Callback) callback);
                break;

            case 265: {
                Activity activity = (Activity) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", activity);
                launchLogin(activity);
                break;
            }

            case 266: {
                // The PassportExBean cast accepts null, so handleExtraRequest may receive null if
                // "arg0" is absent.
                PassportExBean exBean = (PassportExBean) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", exBean);
                handleExtraRequest(exBean, (Callback) callback);
                break;
            }

            case 267: {
                Context context = (Context) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", context);
                fetchJsonObject(context, (Callback) callback);
                break;
            }

            case 268: {
                Context context = (Context) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", context);
                // initSdk receives only the Context, so a caller cannot learn through the callback
                // when 268 finishes.
                initSdk(context);
                break;
            }

            case 269: {
                Context context = (Context) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", context);
                fetchClientValue(context, (Callback) callback);
                break;
            }

            case 272: {
                String event = (String) bean.getExtra("arg0");
                String value = (String) bean.getExtra("arg1");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", event, ", arg1=", value);
                // Event goes first and value second, matching "arg0" and "arg1".
                saveValue(event, value);
                break;
            }

            case 273:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                refreshSession();
                break;

            case 274: {
                Context context = (Context) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", context);
                fetchGroupData(context, (Callback) callback);
                break;
            }

            case 275:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchExtraJson((Callback) callback);
                break;

            case 277:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchUserString((Callback) callback);
                break;

            case 278: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                sendHashKey(key, (Callback) callback);
                break;
            }

            case 279: {
                String keyArg = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", keyArg);
                // removePath takes only the key; no callback is passed for 279.
                removePath(keyArg);
                break;
            }

            case 280: {
                boolean flag = (Boolean) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", flag);
                // A primitive boolean is unboxed from "arg0", so a missing value throws before
                // setGroupFlag.
                setGroupFlag(flag);
                break;
            }

            case 281: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                setUserKey(key);
                break;
            }

            case 282: {
                // Three of the four extras are unboxed to int ("arg0", "arg2", "arg3"), so any of
                // them missing aborts sendPingback. Only the String at "arg1" may be null.
                int first = (Integer) bean.getExtra("arg0");
                String value = (String) bean.getExtra("arg1");
                int second = (Integer) bean.getExtra("arg2");
                int third = (Integer) bean.getExtra("arg3");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", first, ", arg1=", value, ", arg2=", second, ", arg3=", third);
                sendPingback(first, value, second, third);
                break;
            }

            case 286: {
                // The same PassportExBean type as 266 is read here, but it goes to
                // sendExtraRequest instead of handleExtraRequest.
                PassportExBean userBean = (PassportExBean) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", userBean);
                sendExtraRequest(userBean, (Callback) callback);
                break;
            }

            case 287: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                fetchClientValueFor(key, (Callback) callback);
                break;
            }

            case 288: {
                String bindInfo = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", bindInfo);
                clearExtraKey(bindInfo, (Callback) callback);
                break;
            }

            case 299:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                fetchEnvString((Callback) callback);
                break;

            case 300: {
                // The UserInfo object is passed by reference to setUserInfo, so changes the caller
                // later makes to it are visible to whatever holds it.
                UserInfo info = (UserInfo) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", info);
                setUserInfo(info);
                break;
            }

            case 301:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                clearState();
                break;

            case 303:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                clearOldState();
                break;

            case 304: {
                String key = (String) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", key);
                setHashKey(key);
                break;
            }

            case 305: {
                // "arg0" must be an Integer; it is unboxed before setLoginState runs.
                int type = (Integer) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", type);
                setLoginState(type);
                break;
            }

            case 306:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                // switchAccount takes no arguments and does not receive the callback.
                switchAccount();
                break;

            case 307:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                resetFlag();
                break;

            case 310:
                LogUtils.d(MODULE, "doAction# action=", bean.getAction());
                resetKeys();
                break;

            case 311: {
                Context context = (Context) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", context);
                // Context comes from "arg0" and the callback from the method parameter.
                fetchFieldValue(context, (Callback) callback);
                break;
            }

            case 312: {
                // Only the handler reference is stored through setRequestCallback. A null handler is
                // passed through without a check here.
                RequestCallback handler = (RequestCallback) bean.getExtra("arg0");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(), ", arg0=", handler);
                setRequestCallback(handler);
                break;
            }

            // Extras are read in the order Context, PassportConfig, LogoutListener. The callback
            // parameter is not used for this action.
            case 313: {
                Context ctx = (Context) bean.getExtra("arg0");
                PassportConfig options = (PassportConfig) bean.getExtra("arg1");
                // The listener has the same LogoutListener type used by 2203 and 2204, but here it
                // goes to bindListener together with the Context and config.
                LogoutListener listener = (LogoutListener) bean.getExtra("arg2");
                LogUtils.d(MODULE, "doAction# action=", bean.getAction(),
                        ", arg0=", ctx, ", arg1=", options, ", arg2=", listener);
                bindListener(ctx, options, listener);
                break;
            }

            default:
                // Unknown codes do nothing and log nothing, and the callback is never invoked, so
                // a caller waiting on it waits with no error.
                break;
        }
    }

    @Override
    public String getModuleName() {
        // The module name "passport" differs from the log tag MODULE ("passportModule"); that
        // constant is used only for log lines.
        return "passport";
    }

    /**
     * The flags must equal 8388608 exactly, not merely contain that bit, so a bean carrying extra
     * flag bits is rejected. Null also returns false. Being protected, a subclass can override
     * this check.
     */
    protected boolean isBeanValid(ModuleBean bean) {
        return bean != null && bean.getFlags() == 8388608; // 0x800000
    }

    @Override
    public <V> V getDataFromModule(ModuleBean bean) {
        // The try block covers both validation and dispatch, so an exception from any query or
        // from unboxing an extra is handled below.
        try {
            if (!isBeanValid(bean)) {
                // A rejected bean returns null, the same value as an unknown code or a swallowed
                // error, so callers cannot tell these cases apart.
                return null;
            }
            // The cast to V is unchecked and erased, so a type mismatch throws ClassCastException
            // at the caller's assignment, outside this try block, and is neither logged nor caught
            // here.
            return (V) getData(bean);
        } catch (Exception e) {
            LogUtils.e(MODULE, "getDataFromModule# error=", e);
            if (LogUtils.isDebug()) {
                // Rethrowing e compiles because nothing in the try block declares a checked
                // exception. In debug builds a bad bean or failing query therefore surfaces at
                // once instead of being hidden.
                throw e;
            }
            // In release builds any exception is reduced to a null result after the error log
            // above.
            return null;
        } finally {
            // The bean is recycled on every exit path, including rejection, failure, rethrow and a
            // null bean. getData has already produced its value by then, so the returned object
            // does not depend on the bean.
            ModuleBean.recycle(bean);
        }
    }

    @Override
    public <V> void sendDataToModule(ModuleBean bean, Callback<V> callback) {
        try {
            if (!isBeanValid(bean)) {
                // An invalid bean is dropped silently, and the callback is never invoked.
                return;
            }
            // doAction reads every extra into a local variable before calling a handler, and no
            // handler receives the bean itself, so recycling it below cannot affect a handler that
            // completes later.
            doAction(bean, callback);
        } catch (Exception e) {
            LogUtils.e(MODULE, "sendDataToModule# error=", e);
            if (LogUtils.isDebug()) {
                // As in getDataFromModule, debug builds propagate the exception to the sender
                // instead of swallowing it.
                throw e;
            }
        } finally {
            // Recycling runs even after a rethrow, so a sender must not reuse the bean after this
            // call, whatever the outcome.
            ModuleBean.recycle(bean);
        }
    }
}
