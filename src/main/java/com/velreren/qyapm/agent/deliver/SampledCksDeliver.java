/*
 * Sends a sampled list of report strings to the cks endpoint, labelled with an encoded key built
 * from dex names. deliverSampled checks the switches, builds the label, wraps both in a
 * StringListModel and posts the JSON from buildCksJson through postMsg. Failures there are
 * swallowed without a log.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.StringListModel;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.core.network.StringEncoder;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SampledCksDeliver extends Deliver {
    private static Random random = new Random();

    protected static String buildCksJson(StringListModel bean) throws JSONException, UnsupportedEncodingException {
        JSONObject json = buildBaseJson(bean);
        json.put("crpo", bean.getCrpo());
        json.put("plg", bean.getPlg());
        json.put("plgv", bean.getPlgv());
        json.put("pkey", bean.getLabel());
        // The list's toString form, e.g. "[a, b]", is URL-encoded into one string value rather
        // than sent as a JSON array.
        json.put("mfs", URLEncoder.encode(bean.getItems().toString(), "UTF-8"));

        JSONArray jsonArray = new JSONArray();
        jsonArray.put(json);
        return jsonArray.toString();
    }

    public static void deliverSampled(ArrayList<String> reports, ArrayList<String> dexes){
        try{
            // unless forced on, only a sampled share of calls is reported
            if(!AgentConfig.isNetEnabled()){
                if(!AgentConfig.isInitialized() || !AgentConfig.isTraceEnabled() || !AgentConfig.isDexCheckEnabled()){
                    return;
                }

                if(AgentConfig.getSampleRate() == 0){
                    return;
                }

                // This uses the same sampling as the fps path, but with the max trace count as the
                // bound and the sample rate as the cutoff. For example, bound 1000 and rate 10
                // keep indexes 0-9, about 1 call in 100.
                int index = random.nextInt(AgentConfig.getMaxTraceCount());
                if(index >= AgentConfig.getSampleRate()){
                    return;
                }
            }

            // key
            StringBuilder builder = new StringBuilder();
            // Each name is followed by a dash, so ["a","b"] gives "a-b-" before encoding.
            for(String dex : dexes){
                builder.append(dex + "-");
            }
            String label = StringEncoder.encode(builder.toString());

            StringListModel listModel = new StringListModel(reports, label);

            String json = buildCksJson(listModel);

            postMsg(AgentConfig.getScheme() + "://msg.qy.net/v5/mbd/cks", json);
        }catch (Exception ex){
        }
    }

}
