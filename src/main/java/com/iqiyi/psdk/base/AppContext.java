package com.iqiyi.psdk.base;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iqiyi.passportsdk.bridge.DebugLogger;
import com.iqiyi.passportsdk.bridge.LogoutListener;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.config.PassportUiApi;
import com.iqiyi.passportsdk.external.PassportConfig;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestSender;
import com.iqiyi.passportsdk.model.UserInfo;
import com.iqiyi.passportsdk.request.CommonParams;
import com.iqiyi.passportsdk.request.annotation.Encrypt;
import com.iqiyi.passportsdk.request.annotation.Encrypted;
import com.iqiyi.passportsdk.request.annotation.Field;
import com.iqiyi.passportsdk.request.annotation.HttpMethod;
import com.iqiyi.passportsdk.request.annotation.Method;
import com.iqiyi.passportsdk.request.annotation.Param;
import com.iqiyi.passportsdk.request.annotation.Path;
import com.iqiyi.passportsdk.request.annotation.RequestMethod;
import com.iqiyi.passportsdk.request.annotation.RequestParam;
import com.iqiyi.passportsdk.request.annotation.RequestPath;
import com.iqiyi.passportsdk.request.annotation.Retry;
import com.iqiyi.passportsdk.request.annotation.Url;
import com.iqiyi.psdk.base.prefs.StringUtils2;

import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The passport SDK's process-wide state: the app context and configuration handed in at init, the
 * registered APIs, and the logged-in user with the app's listener on it.
 */
public class AppContext {

    private static final AppContext INSTANCE = new AppContext();
    private static final Map<Class<?>, Object> SERVICES = new ConcurrentHashMap<>();
    private static final RequestQueue REQUEST_QUEUE = new RequestQueue();

    private static Context sContext;
    private static PassportConfig sConfig;
    private static LogoutListener sLogoutListener;
    private static boolean sMainProcess;
    private static volatile UserInfo sUserInfo;
    private static com.iqiyi.passportsdk.bridge.UserInfoProvider sUserStore;
    private static volatile boolean sNeedRelogin;

    /**
     * What the SDK does when the server rejects the session (auth error A00001/A00005, or a
     * changed device): the stored user is logged out, which tells the app's listener.
     */
    public static final AuthErrorHandler errorHandler = new AuthErrorHandler();

    public static final class AuthErrorHandler {
        public void onAuthError(String msg, String code) {
            if (isLoggedIn()) {
                logout();
            }
        }
    }

    protected AppContext() {
    }

    public static AppContext getInstance() {
        return INSTANCE;
    }

    public static void init(Context context, PassportConfig appConfig, LogoutListener logoutListener, boolean isMainProcess) {
        sContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        sConfig = appConfig;
        sLogoutListener = logoutListener;
        sMainProcess = isMainProcess;
        // the pages' UserTrackers follow the current user through the SDK's user store
        org.velreren.video.module.event.passport.UserTrackerManager.getInstance()
                .setFactory(com.iqiyi.psdk.base.session.UserChangeTracker.INSTANCE);
    }

    /** The context init gave, or before init the one the app handed over first thing at start. */
    public static Context getContext() {
        return sContext != null ? sContext : com.iqiyi.passportsdk.model.AppContextHolder.appContext;
    }

    public static Context getAppContext() {
        return getContext();
    }

    public static PassportConfig getConfig() {
        return sConfig;
    }

    /** The app's logger when its configuration provides one, else null (the SDK then logs itself). */
    public static DebugLogger getDebugLogger() {
        return sConfig instanceof DebugLogger ? (DebugLogger) sConfig : null;
    }

    /** The app's message display when its configuration provides one, else null (toasts). */
    public static com.iqiyi.passportsdk.bridge.PageNavigator getPageNavigator() {
        return sConfig instanceof com.iqiyi.passportsdk.bridge.PageNavigator
                ? (com.iqiyi.passportsdk.bridge.PageNavigator) sConfig : null;
    }

