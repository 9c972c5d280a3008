/*
 * Reports frozen-frame statistics from a FrozenFrameTracker to the ffc endpoint as a one-element
 * JSON array. deliverFrozenFrame checks the agent switches, calls the tracker's
 * reportFrozenFrames, builds a TraceCountSummaryModel from the tracker and posts the JSON that
 * buildFrozenFrameJson makes. Any failure ends silently.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.TraceCountSummaryModel;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.metrics.FrozenFrameTracker;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FrozenFrameDeliver extends Deliver {

    private static Random random = new Random();

    protected static String buildFrozenFrameJson(TraceCountSummaryModel data) throws JSONException, UnsupportedEncodingException {
        JSONObject json = buildBaseJson(data);
        json.put("crpo", data.getCrpo());
        json.put("plg", data.getPlg());
        json.put("plgv", data.getPlgv());
        json.put("ffc", data.getFileCount());
        json.put("tfc", data.getTotalCount());
        json.put("aff", data.getAverageCost());
        json.put("fft", data.getTotalTime());
        json.put("pages", data.getDetails());

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(json);
        return jsonArray.toString();
    }

    public static void deliverFrozenFrame(FrozenFrameTracker tracker){
        try{
            // There is no sampling here, unlike the fps path: with isNetEnabled false, only the
            // init, trace and native switches are checked.
            if(!AgentConfig.isNetEnabled()){
                if(!AgentConfig.isInitialized() || !AgentConfig.isTraceEnabled() || !AgentConfig.isNativeEnabled()){
                    return;
                }
            }

            // This is called with the tag before the model is built, so the summary reads the
            // tracker's state after this call.
            tracker.reportFrozenFrames("frozen_frame_trace_deliver");

            TraceCountSummaryModel data = new TraceCountSummaryModel(tracker);
            // The tracker's report tag and session id serve as trace and span ids, with the
            // agent-wide ids used when either is null.
            data.setTraceId(tracker.getReportTag() != null ? tracker.getReportTag() : AgentConfig.getTraceId());
            data.setSpanId(tracker.getSessionId() != null ? tracker.getSessionId() : AgentConfig.getSpanId());
            String json = buildFrozenFrameJson(data);
            post(AgentConfig.getScheme() + "://msg.qy.net/v5/mbd/ffc", json);
        }catch(Exception ex){
        }
    }
}
