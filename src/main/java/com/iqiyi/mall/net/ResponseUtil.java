/*
 * Reduces a Retrofit response or a thrown error to a State holding a success flag, a code, a page
 * error message and a short toast message. checkResult(Response) tests for a null response, the
 * HTTP status, a null body and the body's own success flag, in that order, and stops at the first
 * failure. checkResult(Throwable) maps timeouts and refused connections to fixed codes. The is*
 * helpers compare a stored code against those constants.
 */
package com.iqiyi.mall.net;

import android.text.TextUtils;

import com.iqiyi.mall.net.reponse.BaseResponse;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Response;

public class ResponseUtil {
    public static final String MSG_TOAST_ERROR = "内容加载失败";
    public static final String MSG_ERROR = "页面出错了，点击页面重试";
    public static final String CODE_ERROR_DEFAULT = "error";
    public static final String CODE_TIME_OUT = "408";
    public static final String CODE_NO_NETWORK = "999";
    public static final String CODE_SUCESS = "A00000";

    /**
     * Example: an HTTP 404 yields code "404", with errMsg and toastMsg set to the status message;
     * a 200 whose body reports failure yields the body's code. A fully successful response keeps
     * the State defaults, so its code is CODE_SUCESS rather than the body's code.
     */
    public static <T extends BaseResponse> State checkResult(Response<T> response) {
        State state = new State();
        if (response == null) {
            state.isSucess = false;
            state.errMsg = MSG_ERROR;
            state.code = CODE_ERROR_DEFAULT;
            return state;
        }

        if (!response.isSuccessful()) {
            state.isSucess = false;
            state.errMsg = response.message();
            state.toastMsg = response.message();
            state.code = response.code() + "";
            return state;
        }

        if (response.body() == null) {
            state.isSucess = false;
            state.errMsg = MSG_ERROR;
            state.code = CODE_ERROR_DEFAULT;
            return state;
        }

        if (!response.body().isSuccess()) {
            state.isSucess = false;
            // With an empty server message, the page text falls back to MSG_ERROR and toastMsg
            // keeps its default MSG_TOAST_ERROR.
            if (TextUtils.isEmpty(response.body().getMsg())) {
                state.errMsg = MSG_ERROR;
            } else {
                state.errMsg = response.body().getMsg();
                state.toastMsg = response.body().getMsg();
            }

            state.code = response.body().getCode();
        }

        return state;
    }

    /**
     * Starts from a generic failure, so null and unrecognised throwables still return a failed
     * State with code "error".
     */
    public static State checkResult(Throwable t) {
        State state = new State();
        state.isSucess = false;
        state.code = CODE_ERROR_DEFAULT;
        state.errMsg = MSG_ERROR;
        if (t == null) {
            return state;
        }

        // A timeout becomes code "408" and a ConnectException becomes "999"; any other throwable
        // keeps the generic values set above.
        if (t instanceof SocketTimeoutException) {
            state.code = CODE_TIME_OUT;
            state.errMsg = "似乎与网络失去联络了\n点击页面重新连线";
            state.toastMsg = "网络请求超时，请稍后重试";
        } else if (t instanceof ConnectException) {
            state.code = CODE_NO_NETWORK;
            state.errMsg = "没有网络连接\n请检查网络后点击页面重试";
            state.toastMsg = "没有网络连接";
        }

        return state;
    }

    /**
     * Defaults describe success, so fields that checkResult leaves untouched read as a successful
     * result.
     */
    public static class State {
        public boolean isSucess = true;
        public String code = CODE_SUCESS;
        public String errMsg = MSG_ERROR;
        public String toastMsg = MSG_TOAST_ERROR;
    }

    /**
     * Null-safe because the constant is the receiver; the other two checks work the same way.
     */
    public static boolean isNoNetWork(String code) {
        if (CODE_NO_NETWORK.equals(code)) {
            return true;
        }
        return false;
    }

    public static boolean isSucess(String code) {
        if (CODE_SUCESS.equals(code)) {
            return true;
        }
        return false;
    }

    public static boolean isTimeOut(String code) {
        if (CODE_TIME_OUT.equals(code)) {
            return true;
        }
        return false;
    }
}