    /** The app's UI functions (its theme colours ...), null before the SDK is set up. */
    public static com.iqiyi.passportsdk.external.PassportApi.PassportFunctions getUiConfig() {
        PassportUiApi router = getRouter();
        return router == null ? null : router.getFunctions();
    }

    /** The app's UI hooks: their saveState opens the page that a bundle's "action" names. */
    public static PassportUiApi getRouter() {
        return sConfig instanceof com.iqiyi.passportsdk.bridge.PassportConfig
                ? ((com.iqiyi.passportsdk.bridge.PassportConfig) sConfig).getUiApi() : null;
    }

    /** The app's configuration functions (app id, sign key, fingerprint ...), null before init. */
    public static com.iqiyi.passportsdk.bridge.AppConfig2 getAppConfig() {
        return sConfig instanceof com.iqiyi.passportsdk.bridge.PassportConfig
                ? ((com.iqiyi.passportsdk.bridge.PassportConfig) sConfig).getFunctions() : null;
    }

    /** The passport business endpoints (IPBAPI) as requests to the passport host. */
    public static com.iqiyi.psdk.base.iface.IPBAPI getPbApi() {
        Object api = SERVICES.get(com.iqiyi.psdk.base.iface.IPBAPI.class);
        if (api == null) {
            api = createApi(com.iqiyi.psdk.base.iface.IPBAPI.class);
            SERVICES.put(com.iqiyi.psdk.base.iface.IPBAPI.class, api);
        }
        return (com.iqiyi.psdk.base.iface.IPBAPI) api;
    }

    /** Set when the session was rejected and the user must log in again. */
    public static void setNeedRelogin(boolean needRelogin) {
        sNeedRelogin = needRelogin;
    }

    public static boolean isMainProcess() {
        return sMainProcess;
    }

    /** Registers an API of the SDK, so that getService hands out its one instance. */
    protected static void register(Class<?> api) {
        if (!SERVICES.containsKey(api)) {
            SERVICES.put(api, createApi(api));
        }
    }

    @SuppressWarnings("unchecked")
    public static <T> T getService(Class<T> api) {
        return (T) SERVICES.get(api);
    }

    /**
     * An implementation of a request interface: each method builds an HttpRequest2 from its
     * annotations (URL, method, retries, encryption) and its named arguments with the SDK's common
     * parameters (CommonParams), to be sent through getHttpClient(). The URL's host follows the
     * passport host setting.
     */
    @SuppressWarnings("unchecked")
    public static <T> T createApi(Class<T> api) {
        return (T) Proxy.newProxyInstance(api.getClassLoader(), new Class<?>[]{api}, (proxy, method, args) -> {
            if (method.getDeclaringClass() == Object.class) {
                switch (method.getName()) {
                    case "equals":
                        return proxy == args[0];
                    case "hashCode":
                        return System.identityHashCode(proxy);
                    default:
                        return api.getName() + " request factory";
                }
            }
            HttpRequest2<Object> request = HttpRequest2.create(Object.class);
            String url = null;
            int httpMethod = 0;
            for (Annotation a : method.getAnnotations()) {
                if (a instanceof Url) {
                    url = ((Url) a).value();
                } else if (a instanceof Path) {
                    url = ((Path) a).value();
                } else if (a instanceof RequestPath) {
                    url = ((RequestPath) a).value();
                } else if (a instanceof Method) {
                    httpMethod = ((Method) a).value();
                } else if (a instanceof HttpMethod) {
                    httpMethod = ((HttpMethod) a).value();
                } else if (a instanceof RequestMethod) {
                    httpMethod = ((RequestMethod) a).value();
                } else if (a instanceof Retry) {
                    request.setMaxRetries(((Retry) a).value());
                } else if ((a instanceof Encrypt && ((Encrypt) a).value() == 1)
                        || (a instanceof Encrypted && ((Encrypted) a).value() == 1)) {
                    request.enableEncryption();
                }
            }
            Map<String, String> params = new HashMap<>();
            Annotation[][] paramAnnotations = method.getParameterAnnotations();
            for (int i = 0; i < paramAnnotations.length; i++) {
                if (args[i] == null) {
                    continue;
                }
                for (Annotation a : paramAnnotations[i]) {
                    String name = a instanceof Field ? ((Field) a).value()
                            : a instanceof Param ? ((Param) a).value()
                            : a instanceof RequestParam ? ((RequestParam) a).value() : null;
                    if (name != null) {
                        params.put(name, String.valueOf(args[i]));
                    }
                }
            }
            url = PassportHost.rewrite(url);
            if (httpMethod == 1) {
                CommonParams.addCommonParams(params);
            } else {
                for (Map.Entry<String, String> param : params.entrySet()) {
                    url = StringUtils2.appendUrlParam(url, param.getKey() + "=" + StringUtils2.encodeUrlComponent(param.getValue()));
                }
                params.clear();
                url = CommonParams.appendCommonParamsForGet(url);
            }
            request.setUrl(url).setMethod(httpMethod).setParams(params);
            Type returnType = method.getGenericReturnType();
            if (returnType instanceof ParameterizedType
                    && ((ParameterizedType) returnType).getActualTypeArguments()[0] == String.class) {
                request.setParser(JSONObject::toString);
            }
            return request;
        });
    }

