/*
 * Reports a memory-leak finding. sendMemLeak copies the primary tag, secondary tag, status, start
 * time and duration from a RequestInfo into a NetworkRequestModel. buildMemLeakJson then reads
 * that model back into a one-element JSON array with fixed t "9", ct "memleaks" and diy_memtype
 * "1", and the array is posted with post. Any exception ends the call without sending and without
 * a log.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.NetworkRequestModel;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logger.LogFacade;
import com.velreren.qyapm.agent.metrics.RequestInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MemLeakDeliver extends Deliver {

    protected static String buildMemLeakJson(NetworkRequestModel item) throws JSONException, UnsupportedEncodingException {

        JSONObject obj = buildBaseJson(item);
        obj.put("t", "9");
        obj.put("ct","memleaks");
        obj.put("crpo", item.getCrpo());
        obj.put("crplg", item.getPlg());
        obj.put("crplgv", item.getPlgv());
        obj.put("diy_memtype", "1");
        obj.put("diy_leaktype", item.getValue());
        obj.put("diy_tmem", item.getStartTime());
        obj.put("diy_umem", item.getEndTime());
        // diy_leakinfo and pname are URL-encoded and left out when their source is null. The other
        // item fields are put in without encoding.
        if (item.getType() != null) {
            obj.put("diy_leakinfo", URLEncoder.encode(item.getType(), "UTF-8"));
        }
        if (item.getKey() != null) {
            obj.put("pname", URLEncoder.encode(item.getKey(), "UTF-8"));
        }

        JSONArray arr = new JSONArray();
        arr.put(obj);

        return arr.toString();

    }

    public static void sendMemLeak(RequestInfo info) {
        try {
            // The log line is written before the model is built, so it appears even when building
            // or posting fails afterwards.
            LogFacade.logError(String.format("[leakInfo_deliver]: send %s", info.getSecondaryTag()));

            NetworkRequestModel item = new NetworkRequestModel(info.getPrimaryTag(), info.getSecondaryTag(),
                    info.getStatus(), info.getStartTime(), info.getDurationMs());

            String sendData = buildMemLeakJson(item);
            post(AgentConfig.getScheme() + "://msg.qy.net/qos", sendData);

        }catch (Exception e){
        }
    }
}
