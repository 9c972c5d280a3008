/*
 * Reports an out-of-memory analysis. buildQosMemJson maps an OomReportModel into a one-element
 * JSON array with ct "qos_mem", t "11" and the process, heap, dump and log fields. cacheQosMem and
 * sendQosMem send the same payload to the same endpoint. The first uses postSync and the second
 * uses post. Both swallow exceptions, so a failure sends nothing and logs nothing.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.OomReportModel;
import com.velreren.qyapm.agent.config.AgentConfig;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QosMemDeliver extends Deliver {

    private static String buildQosMemJson(OomReportModel item) throws UnsupportedEncodingException, JSONException {

        JSONObject obj = buildBaseJson(item);
        // rn and stime each call System.currentTimeMillis() separately, so the two values can
        // differ by a millisecond.
        obj.put("rn", System.currentTimeMillis());
        obj.put("stime", System.currentTimeMillis());
        obj.put("ct", "qos_mem");
        obj.put("t", "11");
        obj.put("pname", item.getProcessName());
        obj.put("tlog", item.getPatchId());
        obj.put("ttm", item.getAnalysisTime());
        obj.put("tstat", item.getHprofPath());
        obj.put("tcnt", item.getCategory());
        obj.put("terror", item.getErrorStack());
        obj.put("hsize", item.getHeapSize());
        obj.put("maxmem", item.getMaxMemory());
        obj.put("tsize", item.getTimestamp());
        obj.put("dtm", item.getDumpTime());
        obj.put("act_log", item.getLog());
        obj.put("yclass", item.getMemoryClass());

        JSONArray arr = new JSONArray();
        arr.put(obj);

        return arr.toString();

    }

    /**
     * Uses postSync where sendQosMem uses post; the payload and endpoint are the same.
     */
    public static void cacheQosMem (OomReportModel item){
        try {
            String senddata = buildQosMemJson(item);
            postSync(AgentConfig.getScheme() + "://msg.qy.net/qos", senddata);
        }catch (Exception e){
        }
    }

    public static void sendQosMem (OomReportModel item){
        try {
            String senddata = buildQosMemJson(item);
            post(AgentConfig.getScheme() + "://msg.qy.net/qos", senddata);
        }catch (Exception e){
        }
    }
}
