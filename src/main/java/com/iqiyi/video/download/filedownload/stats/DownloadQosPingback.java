/*
 * Builds QoS reports for a download at a given status and sends them down two delivery channels.
 * sendQosPingback fills a QosPingbackBean, passes it to DeliveryManager, and then notifies the
 * controller of the task event. sendDeliverPingback builds a string map and dispatches it through
 * QosContract. Both skip null downloads and business types that
 * DownloadXlogReporter.isAllowedBizType rejects, and both attach the redirect trail from
 * buildFollowUpJson. Status 3 also carries error data and the host of the final download URL;
 * status 6 carries only the error code and info.
 */
package com.iqiyi.video.download.filedownload.stats;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.dispatch.DownloadDispatcher;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;
import com.velreren.baselib.utils.StringUtils2;

import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.delivery.DeliveryManager;
import org.velreren.android.pingback.contract.QosContract;
import org.velreren.basecore.storage.StorageItem;
import org.velreren.basecore.storage.StorageManager;
import org.velreren.video.module.deliver.exbean.QosPingbackBean;
import org.velreren.video.module.download.exbean.FileDownloadObject;
import org.velreren.video.module.download.exbean.FollowUpBean;

/**
 * A class that sends qualities of service pingback to back end.
 */
public class DownloadQosPingback {

    public static void sendQosPingback(Context context, int status, FileDownloadObject download) {
        if (download == null) return;

        int type = download.getDownloadConfig().type;
        // Rejected types return before the controller call at the end, so they produce no task
        // event either.
        if (!DownloadXlogReporter.isAllowedBizType(type)) return;

        QosPingbackBean pingback = new QosPingbackBean();
        pingback.setStatus(String.valueOf(status));
        pingback.setDownWay(String.valueOf(download.getDownWay()));
        pingback.setBizType(String.valueOf(type));
        pingback.setOriginalUrl(download.getId());
        pingback.setFileName(download.getFileName()); //file name
        pingback.setFileSize(String.valueOf(download.getFileSzie())); //file size
        // Booleans are encoded as "1"/"0" strings, the same encoding buildPingbackParams uses for
        // its map.
        pingback.setManual(download.isManual() ? "1" : "0");
        pingback.setHttpDns(download.isHttpDns() ? "1" : "0");
        pingback.setRecomType(String.valueOf(download.getRecomType()));
        pingback.setRedirectTime(String.valueOf(download.getRedirectTime()));
        pingback.setRedirectNum(String.valueOf(download.getRedirectNum()));
        pingback.setAvgSpeed(String.valueOf(download.getAvgSpeed()));
        pingback.setPatch(download.isPatch() ? "1" : "0"); //patch

        pingback.setLogInfo(buildFollowUpJson(download));
        switch (status) {
            case 6:
                pingback.setErrorCode(download.errorCode);
                pingback.setErrorInfo(download.getErrorInfo());
                break;
            case 3: {
                pingback.setErrorCode(download.errorCode);
                pingback.setErrorInfo(download.getErrorInfo());
                // getHost reduces the redirected download URL to its host, and that host is what
                // goes into the redirect IP field.
                String redirectIp = StringUtils2.getHost(download.getDownloadUrl());
                pingback.setRedirectIp(redirectIp);

                DebugLog.d("FileDownloadQosPingback", download.getFileName(),
                        "errorInfo:", download.getErrorInfo());
                DebugLog.d("FileDownloadQosPingback", download.getFileName(),
                        "redirectIp:", redirectIp);
                break;
            }
            default:
                break;
        }

        // Delivery and logging happen only when the bean reports a non-empty pingback type. The
        // controller event below is sent either way.
        if (!TextUtils.isEmpty(pingback.getPingbackType())) {

            DeliveryManager.getInstance().deliverObject(context, pingback);
            DownloadLogger.log("FileDownloadQosPingback", pingback.toString());

        }

        if (DownloadDispatcher.getController() != null) {
            DownloadDispatcher.getController().onTaskEvent(status, download);
        }
    }


    public static void sendDeliverPingback(int status, FileDownloadObject download) {
        if (download == null) return;

        int type = download.getDownloadConfig().type;
        if (!DownloadXlogReporter.isAllowedBizType(type)) return;

        HashMap<String, String> param = buildPingbackParams(status, download);
        if (param == null) {
            return;
        }
        QosContract qosContract = QosContract.obtain();
        qosContract.setType("11");
        qosContract.setContentType("univdl");
        qosContract.putParams(param);
        // The contract is queued with a 30 s delay (30 * 1000 ms) instead of being sent at once.
        qosContract.setDelayMillis(30 * 1000L);
        qosContract.dispatch();
    }

