/*
 * Drives QQ login and profile lookup through the Tencent SDK and forwards WeChat and QQ tokens to
 * the passport login endpoints. goQQLogin and goQQInfo store the activity, callback and mode in
 * the enum's shared fields, then call qq, which starts the SDK login with a BaseUiListener. That
 * listener reads the same fields when the SDK answers. For QQ_INFO, a finished login is chained
 * into a UserInfo request with a second listener, and its JSON is what reaches the callback.
 * Because the fields are shared, a new call before the previous listener fires replaces the
 * callback and mode it will use.
 */
package com.iqiyi.passportsdk.api;

import android.app.Activity;

import com.iqiyi.passportsdk.request.api.PHttpLogin;
import com.iqiyi.passportsdk.request.requestbody.PGetWechatLogin;
import com.iqiyi.passportsdk.request.requestbody.PPostThirdPartyTokenLogin;
import com.iqiyi.passportsdk.request.responsebody.IDoubleCallback;
import com.iqiyi.passportsdk.request.responsebody.LoginObserver;
import com.iqiyi.passportsdk.utils.L;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.lang.ref.WeakReference;

import org.json.JSONObject;

/**
 * 第三方接口封装管理类
 */
public enum PManagerThirds {
    INSTANCE();
    private static final String TAG = "PManagerThirds";

    private Tencent mTencent;
    /**
     * Held weakly so the SDK flow does not keep a finished activity alive; qq and the QQ_INFO
     * branch read it through get().
     */
    private WeakReference<Activity> activity;
    private IQQCallback callback;
    /**
     * Either QQ_LOGIN or QQ_INFO; chooses what BaseUiListener does after a successful login.
     */
    private String type;

    public static final String QQ_INFO = "qq_info";
    public static final String QQ_LOGIN = "qq_login";

    public interface IQQCallback {
        void callback(JSONObject jsonObject);

        Tencent getTencent();
    }

    /**
     * 获取QQ用户信息
     *
     * @param activity activity
     * @param iqqcallback callback
     */
    protected void goQQInfo(Activity activity, IQQCallback iqqcallback) {
        L.debug(TAG + ":goQQInfo", "start get info.");
        this.callback = iqqcallback;
        this.activity = new WeakReference<>(activity);
        type = QQ_INFO;
        qq();
    }

    /**
     * 获取QQ登录信息
     *
     * @param activity activity
     * @param iqqcallback callback
     */
    protected void goQQLogin(Activity activity, IQQCallback iqqcallback) {
        L.debug(TAG + ":goQQLogin", "start login.");
        this.callback = iqqcallback;
        this.activity = new WeakReference<>(activity);
        type = QQ_LOGIN;
        qq();
    }

    private void qq() {
        // Returns silently if the activity has been collected or no callback was given, so nothing
        // is reported in those cases.
        if (activity == null || activity.get() == null) {
            return;
        }
        if (callback == null) {
            return;
        }
        // The SDK instance is taken from the caller on every call; a null one is thrown as an
        // exception rather than reported through the callback.
        mTencent = callback.getTencent();
        if (mTencent == null) {
            throw new NullPointerException("Must set getTencent() in IQQCallback, tencent can not be null.");
        }
        mTencent.login(activity.get(), "all", new BaseUiListener(true));
    }

    /**
     * 微信登录
     */
    protected void goWechatLogin(String code, IDoubleCallback<PGetWechatLogin.PRespBody> callback) {
        // The request pairs the WeChat authorization code with getUnionApp() from Passport's
        // configs.
        PGetWechatLogin.PReqBody reqBody = new PGetWechatLogin.PReqBody(code, Passport.INSTANCE.configs().getUnionApp());
        PHttpLogin.wechatLogin(reqBody).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(callback, PGetWechatLogin.PRespBody.class));
    }

    /**
     * QQ登录
     */
    protected void requestQQLogin(PPostThirdPartyTokenLogin.PReqBody reqBody,
                            IDoubleCallback<PPostThirdPartyTokenLogin.PRespBody> callback) {
        PHttpLogin.qqLogin(reqBody).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new LoginObserver(callback, PPostThirdPartyTokenLogin.PRespBody.class));
    }

    protected class BaseUiListener implements IUiListener {
        /**
         * True for the listener passed to Tencent.login, false for the one used by the follow-up
         * UserInfo request.
         */
        private boolean isLogin;

        public BaseUiListener(boolean isLogin) {
            this.isLogin = isLogin;
        }

        @Override
        public void onComplete(Object o) {
            // A null or non-JSON result is reported as callback(null), the same signal used for
            // errors and cancellation.
            if (o == null || !(o instanceof JSONObject)) {
                L.debug(TAG + ":" + type, "isLogin:" + isLogin + ",response is null.");
                if (callback != null) {
                    callback.callback(null);
                }
                mTencent.releaseResource();
                return;
            }
            JSONObject response = (JSONObject) o;
            L.debug(TAG + ":" + type, "isLogin:" + isLogin + ",success.");
            if (isLogin) {
                if (type.equals(QQ_LOGIN)) {
                    if (callback != null) {
                        callback.callback(response);
                    }
                    mTencent.releaseResource();
                } else if (type.equals(QQ_INFO)) {
                    // Loads the token and openid from the login result into mTencent, so
                    // getQQToken below carries them into the UserInfo request.
                    mTencent.setAccessToken(response.optString("access_token"),
                            "" + response.optString("expires_in"));
                    mTencent.setOpenId(response.optString("openid"));
                    UserInfo info = new UserInfo(activity.get(), mTencent.getQQToken());
                    info.getUserInfo(new BaseUiListener(false));
                }
            } else {
                if (callback != null) {
                    callback.callback(response);
                }
            }

        }

        @Override
        public void onError(UiError uiError) {
            L.error(TAG + ":" + type, "isLogin:" + isLogin + "," + uiError.toString());
            if (callback != null) {
                callback.callback(null);
            }
            mTencent.releaseResource();
        }

        @Override
        public void onCancel() {
            L.error(TAG + ":" + type, "isLogin:" + isLogin + ", cancel.");
            if (callback != null) {
                callback.callback(null);
            }
            mTencent.releaseResource();
        }
    }
}
