/*
 * Receives a login HTTP response, parses it into a PResponse of the given generic type, and hands
 * it to the IDoubleCallback together with the raw JSON. Before that hand-off, it looks for an auth
 * cookie in the parsed data by reflection on the data object's declared fields. When a cookie is
 * found, it starts a follow-up user-info request whose outcome goes to the user-info module
 * registered with PassportClient, if there is one. A null body, a failed read and a stream error
 * are all reported through onFailed.
 */
package com.iqiyi.passportsdk.request.responsebody;

import android.text.TextUtils;

import com.iqiyi.passportsdk.api.Passport;
import com.iqiyi.passportsdk.api.PassportClient;
import com.iqiyi.passportsdk.request.requestbody.PPostUserInfo;
import com.iqiyi.passportsdk.utils.AnalyseResponseBodyUtils;
import com.iqiyi.passportsdk.utils.L;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Type;

import okhttp3.ResponseBody;

public class LoginObserver<T> implements Observer<ResponseBody> {
    /**
     * The tag is static, so each constructor call overwrites it for every instance, and log lines
     * from any observer carry the type of the most recently created one.
     */
    private static String tag = "LoginObserver";

    private IDoubleCallback<T> doubleCallback;
    private Type type;

    /**
     * Constructor params:
     *  1. IDoubleCallback is custom class, you can provide your own callback method for analysing responseBody
     *  2. Type is type class for generic type
     *
     * @param callback   callback for analysing string
     * @param type the class type of the T
     */
    public LoginObserver(IDoubleCallback<T> callback, Type type) {
        this.doubleCallback = callback;
        this.type = type;
        tag = type.toString();
    }

    @Override
    public void onSubscribe(Disposable d) {
    }

    @Override
    public void onNext(ResponseBody responseBody) {
        if (responseBody == null) {
            L.error(tag, "Request has returned a null object.");
            if (doubleCallback != null) {
                doubleCallback.onFailed(new NullPointerException("Request has returned a null object."));
            }
            return;
        }

        L.debug(tag, "Login success");
        String jsonStr = null;
        PResponse<T> pResponse;

        try {
            // string() consumes the body, so it is read once and the text is kept in jsonStr for
            // both parsing and the callback.
            jsonStr = responseBody.string();
            pResponse = AnalyseResponseBodyUtils.analyseResponseBody(jsonStr, type);
        } catch (IOException e) {
            e.printStackTrace();
            if (doubleCallback != null) {
                doubleCallback.onFailed(e);
            }
            return;
        }

        // The user-info request is launched before onResult is delivered. If no cookie is found,
        // getUserInfo returns without sending anything.
        getUserInfo(getAuthCookie(pResponse.data));

        if (doubleCallback != null) {
            doubleCallback.onResult(pResponse, jsonStr);
        }
    }

    @Override
    public void onError(Throwable e) {
        L.error(tag + ":observer", e.toString());
        if (doubleCallback != null) {
            doubleCallback.onFailed(e);
        }
    }

    @Override
    public void onComplete() {
    }

    /**
     * Reads the authcookie (or cookie_qencry) field of the response data.
     *
     * @param obj the data of the response
     * @return String type of authCookie
     */
    private String getAuthCookie(T obj) {
        // Null data yields an empty string, which getUserInfo treats as having no cookie.
        if (obj == null)
            return "";

        // Only fields declared directly on the data class are searched, not inherited ones. Names
        // match case-insensitively, so "AuthCookie" or "COOKIE_QENCRY" also match, and whichever
        // matching field reflection returns first is used.
        Field[] field = obj.getClass().getDeclaredFields();
        for (Field f : field) {
            f.setAccessible(true);
            if (f.getName().equalsIgnoreCase("authcookie")
                    || f.getName().equalsIgnoreCase("cookie_qencry")) {
                try {
                    return (String) f.get(obj);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }

                // If reading the field fails, the loop stops and an empty string is returned; the
                // other field name is not tried.
                break;
            }
        }
        return "";
    }

    /**
     * Requests the user info with the auth cookie after login.
     *
     * @param authCookie String type
     */
    private void getUserInfo(String authCookie) {
        if (TextUtils.isEmpty(authCookie))
            return;

        String fields = null;
        // With no user-info module registered, fields stays null and doAfterLogin is still called.
        if (PassportClient.INSTANCE.getModuleUserInfo() != null) {
            fields = PassportClient.INSTANCE.getModuleUserInfo().fields();
        }

        Passport.INSTANCE.doAfterLogin(authCookie, fields, new IDoubleCallback<PPostUserInfo.PRespBody>() {
            @Override
            public void onResult(PResponse<PPostUserInfo.PRespBody> pResponse, String responseStr) {
                L.d(tag, pResponse.code + ":" + pResponse.msg);
                // The module is looked up again inside each callback rather than captured, so
                // whichever module is registered when the response arrives receives the raw
                // response text.
                if (PassportClient.INSTANCE.getModuleUserInfo() != null) {
                    PassportClient.INSTANCE.getModuleUserInfo().userInfoCallback()
                            .onResult(responseStr);
                }
            }

            @Override
            public void onFailed(Throwable e) {
                L.e(tag, e.toString());
                if (PassportClient.INSTANCE.getModuleUserInfo() != null) {
                    PassportClient.INSTANCE.getModuleUserInfo().userInfoCallback().onFailed(e);
                }
            }
        });
    }
}
