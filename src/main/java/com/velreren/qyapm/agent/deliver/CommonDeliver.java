/*
 * Sends a generic model to a URL carried by the model itself, as a one-element JSON array made of
 * base fields, plugin fields and URL-encoded extension values. deliverCommon posts asynchronously
 * and, when the model's retry value is 1, stores failed payloads in NetRecoveryStorage under an id
 * that starts with the URL. recover takes a URI and a payload and resends them synchronously while
 * startup reporting is enabled.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.CommonModel;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logging.ApmLog;
import com.velreren.qyapm.agent.network.HttpSender;
import com.velreren.qyapm.agent.storage.NetRecoveryStorage;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonDeliver extends Deliver{

    /**
     * Any exception, including one from a null bean, is caught and logged. No object is added in
     * that case, so "[]" is returned.
     */
    protected static String buildCommonJson(CommonModel bean) {
        JSONArray jsonArray = new JSONArray();

        try {
            JSONObject json = buildBaseJson(bean);
            json.put("crpo", bean.getCrpo());
            json.put("plg", bean.getPlg());
            json.put("plgv", bean.getPlgv());

            JSONObject extjson = bean.getExtJson();
            if (extjson != null) {
                Iterator<String> it = extjson.keys();
                while (it.hasNext()) {
                    String key = it.next();
                    // Each extension value is read as a string and URL-encoded, so values arrive
                    // percent-encoded, e.g. "a b" becomes "a+b".
                    json.put(key, URLEncoder.encode(extjson.getString(key), "UTF-8"));
                }
            }
            jsonArray.put(json);
        } catch (Exception e) {
            ApmLog.logErrorDeliver("CommonDeliver, request buildJsonHttp exception !!!");
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    public static void deliverCommon(final CommonModel bean) {
        try {

            // The JSON is built before the null check; for a null bean the builder catches the
            // failure itself, and the early return below follows.
            final String json = buildCommonJson(bean);
            if (bean == null || bean.getUrl() == null) {
                ApmLog.logErrorDeliver("CommonDeliver, url is null!");
                return;
            }

            final int retry = bean.getRetry();
            final String url = bean.getUrl();
            ApmLog.logErrorDeliver("CommonDeliver, url : " + url);
            ApmLog.logErrorDeliver("CommonDeliver, request : " + json);
            postWithCallback(url, json, new HttpSender.Callback2() {
                @Override
                public void onResult(int statusCode) {
                    ApmLog.logErrorBiz("CommonDeliver, request response code : " + statusCode);
                    if (statusCode < 200 || statusCode > 299) {
                        // Only a retry value of exactly 1 keeps a failed payload. The stored id is
                        // the target URL, then "_", a random UUID and "_commonDeliver", so the
                        // destination is part of the id.
                        if (retry == 1) {
                            String requestId = url + "_" + UUID.randomUUID().toString() + "_commonDeliver";
                            NetRecoveryStorage storage = NetRecoveryStorage.getInstance();
                            storage.save(requestId, json);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike the other recover methods, the target URI is passed in. Null or empty messages are
     * skipped, and when startup reporting is off only a log line is written.
     */
    public void recover(String uri, String message) {
        if (message != null && !message.equals("")) {
            try {
                if (AgentConfig.isStartupEnabled()) {
                    ApmLog.logErrorBiz("CommonDeliver, recovery " + uri + message);
                    postSync(uri, message);
                } else {
                    ApmLog.logErrorBiz("CommonDeliver, msg.qy.net/qos recovery switch false");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }

}