    /** Sends the SDK's HTTP requests through the app's RequestSender. */
    public static final class RequestQueue {

        public void execute(HttpRequest2 request) {
            RequestSender sender = sConfig == null ? null : sConfig.getRequestSender();
            if (sender != null) {
                sender.execute(request);
            } else if (request.getCallback() != null) {
                request.getCallback().onFailed(new IllegalStateException("passport SDK not initialised"));
            }
        }

        public void sendRequest(HttpRequest2 request) {
            execute(request);
        }

        public void enqueue(HttpRequest2 request) {
            execute(request);
        }

        public void add(HttpRequest2 request) {
            execute(request);
        }
    }

    public static RequestQueue getHttpClient() {
        return REQUEST_QUEUE;
    }

    public static RequestQueue getRequestManager() {
        return REQUEST_QUEUE;
    }

    public static RequestQueue getRequestQueue() {
        return REQUEST_QUEUE;
    }

    /** The logged-in user, or a logged-out one; never null. */
    public static UserInfo getCurrentUser() {
        UserInfo userInfo = sUserInfo;
        if (userInfo == null) {
            userInfo = new UserInfo();
            sUserInfo = userInfo;
        }
        return userInfo;
    }

    public static UserInfo getUserInfo() {
        return getCurrentUser();
    }

    public static UserInfo getCachedUserInfo() {
        return getCurrentUser();
    }

    public static UserInfo getUser() {
        return getCurrentUser();
    }

    public static UserInfo getSession() {
        return getCurrentUser();
    }

    /** A deep copy of the current user, for callers that edit it before saving. */
    public static UserInfo getUserInfoCopy() {
        UserInfo userInfo = getCurrentUser();
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(userInfo);
            out.close();
            return (UserInfo) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (IOException | ClassNotFoundException e) {
            return userInfo;
        }
    }

    public static boolean isLogin() {
        UserInfo userInfo = sUserInfo;
        return userInfo != null
                && userInfo.getUserStatus() == UserInfo.USER_STATUS.LOGIN
                && userInfo.getLoginResponse() != null
                && !TextUtils.isEmpty(userInfo.getLoginResponse().cookie_qencry);
    }

    public static boolean isLoggedIn() {
        return isLogin();
    }

    /**
     * Makes the given user the current one and tells the app's listener: a login when no user was
     * logged in, a change of data when one was, a logout when the new one is logged out.
     */
    public static void setUserInfo(UserInfo userInfo) {
        boolean wasLogin = isLogin();
        final UserInfo old = sUserInfo;
        sUserInfo = userInfo;
        boolean nowLogin = isLogin();
        if (old != userInfo) {
            final UserInfo from = old != null ? old : new UserInfo();
            final UserInfo to = userInfo != null ? userInfo : new UserInfo();
            runOnMain(() -> com.iqiyi.psdk.base.session.UserChangeTracker.INSTANCE.notifyChanged(from, to));
        }
        final LogoutListener listener = sLogoutListener;
        if (listener == null) {
            return;
        }
        if (nowLogin) {
            if (wasLogin) {
                runOnMain(listener::onLoginUserInfoChanged);
            } else {
                runOnMain(listener::onLogin);
            }
        } else if (wasLogin) {
            runOnMain(listener::onLogout);
        }
    }

