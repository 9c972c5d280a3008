/*
 * Reports a frame-rate measurement to the viewfps endpoint. deliverFps first checks agent switches
 * and a random sample, then splits the trace name into type and scene. It wraps the numbers in a
 * ResourceTimingModel with trace and span ids and posts the one-element JSON array built by
 * buildFpsJson. All failures end silently.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.ResourceTimingModel;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logger.LogFacade;

import java.io.UnsupportedEncodingException;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FpsTraceDeliver extends Deliver{

    private static Random random = new Random();

    /**
     * The model's name, category, start time, end time and duration are sent as stype, scene,
     * ftime, fnum and skfnum, and apptt is always 1.
     */
    protected static String buildFpsJson(ResourceTimingModel bean) throws JSONException, UnsupportedEncodingException {
        JSONObject json = buildBaseJson(bean);
        json.put("crpo", bean.getCrpo());
        json.put("plg", bean.getPlg());
        json.put("plgv", bean.getPlgv());
        json.put("apptt", 1);
        json.put("stype", bean.getName());
        json.put("scene", bean.getCategory());
        json.put("ftime", bean.getStartTime());
        json.put("fnum", bean.getEndTime());
        json.put("skfnum", bean.getDuration());

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(json);
        return jsonArray.toString();
    }

    public static void deliverFps(String traceName, long startTime, long endTime, long detail, int framePerSecond, String traceId, String spanId){
        try{
            // When isNetEnabled is false, the call must pass the init, trace and hook switches and
            // then a random sample. When it is true, all of these checks are skipped.
            if(!AgentConfig.isNetEnabled()){
                if(!AgentConfig.isInitialized() || !AgentConfig.isTraceEnabled() || !AgentConfig.isHookEnabled()){
                    return;
                }

                if(AgentConfig.getReportInterval() == 0){
                    return;
                }

                // nextInt returns 0 to max-1, and the report goes on only below the interval, e.g.
                // max 100 and interval 5 keep indexes 0-4, about 5 calls in 100. A maximum of zero
                // or less makes nextInt throw, and the outer catch swallows it.
                int index = random.nextInt(AgentConfig.getMaxCacheSize());
                if(index >= AgentConfig.getReportInterval()){
                    return;
                }
            }

            // a trace name of the form "type#scene" carries its own type
            String type;
            String scene;
            // Only the first # splits the name, e.g. "list#home#tab" gives type "list" and scene
            // "home#tab". A name without # becomes type "fps" with the whole name as scene.
            int sepIdx = traceName.indexOf("#");
            if(sepIdx >= 0){
                type = traceName.substring(0, sepIdx);
                scene = traceName.substring(sepIdx + 1);
            }else{
                type = "fps";
                scene = traceName;
            }

            double shakePercent = 0;
            // This value is used only in the log line. It is detail divided by endTime, e.g. 6 and
            // 60 give 0.1, and it stays 0 when endTime is 0 or less, which avoids dividing by
            // zero.
            if(endTime > 0) shakePercent = 1.0 * detail / endTime;
            LogFacade.logError(String.format("[fps_trace_deliver]: send %s(%s): %d fps (%d/%d), %f skip(%d)",
                    type, scene, framePerSecond, endTime, startTime, shakePercent, detail));

            ResourceTimingModel bean = new ResourceTimingModel(type, scene, startTime, endTime, detail);
            // Explicit ids are used when given; null ids fall back to the agent-wide trace and
            // span ids.
            bean.setTraceId(traceId != null ? traceId : AgentConfig.getTraceId());
            bean.setSpanId(spanId != null ? spanId : AgentConfig.getSpanId());
            String json = buildFpsJson(bean);
            post(AgentConfig.getScheme() + "://msg.qy.net/v5/mbd/viewfps", json);
        }catch(Exception ex){
        }
    }
}
