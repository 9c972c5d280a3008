/*
 * Shared base for the deliver classes: it builds the device and user fields every report starts
 * from and wraps HttpSender calls that send a payload as a msg= form body. Subclasses call
 * buildBaseJson, add their own keys and pass the resulting JSON string to one of the post helpers.
 * The helpers differ in the HttpSender method they call and in how they report failures.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.BaseModel;
import com.velreren.qyapm.agent.logger.LogFacade;
import com.velreren.qyapm.agent.logging.ApmLog;
import com.velreren.qyapm.agent.network.HttpSender;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class Deliver {

    /**
     * OS version, brand and model are URL-encoded; the other base fields go in as returned. cpu,
     * tmem, tmemh and graykey are added only when non-empty, so those getters must not return
     * null, or isEmpty throws and the caller's catch takes over.
     */
    protected static JSONObject buildBaseJson(BaseModel bean) throws JSONException, UnsupportedEncodingException {
        JSONObject json = new JSONObject();
        json.put("p1", bean.getPlatformId());
        json.put("appid", bean.getAppId());
        json.put("u", bean.getUid());
        json.put("qyidv2", bean.getQyIdV2());
        json.put("pu", bean.getPassportUid());
        json.put("os", URLEncoder.encode(bean.getOsVersion(), "UTF-8"));
        json.put("v", bean.getVersion());
        json.put("pchv", bean.getPatchVersion());
        json.put("arch", bean.getArch());
        json.put("mkey", bean.getMkey());
        json.put("net_work", bean.getNetwork());
        json.put("brand", URLEncoder.encode(bean.getBrand(), "UTF-8"));
        json.put("ua_model", URLEncoder.encode(bean.getUaModel(), "UTF-8"));

        if (!bean.getCpu().isEmpty()) {
            json.put("cpu", bean.getCpu());
        }

        if (!bean.getTotalMemory().isEmpty()) {
            json.put("tmem", bean.getTotalMemory());
        }

        if (!bean.getTmemh().isEmpty()) {
            json.put("tmemh", bean.getTmemh());
        }

        if (!bean.getGrayKey().isEmpty()) {
            json.put("graykey", bean.getGrayKey());
        }

        return json;
    }


    /**
     * Errors are swallowed without any log, and no debug line is written before sending.
     */
    protected static void postMsg(final String uri, final String message){
        try {
            // The payload follows msg= as it is, without URL-encoding, so the body carries the
            // JSON text exactly as built.
            HttpSender.getInstance().sendPost(uri, "msg=" + message, null);
        } catch (Exception ex) {
        }
    }


    /**
     * Calls HttpSender.sendSync with POST, so the caller waits for the request. Failures are
     * dropped without a log.
     */
    protected static void postSync(String uri, String message){
        try {
            LogFacade.logError("[Deliver]: send reporter: " + uri + " : " + message);
            ApmLog.logInfo("Deliver.DoPostSync()");
            HttpSender.getInstance().sendSync(uri, "POST", "msg=" + message, null);
        } catch (Exception ex) {
        }
    }

    protected static void post(String uri, String message){
        try {
            LogFacade.logError("[Deliver]: send reporter: " + uri + " : " + message);
            ApmLog.logInfo("Deliver.DoPost()");
            HttpSender.getInstance().sendPost(uri, "msg=" + message, null);
        } catch (Exception e) {
            e.printStackTrace();
            ApmLog.logInfo("Deliver.DoPost() exception:" + e.getMessage());
        }
    }

    /**
     * Passes the callback to sendPostAsync. If starting the send throws, the exception is printed
     * and logged here instead of reaching the caller.
     */
    protected static void postWithCallback(String uri, String message, HttpSender.Callback2 callback){
        try {
            LogFacade.logError("[Deliver]: send reporter: " + uri + " : " + message);
            ApmLog.logInfo("Deliver.DoPost()");
            HttpSender.getInstance().sendPostAsync(uri, "msg=" + message, null, callback);
        } catch (Exception ex) {
            ex.printStackTrace();
            ApmLog.logInfo("Deliver.DoPost() exception:" + ex.getMessage());
        }
    }
}
