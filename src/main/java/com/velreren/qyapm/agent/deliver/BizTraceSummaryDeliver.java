/*
 * Builds per-key summary records of business traces (counts, total, average and maximum time) and
 * posts them as one JSON array to the qos endpoint. deliverBizTraceSummary checks the list, calls
 * buildBizTraceSummaryJson and sends the string asynchronously. The callback only logs the status,
 * so failed summaries are not kept for resending.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.BizTraceSummaryList;
import com.velreren.qyapm.agent.android.model.BizTraceSummaryModel;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logging.ApmLog;
import com.velreren.qyapm.agent.network.HttpSender;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BizTraceSummaryDeliver extends Deliver {

    /**
     * Exceptions are thrown to the caller instead of being caught per record, so one bad record
     * drops the whole batch. A null or empty list gives "[]".
     */
    protected static  String buildBizTraceSummaryJson(List<BizTraceSummaryModel> beans) throws JSONException, UnsupportedEncodingException, RuntimeException {
        JSONArray jsonArray = new JSONArray();

        if (beans != null && beans.size() > 0) {
            for (BizTraceSummaryModel data : beans) {
                JSONObject json = buildBaseJson(data);

                // rn is the current time in milliseconds, read separately for each record.
                json.put("rn", URLEncoder.encode("" + System.currentTimeMillis(), "UTF-8"));
                json.put("ct", "bizlinksum");
                json.put("t", URLEncoder.encode("11", "UTF-8"));
                // This replaces the pu value that buildBaseJson set, so here pu carries the OS
                // version. Also, t is the encoded string "11" rather than the number used for
                // single traces.
                json.put("pu", URLEncoder.encode(AgentConfig.getOsVersion(), "UTF-8"));
                json.put("iqid", URLEncoder.encode(AgentConfig.getAppKey(), "UTF-8"));
                json.put("model", URLEncoder.encode(data.getUaModel(), "UTF-8"));
                json.put("ntwk", data.getNetwork());
                json.put("osv", URLEncoder.encode(data.getOsVersion(), "UTF-8"));
                json.put("bizid", data.getKey());
                json.put("ttct", data.getTotalCount());
                json.put("susct", data.getSuccessCount());
                json.put("failct", data.getErrorCount());
                json.put("ttsumtv", data.getTotalTime());
                // average time per traced activity
                json.put("avgtv", data.getTotalTime() / data.getTotalCount());
                json.put("maxtv", data.getMaxTime());

                jsonArray.put(json);
            }
        }

        return jsonArray.toString();
    }

    public static void deliverBizTraceSummary(final BizTraceSummaryList data) {
        try {

            // A null summary list object or a null inner list returns before anything is built. An
            // empty inner list still posts "[]", and any build or send failure is caught below and
            // only printed.
            if (data == null || data.getBizTraceSummaries() == null) {
                return;
            }

            final String json = buildBizTraceSummaryJson(data.getBizTraceSummaries());

            ApmLog.logErrorBiz("BizTraceSumDeliver, request : " + json);
            postWithCallback(AgentConfig.getScheme() + "://msg.qy.net/qos", json, new HttpSender.Callback2() {
                @Override
                public void onResult(int statusCode) {
                    ApmLog.logErrorBiz("BizTraceSumDeliver, request response code : " + statusCode);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
