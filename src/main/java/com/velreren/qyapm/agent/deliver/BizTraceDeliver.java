/*
 * Turns the business traces of an activity into a JSON array and posts it as a msg= form body to
 * the qos endpoint, keeping failed posts for later. buildBizTraceJson copies each trace's base
 * fields and extension fields, trimming and URL-encoding some text values. deliverBizTrace sends
 * the result asynchronously; on a non-2xx status it saves the payload in NetRecoveryStorage under
 * a random id. recover later re-posts such a saved payload synchronously while startup reporting
 * is enabled.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.ActivityTraceModel;
import com.velreren.qyapm.agent.android.model.BizTraceModel;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logging.ApmLog;
import com.velreren.qyapm.agent.network.HttpSender;
import com.velreren.qyapm.agent.storage.NetRecoveryStorage;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class BizTraceDeliver extends Deliver{


    /**
     * Returns a JSON array string with one object per trace that has an extension object; traces
     * without one are left out, and null or empty input gives "[]". An exception in any trace
     * stops the loop, and the objects added before it are still returned.
     */
    protected static String buildBizTraceJson(ActivityTraceModel data) {
        JSONArray jsonArray = new JSONArray();

        try {
            if (data != null && data.getBizTraces() != null && data.getBizTraces().size() > 0) {
                for (BizTraceModel model : data.getBizTraces()) {
                    JSONObject json = buildBaseJson(model);

                    JSONObject extjson = model.getExtJson();
                    if (extjson != null) {
                        Iterator<String> it = extjson.keys();
                        // ct and t are set before the extension keys are copied, so an extension
                        // key of the same name replaces them.
                        json.put("ct", "bizlink");
                        json.put("t", 11);
                        while (it.hasNext()) {
                            String key = it.next();
                            Object obj = extjson.get(key);
                            if (obj == null) {
                                continue;
                            }

                            // Maps the key to a case number, with 65535 meaning any other key.
                            // query, errmsg and tberrmsg are trimmed and encoded, tbiztp is only
                            // encoded, and the rest go in unchanged, e.g. a key "dur" with value
                            // 12 is stored as the number 12.
                            char c = 65535;
                            switch (key) {
                                case "query": {
                                    c = 0;
                                    break;
                                }
                                case "errmsg": {
                                    c = 1;
                                    break;
                                }
                                case "tberrmsg": {
                                    c = 2;
                                    break;
                                }
                                case "tbiztp": {
                                    c = 3;
                                    break;
                                }
                            }

                            switch (c) {
                                case 0:
                                case 1:
                                case 2: {
                                    // long text fields are cut to 1024 chars before encoding
                                    String objstr = String.valueOf(obj);
                                    if (objstr != null) {
                                        if (objstr.length() > 1024) {
                                            objstr = objstr.substring(0, 1024);
                                        }
                                        // URLEncoder turns spaces into + and most other symbols
                                        // into %XX, so the stored text can exceed 1024 chars, e.g.
                                        // 1024 '/' characters become 3072.
                                        json.put(key, URLEncoder.encode(objstr, "UTF-8"));
                                    }
                                    break;
                                }
                                case 3: {
                                    String objstr = String.valueOf(obj);
                                    if (objstr != null) {
                                        json.put(key, URLEncoder.encode(objstr, "UTF-8"));
                                    }
                                    break;
                                }
                                default: {
                                    json.put(key, obj);
                                    break;
                                }
                            }
                        }

                        // berrno and code are read back from the built object, so they may come
                        // from the extension or from earlier fields; a missing or unreadable value
                        // leaves the default 0 or empty string.
                        long berrno = 0;
                        try {
                            if (json.has("berrno")) {
                                berrno = json.getLong("berrno");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        String code = "";
                        try {
                            if (json.has("code")) {
                                code = json.getString("code");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // the query is only kept for failed calls
                        if (code.equals("200") && berrno == 0) {
                            // The key is set to an empty string rather than removed, so it is
                            // still sent. Only code "200" together with berrno 0 clears it; for
                            // example, code "500" or berrno 3 keeps the encoded query.
                            json.put("query", "");
                        }

                        ApmLog.logErrorBiz("BizTraceDeliver, add json : " + json.toString());
                        jsonArray.put(json);
                    }
                }
            }
        } catch (Exception e) {
            ApmLog.logErrorBiz("BizTraceDeliver, request buildJsonHttp exception !!!");
            e.printStackTrace();
        }

        return jsonArray.toString();
    }

    /**
     * With no traces, the array "[]" is still posted. The callback gets the HTTP status, and any
     * status outside 200..299, e.g. 404 or 503, stores the exact JSON string under "<random
     * uuid>_biztrace" for recover to resend.
     */
    public static void deliverBizTrace(final ActivityTraceModel data) {
        try {
            final String json = buildBizTraceJson(data);

            if (json == null) {
                return;
            }

            ApmLog.logErrorBiz("BizTraceDeliver, request : " + json);

            postWithCallback(AgentConfig.getScheme() + "://msg.qy.net/qos", json, new HttpSender.Callback2() {
                @Override
                public void onResult(int statusCode) {
                    ApmLog.logErrorBiz("BizTraceDeliver, request response code : " + statusCode);
                    if (statusCode < 200 || statusCode > 299) {
                        String requestId = UUID.randomUUID().toString() + "_biztrace";
                        NetRecoveryStorage storage = NetRecoveryStorage.getInstance();
                        storage.save(requestId, json);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Resends a stored payload to the same endpoint with postSync, so the caller waits for the
     * send. Null or empty messages are ignored, and with startup reporting off only a log line is
     * written.
     */
    public void recover(String message) {
        if (message != null && !message.equals("")) {
            try {
                if (AgentConfig.isStartupEnabled()) {
                    ApmLog.logErrorBiz("BizTraceDeliver, recovery msg.qy.net/qos " + message);
                    postSync(AgentConfig.getScheme() + "://msg.qy.net/qos", message);
                } else {
                    ApmLog.logErrorBiz("BizTraceDeliver, msg.qy.net/qos recovery switch false");
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

    }
}