    public static void setCurrentUser(UserInfo userInfo) {
        setUserInfo(userInfo);
    }

    /** Sets the user and writes it to the user store, so the next start restores it. */
    public static void saveUserInfo(UserInfo userInfo) {
        setUserInfo(userInfo);
        com.iqiyi.passportsdk.bridge.UserInfoProvider store = sUserStore;
        if (store != null && userInfo != null) {
            store.setUserInfo(userInfo);
        }
    }

    /**
     * The store the user is kept in between starts: the user of the last start is taken from it
     * now (without telling the app's listener), and each saved user is written to it.
     */
    public static void setUserStore(com.iqiyi.passportsdk.bridge.UserInfoProvider store) {
        sUserStore = store;
        if (store != null) {
            sUserInfo = store.getUserInfo();
        }
    }

    /** Whether the server's configuration names a Baidu login type for this app (Baidu's account SDK is in use). */
    public static boolean isBaiduPlatform() {
        return !TextUtils.isEmpty(com.iqiyi.psdk.base.storage.SpHelper.getStringFromSp("psdk_baidu_login_type", "",
                "com.iqiyi.passportsdk.SharedPreferences"));
    }

    /** Baidu's account SDK, which takes the user's opt token and offers its own login. */
    public static com.baidu.sapi2.SapiAccountManager getAccountManager() {
        return com.baidu.sapi2.SapiAccountManager.getInstance();
    }

    /** A login callback is waiting for this login (LoginManager.dismissHelper tells it the page closed). */
    public static boolean isHelperShowing() {
        return com.iqiyi.psdk.base.session.UserSession.getInstance().getLoginHelper() != null;
    }

    /**
     * Completes the login of the user just verified: the stored session must be that uid's, and
     * its profile is fetched with the session's authcookie and stored.
     */
    public static void login(String uid, boolean hasRelate, com.iqiyi.passportsdk.callback.AccountCallback callback) {
        UserInfo user = getCurrentUser();
        UserInfo.LoginResponse response = user == null ? null : user.getLoginResponse();
        if (response == null || uid == null || !uid.equals(response.getUserId()) || TextUtils.isEmpty(response.cookie_qencry)) {
            callback.onFailed("", "no session for " + uid);
            return;
        }
        com.iqiyi.passportsdk.login.LoginManager.getInstance().loginByAuthCookie(response.cookie_qencry, callback);
    }

    /** Logs in the phone of this login flow with its SMS code (with the verify step's token when hasToken). */
    public static void loginWithSms(String smsCode, boolean hasToken, String extra, boolean register,
                                    com.iqiyi.passportsdk.callback.AccountCallback callback) {
        com.iqiyi.passportsdk.login.LoginManager flow = com.iqiyi.passportsdk.login.LoginManager.getInstance();
        com.iqiyi.passportsdk.account.PassportAccountApi api = com.iqiyi.passportsdk.account.PassportAccountApi.getInstance();
        api.loginBySmsCode(smsCode, api.getVerifyToken(), flow.getAreaCode(), flow.getPhoneNumber(), hasToken, callback);
    }

    public static void logout() {
        UserInfo loggedOut = new UserInfo();
        loggedOut.setUserStatus(UserInfo.USER_STATUS.LOGOUT);
        UserInfo last = sUserInfo;
        String uid = last == null || last.getLoginResponse() == null ? "" : last.getLoginResponse().getUserId();
        if (!TextUtils.isEmpty(uid)) {
            // the logged-out user keeps the account, phone and area code its logins kept (UserCache keeps them the same way)
            com.iqiyi.psdk.base.prefs.PassportPrefs.setLogoutUidLastSave(uid);
            loggedOut.setUserAccount(last.getUserAccount());
            String file = com.iqiyi.psdk.base.prefs.PassportPrefs.buildSpFileName(uid);
            String phone = com.iqiyi.psdk.base.storage.SpHelper.getStringFromSp("SUCCESS_LOGIN_USER_PHONE", "", file);
            loggedOut.setUserPhoneNum(TextUtils.isEmpty(phone) ? last.getUserPhoneNum() : com.iqiyi.psdk.base.encrypt.CipherUtils.decode(phone));
            loggedOut.setAreaCode(com.iqiyi.psdk.base.storage.SpHelper.getStringFromSp("SUCCESS_LOGIN_USER_AREA", last.getAreaCode(), file));
        }
        saveUserInfo(loggedOut);
    }

