/*
 * Asks the passport server whether an account is registered and reports the answer to an
 * IPsdkCallback<Boolean> on the UI thread. checkAccount builds a GET URL from the configured agent
 * type and the URL-encoded account, and lets PassportHost rewrite it. OkHttp then sends it
 * asynchronously. The three callback helpers post success, server failure or network error to the
 * UI thread. changeType is an RxJava mapping that parses a body into a PResponse and calls the
 * callback directly, on whatever thread runs the mapping.
 */
package com.iqiyi.passportsdk.api;

import com.iqiyi.passportsdk.config.IConfig;
import com.iqiyi.passportsdk.config.PassportHost;
import com.iqiyi.passportsdk.request.PCode;
import com.iqiyi.passportsdk.request.requestbody.PPostCheckAccountSend;
import com.iqiyi.passportsdk.request.responsebody.IPsdkCallback;
import com.iqiyi.passportsdk.request.responsebody.PResponse;
import com.iqiyi.passportsdk.utils.AnalyseResponseBodyUtils;
import com.iqiyi.passportsdk.utils.PsdkHandler;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 检查账号是否存在
 */
public class PManagerCheckAccount {


    /**
     * 检查该账号是否存在注册
     * @param account 账号
     * @param callback IPsdkCallback
     */
    public static void checkAccount(String account, IPsdkCallback<Boolean> callback) {
        IConfig config = Passport.INSTANCE.configs();
        // Without Passport configs, nothing is sent and the callback gets a network error.
        if (config == null) {
            callbackOnNetwrokError(callback,new Exception("config not init"));
            return;
        }

        String url,agenttype;
        agenttype = config.getAgentType();
        String encodedAccount;
        try {
            // A null account is not encoded, so string concatenation puts the text "null" into the
            // URL.
            encodedAccount = account == null ? null : URLEncoder.encode(account, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // Falls back to the raw account if UTF-8 encoding is reported as unsupported.
            encodedAccount = account;
        }
        url = "https://passport.example/apis/user/check_account.action?agenttype="+agenttype+"&account="+encodedAccount;
        url = PassportHost.rewrite(url);
        OkHttpClient okHttpClient = new OkHttpClient();
        Request request = new Request.Builder().url(url).build();
        // enqueue returns at once, and OkHttp runs onFailure or onResponse on its own threads,
        // which is why every result goes through the UI-thread helpers.
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callbackOnNetwrokError(callback,e);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (response != null && response.body() != null) {
                    // The HTTP status is not checked: any body is parsed, and a body that is not
                    // JSON reaches onNetworkError through the JSONException path.
                    String bodyString = response.body().string();
                    try {
                        JSONObject jsonObject = new JSONObject(bodyString);
                        String code = jsonObject.optString("code");

                        String msg = jsonObject.optString("msg");
                        // Only "A00000" counts as success. optBoolean turns a missing or
                        // non-boolean data field into false. Any other code, including an empty
                        // one from a missing field, goes to onFailed with the server's msg.
                        if ("A00000".equals(code)) {
                            boolean data = jsonObject.optBoolean("data");
                            callbackForSuccess(callback,data);
                        } else {
                            callbackForFailed(callback,code,msg);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        callbackOnNetwrokError(callback,e);
                    }
                } else {
                    // A null response or body is reported as a network error with a null
                    // exception.
                    callbackOnNetwrokError(callback,null);
                }
            }
        });
    }

    /**
     * Each helper checks for a null callback inside the posted Runnable, so checkAccount also
     * accepts a null callback.
     */
    private static void callbackForSuccess(final IPsdkCallback<Boolean> psdkCallback, final boolean isRegister) {
        PsdkHandler.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (psdkCallback != null) {
                    psdkCallback.onSuccess(isRegister);
                }
            }
        });
    }

    private static void callbackForFailed(final IPsdkCallback psdkCallback, final String code,final String msg) {
        PsdkHandler.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (psdkCallback != null) {
                    psdkCallback.onFailed(code,msg);
                }
            }
        });
    }

    private static void callbackOnNetwrokError(final IPsdkCallback psdkCallback, final Exception ex) {
        PsdkHandler.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (psdkCallback != null) {
                    psdkCallback.onNetworkError(ex);
                }
            }
        });
    }

    private static Function<ResponseBody, Observable<PResponse<PPostCheckAccountSend.PRespBody>>> changeType(
            final IPsdkCallback<Boolean> callback) {
        return new Function<ResponseBody, Observable<PResponse<PPostCheckAccountSend.PRespBody>>>() {
            @Override
            public Observable<PResponse<PPostCheckAccountSend.PRespBody>> apply(ResponseBody responseBody)
                    throws Exception {
                if (responseBody == null) {
                    return Observable.error(new NullPointerException("ResponseBody is null."));
                }
                String bodyString = responseBody.string();
                PResponse<PPostCheckAccountSend.PRespBody> pResponse = AnalyseResponseBodyUtils
                        .analyseResponseBody(bodyString, PPostCheckAccountSend.PRespBody.class);
                if (pResponse == null) {
                    // A body that cannot be parsed becomes an Observable error that carries the
                    // raw text.
                    return Observable.error(new NullPointerException("UserInfo analyse failed: " + bodyString));
                }
                if (pResponse.code.equals(PCode.A00000.getValue())) {
                    if (callback != null) {
                        callback.onSuccess(pResponse.data.alreadyReg);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailed(pResponse.code, pResponse.msg);
                    }
                }
                // The PResponse is emitted on success and on server failure alike, so downstream
                // sees a failure code as a value, not as an error.
                return Observable.just(pResponse);
            }
        };
    }
}
