/*
 * Turns a batch of recorded HTTP requests into a JSON array and posts it, with a way to resend
 * batches that failed. buildHttpJson makes one object per request from the shared base fields and
 * the request's own fields, then merges in any extra JSON. sendHttp picks the destination and
 * format from AgentConfig.getAppVersionCode(). When that value is 1, plain JSON goes to one
 * endpoint. In every other case the JSON is gzip-encoded and wrapped in begin/end tags. When the
 * post comes back outside the 2xx range, the body is saved to NetRecoveryStorage. recoverHttp
 * takes a saved body, wraps it in the tags and posts it again with postSync.
 */
package com.velreren.qyapm.agent.deliver;

import com.velreren.qyapm.agent.android.model.HttpModel;
import com.velreren.qyapm.agent.android.model.HttpModelList;
import com.velreren.qyapm.agent.config.AgentConfig;
import com.velreren.qyapm.agent.logging.ApmLog;
import com.velreren.qyapm.agent.network.GzipEncoder;
import com.velreren.qyapm.agent.network.HttpSender;
import com.velreren.qyapm.agent.storage.NetRecoveryStorage;

import java.net.URLEncoder;
import java.util.Iterator;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HttpDeliver extends Deliver {

    /**
     * Any exception stops the loop, and the array built so far is still returned, so a batch can
     * be sent with only part of its records. A null or empty list gives "[]".
     */
    protected static String buildHttpJson(HttpModelList items) {
        JSONArray arr = new JSONArray();
        try {
            if (null != items.getHttpModels() && items.getHttpModels().size() > 0) {
                for (HttpModel item : items.getHttpModels()) {

                    JSONObject obj = buildBaseJson(item);

                    obj.put("crpo", item.getCrpo());
                    obj.put("plg", item.getPlg());
                    obj.put("plgv", item.getPlgv());
                    obj.put("proto", item.getProto());
                    obj.put("protov", item.getProtov());
                    obj.put("host", item.getHost());
                    obj.put("port", item.getPort());
                    obj.put("path", item.getPath());
                    // Only the first 1024 characters are kept, and they are URL-encoded after
                    // cutting, so the stored value can be longer than 1024. For example, 1024
                    // spaces become 1024 '+' characters, but each non-ASCII character expands to
                    // several %XX groups. A null query leaves out the key entirely.
                    if (item.getQuery() != null) {
                        if (item.getQuery().length() > 1024) {
                            obj.put("query", URLEncoder.encode(item.getQuery().substring(0, 1024), "UTF-8"));
                        } else {
                            obj.put("query", URLEncoder.encode(item.getQuery(), "UTF-8"));
                        }
                    }
                    // errno is sent as a decimal string, so 0 becomes "0", while most other
                    // numbers go in as they are.
                    obj.put("errno", Integer.toString(item.getErrno()));
                    if (item.getErrmsg() != null) {
                        if (item.getErrmsg().length() > 1024) {
                            obj.put("errmsg", URLEncoder.encode(item.getErrmsg().substring(0, 1024), "UTF-8"));
                        } else {
                            obj.put("errmsg", URLEncoder.encode(item.getErrmsg(), "UTF-8"));
                        }
                    }
                    obj.put("server_ip", item.getServerIp());
                    obj.put("method", item.getMethod());
                    obj.put("comp", item.getComp());
                    obj.put("queue_tm", item.getQueueTm());
                    obj.put("dns_tm", item.getDnsTm());
                    obj.put("tcpconn_tm", item.getTcpconnTm());
                    obj.put("ssl_tm", item.getSslTm());
                    obj.put("req_tm", item.getReqTm());
                    obj.put("wait_tm", item.getWaitTm());
                    obj.put("resp_tm", item.getRespTm());
                    obj.put("conn", item.getConn());
                    obj.put("http_code", item.getHttpCode());
                    obj.put("req_len", item.getReqLen());
                    obj.put("resp_len", item.getRespLen());
                    obj.put("start_tp", item.getStartTp());
                    obj.put("total_tm", item.getTotalTm());
                    obj.put("fixed_sr", item.getFixedSr());
                    //添加apptt字段
                    if (item.getApptt() != null) obj.put("apptt", item.getApptt());

                    // append extra if it exists and is a json string
                    if (item.getExtra() != null && !item.getExtra().equals("")) {
                        try {
                            JSONObject jobj = new JSONObject(item.getExtra());
                            Iterator iterator = jobj.keys();
                            while (iterator.hasNext()) {
                                String key = (String) iterator.next();
                                obj.put(key, jobj.get(key));
                            }
                        } catch (JSONException e) {
                            ApmLog.logErrorHttp("HttpDeliver parse extra json error : " + e.toString());
                        }
                    }
                    // berrno is read from the merged object, so only extra can supply it. Its
                    // default of -1 keeps the query when berrno is absent. The query is blanked
                    // only when errno is 0, http_code is "200" and berrno is 0. A berrno that is
                    // not numeric makes getLong throw, and the query is kept.
                    long berrno = -1;
                    try{
                        if (obj.has("berrno")){
                            berrno = obj.getLong("berrno");
                        }
                        if (item.getErrno() == 0 && item.getHttpCode() != null && item.getHttpCode().equals("200") && berrno == 0){
                            obj.put("query","");
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // Adds the two type fields that the plain-JSON destination chosen in sendHttp
                    // gets when the version code is 1.
                    if (AgentConfig.getAppVersionCode() == 1) {
                        obj.put("t", "11");
                        obj.put("ct", "http_intl");

                    }

                    if (ApmLog.isEnabled()) ApmLog.logErrorHttp("HttpDeliver, add http json to arrary  : " + obj.toString());
                    arr.put(obj);
                }
            }

        } catch (Exception e) {
            ApmLog.logErrorHttp("HttpDeliver, buildJsonHttp exception !!!");
            e.printStackTrace();
        }

        return arr.toString();
    }

    /**
     * Builds and sends in one call; buildHttpJson never throws, so a failure in any record still
     * leads to a send of the records built before it.
     */
    public static void sendHttp(HttpModelList items) {
        try {
            String uri = "://msg.qy.net/v5/mbd/qos_http";
            String sendData = "";
            if (AgentConfig.getAppVersionCode() == 1) {
                uri = "://msg-intl.qy.net/evt";
                sendData = buildHttpJson(items);
            } else {
                String gzipEncode = GzipEncoder.gzipEncode(buildHttpJson(items), "UTF-8");
                // If gzip encoding returns null, nothing is posted and nothing is saved for
                // recovery.
                if (null == gzipEncode) return;
                sendData = "---HTTP-BEGIN-TAG---" + gzipEncode + "---HTTP-END-TAG---";
            }
            ApmLog.logErrorHttp("HttpDeliver," + uri + " : " + sendData);

            // On any non-2xx response, the body that was sent, without its begin/end tags, is stored
            // under a random key ending in "_httpDeliver", so each failed batch gets its own entry.
            final String recoveryBody = AgentConfig.getAppVersionCode() == 1 ? sendData : sendData.substring("---HTTP-BEGIN-TAG---".length(), sendData.length() - "---HTTP-END-TAG---".length());
            // The callback gets only the response code. A 2xx code is just logged, and any other
            // code stores recoveryBody.
            postWithCallback(AgentConfig.getScheme() + uri, sendData, new HttpSender.Callback2() {
                @Override
                public void onResult(int responseCode) {
                    // Both ends are inclusive, so 200 and 299 count as success and 300 is stored
                    // for recovery.
                    if(responseCode >= 200 && responseCode <= 299){
                        //send success
                        ApmLog.logErrorHttp("HttpDeliver, request response code : " + responseCode);
                    }else{
                        //send error
                        ApmLog.logErrorHttp("HttpDeliver, request response code : " + responseCode);
                        String key = UUID.randomUUID().toString() + "_httpDeliver";
                        NetRecoveryStorage.getInstance().save(key,recoveryBody);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * A null or empty body returns at once. The destination is chosen with the same version-code
     * rule as sendHttp. The body is always wrapped in the begin/end tags, whatever its format.
     * When the startup switch is off, the body is only logged and not sent. This method saves
     * nothing on failure, so a failed resend is not stored again here.
     */
    public void recoverHttp(String body) {
        if(null == body || body.equals("")) return;
        String uri = "://msg.qy.net/v5/mbd/qos_http";
        if (AgentConfig.getAppVersionCode() == 1){
            uri = "://msg-intl.qy.net/evt";
        }
        try {
            if (AgentConfig.isStartupEnabled()){
                ApmLog.logErrorHttp("HttpDeliver, recovery  " + uri + body);
                String sendData = "---HTTP-BEGIN-TAG---" + body + "---HTTP-END-TAG---";
                postSync(AgentConfig.getScheme() + uri, sendData);
            } else {
                ApmLog.logErrorHttp("HttpDeliver, recovery " + uri + " recovery switch false");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
