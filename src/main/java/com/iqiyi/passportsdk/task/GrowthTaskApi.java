package com.iqiyi.passportsdk.task;

import com.iqiyi.passportsdk.callback.ApiCallback;
import com.iqiyi.passportsdk.http.HttpRequest2;
import com.iqiyi.passportsdk.http.RequestCallback;
import com.iqiyi.passportsdk.request.annotation.RequestMethod;
import com.iqiyi.passportsdk.request.annotation.RequestParam;
import com.iqiyi.passportsdk.request.annotation.RequestPath;
import com.iqiyi.passportsdk.utils.JsonUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.PassportAccountInfo;

import org.json.JSONObject;

/**
 * The user's growth (point) tasks: the profile page asks for them to know whether filling in the
 * avatar or nickname earns points (data: groups of tasks, each with its channelCode).
 */
public class GrowthTaskApi {

    interface IGrowthTaskApi {
        @RequestMethod(0)
        @RequestPath("https://passport.vendor.example/apis/task/growth_tasks.action")
        HttpRequest2<JSONObject> growthTasks(@RequestParam("authcookie") String authcookie);
    }

    /** Asks for the logged-in user's growth tasks; the whole answer goes to onSuccess on "A00000". */
    public void fetchGrowthTasks(final ApiCallback<JSONObject> callback) {
        HttpRequest2<JSONObject> request = AppContext.createApi(IGrowthTaskApi.class).growthTasks(PassportAccountInfo.getAuthCookie());
        request.setCallback(new RequestCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject json) {
                String code = JsonUtils.readString(json, "code");
                if ("A00000".equals(code)) {
                    callback.onSuccess(json);
                } else {
                    callback.onFailed(code, JsonUtils.readString(json, "msg"));
                }
            }

            @Override
            public void onFailed(Object error) {
                callback.onNetworkError(error instanceof Throwable ? (Throwable) error : null);
            }
        });
        AppContext.getHttpClient().sendRequest(request);
    }
}
