/*
 * Sends page timing records to a single endpoint, and the three senders differ only in pagetype.
 * pagetype is 0 from sendPageStart through buildPageJson, 2 from sendPageTrace, and 1 from
 * sendPageTraceWithUrl, which also adds the URL host as pageinfo. start_tp is always 0. Every
 * sender uses the same gate. If network reporting is on, the record is always sent. Otherwise it
 * needs initialization, trace, debug mode and a non-zero threshold, and then passes a random
 * sample. Exceptions are swallowed, so the record is dropped.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.NamedValueModel;
import com.velreren.qyapm.agent.android.model.ReportModel;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logger.LogFacade;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PageTraceDeliver extends Deliver {

    /**
     * One Random is shared by all senders; java.util.Random is safe to use from several threads.
     */
    private static Random random = new Random();

    protected static String buildPageJson (NamedValueModel item) throws JSONException, UnsupportedEncodingException {

        JSONObject obj = buildBaseJson(item);
        obj.put("crpo", item.getCrpo());
        obj.put("plg", item.getPlg());
        obj.put("plgv", item.getPlgv());
        obj.put("pagename", item.getName());
        obj.put("total_tm", item.getValue());
        obj.put("start_tp", 0);
        obj.put("pagetype", 0);

        JSONArray arr = new JSONArray();
        arr.put(obj);

        return arr.toString();

    }

    public static void sendPageTrace(String pageName, long duration_ms){

        try {

            // The sample passes when nextInt(frameLimit) is below the threshold. For example,
            // frameLimit 100 and threshold 5 lets about 5 in 100 calls through. When network
            // reporting is on, the sample is never drawn. A frameLimit of 0 or less makes nextInt
            // throw, and the record is dropped.
            if (!AgentConfig.isNetEnabled() && (!AgentConfig.isInitialized() || !AgentConfig.isTraceEnabled() || !AgentConfig.isDebugMode() || 0 == AgentConfig.getFpsThreshold()
                    || random.nextInt(AgentConfig.getFrameLimit()) >= AgentConfig.getFpsThreshold()))
                return;

            LogFacade.logError(String.format("[trace_deliver]: send %s: %d ms", pageName, duration_ms));
            ReportModel item = new NamedValueModel(pageName, duration_ms);
            JSONObject obj = buildBaseJson(item);
            obj.put("crpo", item.getCrpo());
            obj.put("plg", item.getPlg());
            obj.put("plgv", item.getPlgv());
            obj.put("pagetype", 2);
            obj.put("total_tm", duration_ms);
            obj.put("start_tp", 0);
            obj.put("pagename", pageName);

            JSONArray arr = new JSONArray();
            arr.put(obj);
            String senddata = arr.toString();

            post(AgentConfig.getScheme() + "://msg.qy.net/v5/mbd/qos_pagestart", senddata);

        }catch (Exception e){

        }
    }

    /**
     * Uses the same gate as sendPageTrace, but builds the record through buildPageJson, which sets
     * pagetype 0.
     */
    public static void sendPageStart(String pageName, long duration_ms){
        try {
            if (!AgentConfig.isNetEnabled() && (!AgentConfig.isInitialized() || !AgentConfig.isTraceEnabled() || !AgentConfig.isDebugMode() || 0 == AgentConfig.getFpsThreshold()
                    || random.nextInt(AgentConfig.getFrameLimit()) >= AgentConfig.getFpsThreshold()))
                return;

            LogFacade.logError(String.format("[trace_deliver]: send %s: %d ms", pageName, duration_ms));
            NamedValueModel item = new NamedValueModel(pageName, duration_ms);
            String sendData = buildPageJson(item);
            post(AgentConfig.getScheme() + "://msg.qy.net/v5/mbd/qos_pagestart", sendData);
        }catch (Exception e){

        }
    }

    public static void sendPageTraceWithUrl(String name, String url, long duration_ms){

        try {

            if (!AgentConfig.isNetEnabled() &&(!AgentConfig.isInitialized() || !AgentConfig.isTraceEnabled() || !AgentConfig.isDebugMode() || 0 == AgentConfig.getFpsThreshold()
                    || random.nextInt(AgentConfig.getFrameLimit()) >= AgentConfig.getFpsThreshold()))
                return;

            ReportModel item = new NamedValueModel(name, duration_ms);
            JSONObject obj = buildBaseJson(item);
            obj.put("crpo", item.getCrpo());
            obj.put("plg", item.getPlg());
            obj.put("plgv", item.getPlgv());
            obj.put("pagetype", 1);
            obj.put("pagename", name);
            // Only the host part of url is kept. An invalid url makes new URL throw, so the record
            // is dropped.
            String host = new URL(url).getHost();
            obj.put("pageinfo", host);
            obj.put("total_tm", duration_ms);
            obj.put("start_tp", 0);

            JSONArray arr = new JSONArray();
            arr.put(obj);
            String senddata = arr.toString();

            post(AgentConfig.getScheme() + "://msg.qy.net/v5/mbd/qos_pagestart", senddata);

        }catch (Exception e){

        }

    }
}
