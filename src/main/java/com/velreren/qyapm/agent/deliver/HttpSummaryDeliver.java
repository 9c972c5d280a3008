/*
 * Builds a one-element JSON array with a network-summary record and posts it. The record holds the
 * shared base fields, a timestamp, device and app fields, and then one of two field sets, picked
 * by whether a host IP is present. Most string values are URL-encoded. Any exception, including
 * one from a null value passed to URLEncoder.encode, is printed in sendHttpSummary, and nothing is
 * sent.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.HttpSummaryModel;
import com.velreren.qyapm.agent.config.AgentConfig;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpSummaryDeliver extends Deliver{

    protected static String buildSummaryJson(HttpSummaryModel item) throws JSONException, UnsupportedEncodingException {

        JSONArray arr = new JSONArray();

        JSONObject obj = buildBaseJson(item);
        // rn is the current time in milliseconds as a decimal string. Encoding changes nothing
        // here because the string holds only digits.
        obj.put("rn", URLEncoder.encode("" + System.currentTimeMillis(), "UTF-8"));
        obj.put("stime", URLEncoder.encode(item.getStime(), "UTF-8"));
        obj.put("ct", "reqnwk");
        obj.put("t", URLEncoder.encode("11", "UTF-8"));
        obj.put("pu", URLEncoder.encode(AgentConfig.getOsVersion(), "UTF-8"));
        obj.put("iqid", URLEncoder.encode(AgentConfig.getAppKey(), "UTF-8"));
        obj.put("model", URLEncoder.encode(item.getModel(), "UTF-8"));
        obj.put("ntwk", item.getNtwk());
        obj.put("osv", URLEncoder.encode(item.getOsv(), "UTF-8"));
        // This is an either-or choice. With a host IP, only host_ip is sent. Without one, the
        // request, error and timeout counts and the error and timeout host and path fields are
        // sent instead.
        if (item.getHostIp() != null) {
            obj.put("host_ip", item.getHostIp());
        } else {
            obj.put("req_t", URLEncoder.encode("" + item.getReqT(), "UTF-8"));
            obj.put("req_er_t", URLEncoder.encode("" + item.getReqErT(), "UTF-8"));
            obj.put("req_ot_t", URLEncoder.encode("" + item.getReqOtT(), "UTF-8"));
            obj.put("c_e_t_t3", URLEncoder.encode("" + item.getCetT3(), "UTF-8"));
            obj.put("er_host3", item.getErHost3());
            obj.put("er_path3", item.getErPath3());
            obj.put("c_o_t_t3", URLEncoder.encode("" + item.getCotT3(), "UTF-8"));
            obj.put("ot_host3", item.getOtHost3());
            obj.put("ot_path3", item.getOtPath3());
        }
        // type_su is added in both branches.
        obj.put("type_su", item.getTypeSu());

        arr.put(obj);

        return arr.toString();

    }

    public static void sendHttpSummary (HttpSummaryModel item){
        try {

            String sendData = buildSummaryJson(item);
            post(AgentConfig.getScheme() + "://msg.qy.net/qos", sendData);

        }catch (Exception e){
            e.printStackTrace();
        }
    }
}
