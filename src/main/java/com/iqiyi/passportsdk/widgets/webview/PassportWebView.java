/*
 * A web view that ties page login and logout to the native passport login state. At construction
 * it registers the page login and logout bridge handlers and hands its sender to WebReceiver, so
 * broadcast login, renew and logout actions reach the page through named bridge handlers. Login
 * and renew both run the native auth request, send its result code to the page, then report the
 * response to the callback from setResponseCallback. Subclasses supply goLogin for page logins
 * that arrive without a native auth cookie.
 */
package com.iqiyi.passportsdk.widgets.webview;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import com.github.lzyzsd.jsbridge.CallBackFunction;
import com.google.gson.Gson;
import com.iqiyi.passportsdk.api.Passport;
import com.iqiyi.passportsdk.request.api.PHttpLogin;
import com.iqiyi.passportsdk.request.requestbody.PPostAuthGen;
import com.iqiyi.passportsdk.request.responsebody.IResponseCallback;
import com.iqiyi.passportsdk.request.responsebody.PResponse;
import com.iqiyi.passportsdk.utils.L;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import org.json.JSONObject;

public abstract class PassportWebView extends PBaseWebView {

    private static final String TAG = "PassportWebView";

    /**
     * Static, so it compares across instances; it mirrors the sender this class last handed to
     * WebReceiver.
     */
    private static WebReceiver.IJsSender currentJsSender;

    private Context context;
    private PJsHandler jsHandler;

    /**
     * Holds the page's reply function from the most recent login request that arrived without a
     * native auth cookie.
     */
    private CallBackFunction loginFunc;
    /**
     * May be null; nativeAuthGen checks it before reporting results.
     */
    private IResponseCallback<PResponse<Object>> responseCallback;

    public PassportWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public PassportWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public PassportWebView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    /**
     * Runs after the superclass setup and after this class's field initializers, so viewHandler
     * and jsSender are already non-null here.
     */
    private void init() {
        jsHandler = new PJsHandler(viewHandler);
        registerHandler(jsHandler.getLoginHandler().name(), jsHandler.getLoginHandler());
        registerHandler(jsHandler.getLogoutHandler().name(), jsHandler.getLogoutHandler());
        // WebReceiver keeps one static sender, so the most recently built view receives
        // broadcasts. onDestroy clears it only when this view set it last.
        currentJsSender = jsSender;
        WebReceiver.setJsSender(jsSender);
    }

    public void cleanCache() {
        clearHistory();
        clearCache(true);
        // Before Lollipop the cookie manager needs a sync manager instance to exist; newer
        // versions skip this step.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            CookieSyncManager.createInstance(context);
        }
        // Clears session and persistent cookies so the page loses any login held in cookies.
        CookieManager instance = CookieManager.getInstance();
        instance.setAcceptCookie(true);
        instance.removeSessionCookie();
        instance.removeAllCookie();
    }

    /**
     * The response code is first wrapped as JSON, for example {"code": <code>}, and sent to the
     * page handler named handlerName. The response then moves to the main thread, where the
     * callback gets onResult, or onFailed if the request errors.
     */
    private void nativeAuthGen(final String handlerName, final IResponseCallback<PResponse<Object>> callback) {
        PHttpLogin.authGen(new PPostAuthGen.PReqBody())
                .doOnNext(new Consumer<PResponse<Object>>() {
                    @Override
                    public void accept(PResponse<Object> response) throws Exception {
                        JSONObject obj = new JSONObject();
                        obj.put("code", response.code);
                        callHandler(handlerName, obj.toString(), new CallBackFunction() {
                            @Override
                            public void onCallBack(String data) {
                                L.d(handlerName, data);
                            }
                        });
                    }
                })
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<PResponse<Object>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(PResponse<Object> response) {
                        L.debug(TAG + ":authGen", response.code + ":" + response.msg);
                        if (callback != null) {
                            callback.onResult(response);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        L.error(TAG + ":authGen", e.toString());
                        if (callback != null) {
                            callback.onFailed(e);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * For example, if view A is built and then view B, destroying A leaves B's sender registered
     * in WebReceiver.
     */
    public void onDestroy() {
        if (currentJsSender == jsSender) {
            currentJsSender = null;
            WebReceiver.setJsSender(null);
        }
    }

    private PJsHandler.IViewHandler viewHandler = new PJsHandler.IViewHandler() {
        @Override
        public void onLogin(CallBackFunction func) {
            L.debug(TAG, "Receive web login.");
            // A non-empty native auth cookie means the user is already logged in natively, so the
            // page gets an auth result through jsLogin instead of goLogin being called.
            if (!TextUtils.isEmpty(Passport.INSTANCE.getAuthCookie())) {
                L.debug(TAG, "Native has login.");
                nativeAuthGen("jsLogin", responseCallback);
            } else {
                loginFunc = func;
                goLogin();
            }
        }

        @Override
        public void onLogout(CallBackFunction func) {
            L.debug(TAG, "Receive web logout.");
            // Clears history, cache and cookies, then replies to the page at once with a fixed
            // message.
            cleanCache();
            func.onCallBack("Logout successful.");
        }
    };

    /**
     * Bridges WebReceiver broadcasts to this view. Login and renew each fetch a fresh auth code
     * for the page, while logout only notifies the page's jsLogout handler.
     */
    private WebReceiver.IJsSender jsSender = new WebReceiver.IJsSender() {
        @Override
        public void jsLogout() {
            goJsLogout("jsLogout");
        }

        @Override
        public void recvLogin() {
            goRecvLogin("jsLogin");
        }

        @Override
        public void jsRenew() {
            goJsRenew("jsRenew");
        }
    };

    public void setResponseCallback(IResponseCallback<PResponse<Object>> callback) {
        this.responseCallback = callback;
    }

    private void goRecvLogin(String handlerName) {
        L.debug(TAG + ":goRecvLogin", handlerName);
        nativeAuthGen(handlerName, responseCallback);
    }

    private void goJsRenew(String handlerName) {
        L.debug(TAG + ":goJsRenew", handlerName);
        nativeAuthGen(handlerName, responseCallback);
    }

    private void goJsLogout(String handlerName) {
        L.debug(TAG + ":goJsLogout", handlerName);
        // Sends an empty payload; the page's reply is only logged.
        callHandler(handlerName, "", new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                L.d("js_logout", data);
            }
        });
    }

    /**
     * Sends the serialized request body to the page instead of making the native request.
     */
    private void webAuthGen(final String handlerName) {
        PPostAuthGen.PReqBody body = new PPostAuthGen.PReqBody();
        String json = new Gson().toJson(body);
        callHandler(handlerName, json, new CallBackFunction() {
            @Override
            public void onCallBack(String data) {
                L.d(handlerName, data);
            }
        });
    }

    /**
     * Called when the page asks to log in and no native auth cookie exists; the page's reply
     * function has just been stored in loginFunc.
     */
    public abstract void goLogin();

}
