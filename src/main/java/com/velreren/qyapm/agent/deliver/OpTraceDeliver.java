/*
 * Sends one operation-trace record to a debug endpoint. sendOpTrace wraps the four strings in a
 * ProcessInfoModel and sets trace and span ids on it. buildOpTraceJson maps the model into a
 * one-element JSON array with apptt fixed at 1 and the record's opid, errno, errmsg and resp
 * fields. Exceptions are swallowed, so a failed send leaves no trace.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.ProcessInfoModel;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logger.LogFacade;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OpTraceDeliver extends Deliver {

    protected static String buildOpTraceJson(ProcessInfoModel item) throws JSONException, UnsupportedEncodingException {

        JSONObject obj = buildBaseJson(item);
        obj.put("crpo", item.getCrpo());
        obj.put("plg", item.getPlg());
        obj.put("plgv", item.getPlgv());
        obj.put("apptt", 1);
        obj.put("opid", item.getName());
        obj.put("errno", item.getVersion());
        obj.put("errmsg", item.getStatus());
        obj.put("resp", item.getDetails());

        JSONArray arr = new JSONArray();
        arr.put(obj);

        return arr.toString();

    }

    public static void sendOpTrace (String opid, String errno, String errmsg, String resp, String traceId, String spanId){
        try {
            LogFacade.logError(String.format("[OLDebug_trace_deliver]: send opid: %s ,errno: %s ,errmsg: %s ,resp: %s", opid, errno, errmsg, resp));

            ProcessInfoModel item = new ProcessInfoModel(opid, errno, errmsg, resp);
            // A null traceId or spanId falls back to the id held by AgentConfig. An empty string
            // is kept as given.
            item.setTraceId(null == traceId?AgentConfig.getTraceId() : traceId);
            item.setSpanId(null == spanId?AgentConfig.getSpanId() : spanId);

            String sendData = buildOpTraceJson(item);
            post(AgentConfig.getScheme() + "://msg.qy.net/v5/mbd/qos_dbg", sendData);
        }catch (Exception e){

        }
    }
}
