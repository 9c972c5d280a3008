/*
 * Turns a Retrofit response or a thrown error into an ApiResult holding a success flag, a string
 * code and a user message. fromResponse checks in order for no response, an HTTP status outside
 * the successful range, an empty body, and a body that reports failure. fromThrowable maps
 * timeouts to "408" and connection failures to "999", which isTimeoutCode and isNoNetworkCode
 * recognise.
 */
package com.iqiyi.mall.fanfan.util;

import android.text.TextUtils;

import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.net.reponse.BaseResponse;

import java.net.ConnectException;
import java.net.SocketTimeoutException;

import retrofit2.Response;

public class ApiErrorUtil {

    /** A checked result carries no code when it succeeded (see fromResponse), or the server's success code. */
    public static boolean isSuccess(String code) {
        return isEmptyCode(code) || BaseResponse.CODE_SUCCESS.equals(code);
    }

    public static boolean isNoNetworkCode(String code) {
        if ("999".equals(code)) {
            return true;
        }
        return false;
    }

    public static boolean isEmptyCode(String code) {
        if ("".equals(code)) {
            return true;
        }
        return false;
    }

    public static boolean isTimeoutCode(String code) {
        if ("408".equals(code)) {
            return true;
        }
        return false;
    }

    public static <T extends BaseResponse> ApiResult fromResponse(Response<T> response) {
        ApiResult result = new ApiResult();

        if (response == null) {
            result.success = false;
            result.message = defaultErrorMsg;
            result.code = "error";
            return result;
        }

        // An HTTP failure keeps the status as text; for example a 404 becomes code "404", and an
        // HTTP 408 also matches isTimeoutCode.
        if (!response.isSuccessful()) {
            result.success = false;
            result.message = response.message();
            result.code = "" + response.code();
            return result;
        }

        if (response.body() == null) {
            result.success = false;
            result.message = defaultErrorMsg;
            result.code = "error";
            return result;
        }

        // A failing body keeps the server's own code; an empty server message falls back to
        // defaultErrorMsg.
        if (!response.body().isSuccess()) {
            result.success = false;
            if (TextUtils.isEmpty(response.body().getMsg())) {
                result.message = defaultErrorMsg;
            } else {
                result.message = response.body().getMsg();
            }
            result.code = response.body().getCode();
        }

        return result;
    }

    public static ApiResult fromThrowable(Throwable t) {
        ApiResult result = new ApiResult();

        result.success = false;
        result.code = "error";
        result.message = defaultErrorMsg;

        if (t == null) {
            return result;
        }
        // The two checks are independent; any other throwable keeps code "error" and the default
        // message.
        if (t instanceof SocketTimeoutException) {
            //超时
            result.code = "408";
            result.message = ResourceUtil.getString(R.string.weak_network_tip);
        }

        if (t instanceof ConnectException) {
            //网络错误
            result.code = "999";
            result.message = ResourceUtil.getString(R.string.no_network_tip);
        }

        return result;
    }

    /**
     * The string is looked up once, when the class is initialised, before any method here runs.
     */
    final static public String defaultErrorMsg = ResourceUtil.getString(R.string.server_error_msg_default);

    public static class ApiResult {
        /**
         * These defaults describe success; fromResponse only overwrites them on failure.
         */
        public boolean success = true;
        public String code = "";
        public String message = "";

        public boolean isSuccess() {
            return success;
        }
    }
}