    /** Logs out without telling the app's listener. */
    public static void logoutSilently() {
        UserInfo loggedOut = new UserInfo();
        sUserInfo = loggedOut;
    }

    private static void runOnMain(Runnable runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            runnable.run();
        } else {
            new Handler(Looper.getMainLooper()).post(runnable);
        }
    }

    /**
     * Whether the fingerprint-login guide may still be offered after this login; cancelling the
     * guide turns it off (and drops a guide left pending).
     */
    public static void setFingerGuideFlag(boolean flag) {
        com.iqiyi.psdk.base.config.PsdkLoginFlow.getInstance().setGuideFingerAfterLogin(flag);
        if (!flag) {
            com.iqiyi.psdk.base.config.PsdkLoginFlow.getInstance().setGuideFingerPending(false);
        }
    }

    // ---- the host hooks and settings that the login pages read, each handed on to
    // where the app gives that thing (its PassportUiApi functions and lifecycle, PassportConfigHolder,
    // the SDK's config) ----

    private static final Helper HELPER = new Helper();
    private static final Client CLIENT = new Client();
    private static final SdkConfig SDK_CONFIG = new SdkConfig();
    private static final PermissionTracker PERMISSION_TRACKER = new PermissionTracker();
    private static final AppProxy APP_PROXY = new AppProxy();

    /** The login entries the app offers (third-party sign-ins by their app ids and installed apps). */
    public static Helper getHelper() {
        return HELPER;
    }

    public static final class Helper {
        private final LoginHelper loginHelper = new LoginHelper();

        public LoginHelper getLoginHelper() {
            return loginHelper;
        }
    }

    /**
     * Which third-party sign-ins are on: one is on when the SDK's sns switch is on and the app
     * configured its app id (the main app needs no id of its own); installed apps come from the
     * app's functions.
     */
    public static final class LoginHelper {

        private static boolean isSnsOn(String appId, String unset) {
            com.iqiyi.psdk.base.PassportConfigHolder.Config config = com.iqiyi.psdk.base.PassportConfigHolder.getInstance().getConfig();
            if (!config.snsLoginEnabled) {
                return false;
            }
            return (sContext != null && com.iqiyi.psdk.base.prefs.StringUtils2.isAppPackage(sContext)) || !unset.equals(appId);
        }

        /** WeChat sign-in. */
        public boolean isQuickLoginEnabled() {
            return isSnsOn(com.iqiyi.psdk.base.PassportConfigHolder.getInstance().getConfig().weixinAppId, "YOUR_WEIXIN_APP_ID");
        }

        public boolean isRegisterDisabled() {
            return !isQuickLoginEnabled();
        }

        public boolean isFindPasswordDisabled() {
            return !isQuickLoginEnabled();
        }

        /** QQ sign-in. */
        public boolean isOneKeyEnabled() {
            return isSnsOn(com.iqiyi.psdk.base.PassportConfigHolder.getInstance().getConfig().qqAppId, "YOUR_QQ_APP_ID");
        }

        public boolean isPhoneLoginDisabled() {
            return !isOneKeyEnabled();
        }

        public boolean isAccountLoginDisabled() {
            return !isOneKeyEnabled();
        }

        /** The QQ app is installed (the app's functions answer it). */
        public boolean isAvailable(Context context) {
            com.iqiyi.passportsdk.external.PassportApi.PassportFunctions functions = getUiConfig();
            return functions != null && functions.isAutoLoginAllowed(context);
        }

        /** Weibo sign-in. */
        public boolean isSocialEnabled() {
            return isSnsOn(com.iqiyi.psdk.base.PassportConfigHolder.getInstance().getConfig().weiboAppKey, "YOUR_WEIBO_APP_KEY");
        }

        /** The Weibo app is installed (the app's functions answer it). */
        public boolean isInstalled(Context context) {
            com.iqiyi.passportsdk.external.PassportApi.PassportFunctions functions = getUiConfig();
            return functions != null && functions.isWeiboLoginAvailable(context);
        }
    }

    /** The SDK's profile settings: which rows the edit page shows and whether the edit guide may follow a registration. */
    public static SdkConfig getSdkConfig() {
        return SDK_CONFIG;
    }

    public static final class SdkConfig {
        public boolean avatarEnabled = true;
        public boolean nicknameEnabled = true;
        public boolean genderEnabled = true;
        public boolean birthdayEnabled = true;
        public boolean signEnabled = true;
        public boolean editInfoGuideEnabled = true;

        public boolean isAvatarEnabled() {
            return avatarEnabled;
        }

        public boolean isNicknameEnabled() {
            return nicknameEnabled;
        }

        public boolean isGenderEnabled() {
            return genderEnabled;
        }

        public boolean isBirthdayEnabled() {
            return birthdayEnabled;
        }

        public boolean isSignEnabled() {
            return signEnabled;
        }

        public boolean isEditInfoGuideEnabled() {
            return editInfoGuideEnabled;
        }
    }

    /** The app as the login pages call it: its switches, VIP guide, permission hints and login listener. */
    public static Client getClient() {
        return CLIENT;
    }

    public static Client client() {
        return CLIENT;
    }

    public static final class Client {
        private final Switch switches = new Switch();
        private final VipGuide vipGuide = new VipGuide();
        private final LoginListener loginListener = new LoginListener();

        public Switch getSwitch() {
            return switches;
        }

        public VipGuide getVipGuide() {
            return vipGuide;
        }

        public PermissionTracker getPermissionTracker() {
            return PERMISSION_TRACKER;
        }

        public LoginListener getLoginListener() {
            return loginListener;
        }
    }

    /** The server's switches stored by the SDK. */
    public static final class Switch {
        public boolean isEditInfoGuideOpen() {
            return com.iqiyi.psdk.base.prefs.PassportPrefs.getGuideEditUserinfoAfterRegister();
        }
    }

    /** The app's VIP guide image, asked of the app's functions (their requestCallback). */
    public static final class VipGuide {
        public void requestGuideImage(int type, org.velreren.video.module.icommunication.Callback callback) {
            com.iqiyi.passportsdk.external.PassportApi.PassportFunctions functions = getUiConfig();
            if (functions != null) {
                functions.requestCallback(type, callback);
            } else if (callback != null) {
                callback.onFail(null);
            }
        }
    }

    /**
     * The login pages' listener: a page's login tells the caller that asked for the login
     * (LoginManager's listener), the entry into a login page goes to the app's lifecycle hook.
     */
    public static final class LoginListener {
        public void onLogin() {
            com.iqiyi.passportsdk.login.LoginListener listener = com.iqiyi.passportsdk.login.LoginManager.getInstance().getLoginListener();
            if (listener != null) {
                listener.onSuccess(null);
            }
        }

        public void onEnterPage(android.content.Intent intent, String page) {
            PassportUiApi router = getRouter();
            if (router != null && router.getLifecycle() != null) {
                router.getLifecycle().handleDeepLink(intent, page);
            }
        }
    }

    /** The permission hints of the avatar pickers, handed to the app's lifecycle hooks. */
    public static PermissionTracker getPermissionHandler() {
        return PERMISSION_TRACKER;
    }

    public static PermissionTracker getPermissionHelper() {
        return PERMISSION_TRACKER;
    }

    /**
     * Camera and storage permission outcomes: a result (with "should show rationale" and "has
     * permission") lets the app hint at its settings, a denial is told to it as well.
     */
    public static final class PermissionTracker {

        private static com.iqiyi.passportsdk.external.PassportApi.ActivityLifecycle lifecycle() {
            PassportUiApi router = getRouter();
            return router == null ? null : router.getLifecycle();
        }

        public PermissionTracker getPermissionListener() {
            return this;
        }

        public void onCameraResult(Context context, boolean shouldShowRequest, boolean hasPermission) {
            com.iqiyi.passportsdk.external.PassportApi.ActivityLifecycle l = lifecycle();
            if (l != null) {
                l.showBindPage(context, shouldShowRequest, hasPermission);
            }
        }

        public void onCameraRejected(Context context, boolean hasPermission, boolean neverAsk) {
            com.iqiyi.passportsdk.external.PassportApi.ActivityLifecycle l = lifecycle();
            if (l != null) {
                l.showRegisterPage(context, hasPermission, neverAsk);
            }
        }

        public void onStorageResult(Context context, boolean shouldShowRequest, boolean hasPermission) {
            com.iqiyi.passportsdk.external.PassportApi.ActivityLifecycle l = lifecycle();
            if (l != null) {
                l.showVerifyPage(context, shouldShowRequest, hasPermission);
            }
        }

        public void onStorageRejected(Context context, boolean hasPermission, boolean neverAsk) {
            com.iqiyi.passportsdk.external.PassportApi.ActivityLifecycle l = lifecycle();
            if (l != null) {
                l.showLoginPage(context, hasPermission, neverAsk);
            }
        }

        public void onCameraPermissionResult(Context context, boolean shouldShowRequest, boolean hasPermission) {
            onCameraResult(context, shouldShowRequest, hasPermission);
        }

        public void onCameraPermissionDenied(Context context, boolean hasPermission, boolean neverAsk) {
            onCameraRejected(context, hasPermission, neverAsk);
        }

        public void onStoragePermissionResult(Context context, boolean shouldShowRequest, boolean hasPermission) {
            onStorageResult(context, shouldShowRequest, hasPermission);
        }

        public void onStoragePermissionDenied(Context context, boolean hasPermission, boolean neverAsk) {
            onStorageRejected(context, hasPermission, neverAsk);
        }

        public void onCameraDenied(Context context, boolean hasPermission, boolean neverAsk) {
            onCameraRejected(context, hasPermission, neverAsk);
        }

        public void onStorageDenied(Context context, boolean hasPermission, boolean neverAsk) {
            onStorageRejected(context, hasPermission, neverAsk);
        }
    }

    /** The app's third-party login side (its functions): fragments, activity results, QQ and Weibo through the app. */
    public static AppProxy getAppProxy() {
        return APP_PROXY;
    }

    public static final class AppProxy {

        public void bindFragment(androidx.fragment.app.Fragment fragment) {
            com.iqiyi.passportsdk.external.PassportApi.PassportFunctions functions = getUiConfig();
            if (functions != null) {
                functions.attachFragment(fragment);
            }
        }

        public void forwardActivityResult(int requestCode, int resultCode, android.content.Intent data) {
            com.iqiyi.passportsdk.external.PassportApi.PassportFunctions functions = getUiConfig();
            if (functions != null) {
                functions.onActivityResult(requestCode, resultCode, data);
            }
        }

        public void qqLogin(Context context, com.iqiyi.passportsdk.thirdparty.ThirdLoginView view,
                            com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin login) {
            thirdPartyLogin(context, view, login);
        }

        public void sinaLogin(Context context, com.iqiyi.passportsdk.thirdparty.ThirdLoginView view,
                              com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin login) {
            thirdPartyLogin(context, view, login);
        }

        private void thirdPartyLogin(Context context, final com.iqiyi.passportsdk.thirdparty.ThirdLoginView view,
                                     com.iqiyi.passportsdk.thirdparty.ThirdPartyLogin login) {
            com.iqiyi.passportsdk.external.PassportApi.PassportFunctions functions = getUiConfig();
            if (functions == null) {
                if (view != null) {
                    view.hideLoading();
                }
                return;
            }
            functions.startThirdPartyLogin(context, new com.iqiyi.passportsdk.thirdparty.ThirdPartyCallback() {
                public void onLoading() {
                    if (view != null) view.showLoading();
                }

                public void onFail() {
                    if (view != null) view.hideLoading();
                }

                public void onTimeout() {
                    if (view != null) view.showRetryDialog();
                }

                public void onNetError() {
                    if (view != null) view.showRetryDialog();
                }

                public void onSuccess() {
                    if (view != null) view.hideLoading();
                }

                public void onLoginError(String code, String msg) {
                    if (view != null) view.onLoginFailed(0, code, msg);
                }

                public void onRedirectError(String code, String msg) {
                    if (view != null) view.showAuthError();
                }

                public void onNeedVerify(String code, String msg) {
                    if (view != null) view.onNeedVerify(code, msg);
                }

                public void onVerifyFailed(String code, String error) {
                    if (view != null) view.onVerifyFailed(code, error);
                }

                public void onProtectFailed(String error) {
                    if (view != null) view.onProtectFailed(error);
                }
            }, login);
        }
    }

    /** A message dialog whose dismissal the caller hears (the SDK's error dialog). */
    public static final class DialogHelper {
        public static void showDialog(android.app.Activity activity, String message, android.content.DialogInterface.OnDismissListener listener) {
            passport.ui.dialog.PassportDialogs.showErrorDialog(activity, message, listener);
        }
    }

    /** The SDK's settings the app built (help and find-password entries, logo, skips, optional SDKs). */
    public static PassportConfig config() {
        return sConfig == null ? new PassportConfig() : sConfig;
    }

    /** Accounts go by e-mail only in the Taiwan mode. */
    public static boolean isEmailOnlyMode() {
        return org.velreren.context.mode.ModeContext.isTaiwanMode();
    }

    /** Whether the set-password step after registering may be skipped. */
    public boolean isSkipEnabled() {
        return config().isSkipSetPwdEnabled();
    }

    /** Logs in with the authcookie a verify step gave (a new user when the server registered it). */
    public static void loginByAuthToken(String authcookie, boolean isNewUser, com.iqiyi.passportsdk.callback.AccountCallback callback) {
        com.iqiyi.psdk.base.session.UserSession.getInstance().setNewUser(isNewUser);
        com.iqiyi.passportsdk.login.LoginManager.getInstance().loginByAuthCookie(authcookie, callback);
    }

    /** The app's online help page (the app's exit hook opens it). */
    public void openWebPage(android.app.Activity activity) {
        PassportUiApi router = getRouter();
        if (router != null) {
            router.exit(activity);
        }
    }

    /** Opens the page that the bundle's "action" names, as the app's UI hooks do. */
    public void openPage(android.os.Bundle bundle) {
        PassportUiApi router = getRouter();
        if (router != null) {
            router.saveState(bundle);
        }
    }

    /** The identity (device) verify page of the app. */
    public void openDeviceVerify(android.app.Activity activity) {
        android.os.Bundle bundle = new android.os.Bundle();
        bundle.putString("action", "transition");
        openPage(bundle);
    }

    /** A registration's VIP gift: the app refreshes the user's data so that it shows. */
    public void handleVipFestival(android.app.Activity activity) {
        com.iqiyi.passportsdk.external.PassportApi.PassportFunctions functions = getUiConfig();
        if (functions != null) {
            functions.refreshUserInfo();
        }
    }

    /** The user's own logout (settings): the session ends at the server too, then the user is logged out. */
    public static void logoutEndingSession() {
        String cookie = isLogin() ? PassportAccountInfo.getAuthCookie() : null;
        if (cookie != null && !cookie.isEmpty()) {
            HttpRequest2<JSONObject> request = getPbApi().logout(cookie, null);
            request.setCallback(new com.iqiyi.passportsdk.http.RequestCallback<JSONObject>() {
                @Override
                public void onSuccess(JSONObject answer) {
                }

                @Override
                public void onFailed(Object error) {
                }
            });
            getRequestManager().enqueue(request);
        }
        logout();
    }
}
