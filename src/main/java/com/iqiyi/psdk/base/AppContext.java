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
    }

    public static Context getContext() {
        return sContext;
    }

    public static Context getAppContext() {
        return sContext;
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
     * annotations (URL, method, retries, encryption) and its named arguments, to be sent through
     * getHttpClient(). The URL's host follows the passport host setting.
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
            request.setUrl(PassportHost.rewrite(url)).setMethod(httpMethod).setParams(params);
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
        sUserInfo = userInfo;
        boolean nowLogin = isLogin();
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
}