    /**
     * For error code "10000", the detail lists the available size of each known storage. Two
     * storages give "AvailableSize:a#AvailableSize:b#". Any other code returns the download's own
     * error info, and a null download returns the initial value.
     */
    private static String getErrorDetail(FileDownloadObject download){

        String errorDetail = "";
        if(download!=null){
            String errorCode = download.getErrorCode();
            if("10000".equals(errorCode)){
            //write the available size of each storage into the error detail
                try{
                    if(StorageManager.storageItems!=null){
                    // The static storage list is copied before iterating. Any exception thrown
                    // while copying or reading sizes is swallowed and leaves errorDetail at its
                    // initial value.
                    List<StorageItem> l = new ArrayList<>(StorageManager.storageItems);
                    StringBuilder stringBuilder = new StringBuilder();
                    for (StorageItem storage:l
                         ) {
                        stringBuilder.append("AvailableSize:" + storage.getAvailableSize()+"#");
                    }
                        errorDetail = stringBuilder.toString();
                    }
                }catch (Exception e){}
            }else{
                errorDetail = download.getErrorInfo();
            }
        }
        return errorDetail;
    }

    /**
     * Called only from sendDeliverPingback after its null check, so downloadObject is non-null
     * here.
     */
    private static HashMap<String, String> buildPingbackParams(int status, FileDownloadObject downloadObject) {
        HashMap<String, String> params =  new HashMap<>();

        int biz = downloadObject.getDownloadConfig().type;

        params.put("", downloadObject.getId());
        params.put("fname", downloadObject.getFileName());
        params.put("", String.valueOf(downloadObject.getFileSzie()));
        params.put("", String.valueOf(biz));
        params.put("", String.valueOf(downloadObject.getDownWay()));
        params.put("stat", String.valueOf(status));
        params.put("loginfo", buildFollowUpJson(downloadObject));
        params.put("", String.valueOf(downloadObject.getRedirectNum()));
        params.put("", String.valueOf(downloadObject.getRedirectTime()));
        params.put("ismn", downloadObject.isManual() ? "1" : "0"); //check manual download
        params.put("", String.valueOf(downloadObject.getAvgSpeed()));
        params.put("ishd", downloadObject.isHttpDns() ? "1" : "0");
        params.put("", String.valueOf(downloadObject.getRecomType()));
        params.put("patch", downloadObject.isPatch() ? "1" : "0");

        switch (status) {
            case 6:
                params.put("", downloadObject.errorCode);
                params.put("errinfo", downloadObject.getErrorInfo());
                break;
            case 3: {
                // Unlike status 6, status 3 sends the storage-aware detail from getErrorDetail as
                // errinfo, while the debug logs below still print the raw error info.
                String errorDetail = getErrorDetail(downloadObject);
                params.put("", downloadObject.errorCode);
                params.put("errinfo", errorDetail);
                String redirectIp = StringUtils2.getHost(downloadObject.getDownloadUrl());
                params.put("rdip", redirectIp);

                DebugLog.d("FileDownloadQosPingback", downloadObject.getFileName(),
                        "errorInfo:", downloadObject.getErrorInfo());
                DebugLog.d("FileDownloadQosPingback", downloadObject.getFileName(),
                        "redirectIp:", redirectIp);
                break;
            }
            default:
                break;
        }
        return params;
    }

    /**
     * Serializes the follow-up list into a JSON array with order, time and url per entry. Null
     * downloads, biz types below 1000, and null or empty lists return an empty string instead of
     * an array. If an exception occurs, the entries already added are still returned as array
     * text.
     */
    private static String buildFollowUpJson(FileDownloadObject download) {
        JSONArray jsonArray = new JSONArray();

        try {
            //let all constructed bad cases bypass.
            if (download == null || download.getDownloadConfig().type < 1000) {
                return "";
            }

            if (download.getFollowUpBeanList() == null) {
                return "";
            }
            // The list is copied so the loop walks a snapshot. A ConcurrentModificationException
            // raised while copying reaches the outer catch; one raised while iterating reaches the
            // inner catch. Either way, the entries built so far are returned.
            List<FollowUpBean> list = new ArrayList<>(download.getFollowUpBeanList());

            if (list.isEmpty()) {
                return "";
            }
            try {
                int i = 0;
                for (FollowUpBean bean : list) {
                    // The counter advances before the null check, so position is by list index
                    // including null entries. Entries 1 and 2 keep the full URL, and from entry 3
                    // on only the host is kept. A list of four URLs yields two full URLs and two
                    // hosts.
                    i++;
                    if (bean == null) continue;
                    JSONObject json = new JSONObject();
                    json.put("order", bean.getRedirectOrder());
                    String url = (i > 2) ? (StringUtils2.getHost(bean.getUrl())) : bean.getUrl(); //only host from the third item of follow up on
                    json.put("", bean.getServerIP());
                    json.put("time", bean.getTimestamp());
                    json.put("url", url);
                    jsonArray.put(json);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (ConcurrentModificationException e) {
                e.printStackTrace();
            }
        } catch (Exception e) {// catch all exceptions
            e.printStackTrace();
        }
        return jsonArray.toString();
    }
}
