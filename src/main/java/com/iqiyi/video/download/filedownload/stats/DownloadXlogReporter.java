/*
 * Records download task outcomes into xlog and, for plugin business types, attaches a network
 * error context. report decides by biz type. Types of 1000 and up queue a task that builds a JSON
 * error context and stores it on the download under "plugin", and then queue the xlog record.
 * Other types queue only the record, and only when isAllowedBizType accepts them. All work runs on
 * TaskExecutors.executor. Resolved host-to-IP pairs go into a static cache shared across tasks, so
 * repeated hosts are read from the cache instead of being pinged again.
 */
package com.iqiyi.video.download.filedownload.stats;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.dispatch.DownloadDispatcher;
import com.iqiyi.video.download.filedownload.pool.TaskExecutors;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;
import com.iqiyi.video.download.filedownload.util.FileDownloadUtils;
import com.velreren.baselib.net.NetworkStatus;
import com.velreren.baselib.net.NetworkUtils2;
import com.velreren.baselib.utils.StringUtils2;

import java.text.SimpleDateFormat;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.android.corejar.proxy.AppProxy;
import org.velreren.context.QyContext;
import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * A class that records download task status in xlog.
 */
public class DownloadXlogReporter {
    private static final String logTag = "";


     //The black list of union biz types.

    private static int[] blackList = new int[] {
    };

    /**
     * Maps host to resolved IP. No method here removes entries, so the cache grows with each
     * distinct host resolved. It is read and written only through the synchronized helpers below.
     */
    private static volatile ConcurrentHashMap<String, String> ipCache = new ConcurrentHashMap<>();

    public static void report(final FileDownloadObject download) {
        int biz = download.getDownloadConfig().type;
        // Plugin types skip isAllowedBizType, so a type such as 1500 is still recorded even though
        // that check would reject it. Both tasks go to the same executor with the same tag, and
        // their finishing order depends on the executor.
        if (isPluginBizType(biz)) {
            TaskExecutors.executor.submit(new Runnable() {
                @Override
                public void run() {
                    String errorContext = buildErrorContext(download);
                    download.putHashMap("plugin", errorContext);
                }
            }, logTag);
            TaskExecutors.executor.submit(new XlogRecordTask(download), logTag);
        } else if (DownloadXlogReporter.isAllowedBizType(biz)) {
            TaskExecutors.executor.submit(new XlogRecordTask(download), logTag);
        }
    }

    private static synchronized void cacheIp(String host, String ip) {
        ipCache.put(host, ip);
    }

    private static synchronized String getCachedIp(String host) {
        return ipCache.get(host);
    }

    /**
     * check if a string is a special ip.
     *
     * @param cs the given string
     * @return true if the string is a ip, false otherwise
     */
    public static boolean isIp(CharSequence cs) {
        return matchesPattern("", cs);
    }

    /**
     * Null or zero-length input returns false before the regex is evaluated.
     */
    public static boolean matchesPattern(String regex, CharSequence input) {
        return ((input != null) && (input.length() > 0) && Pattern.matches(regex, input));
    }

    /**
     * check if business type is allowed.
     *
     * @param type biz type to be checked
     * @return false if type is on black list or out of the valid ranges, true otherwise
     */
    public static boolean isAllowedBizType(int type) {
        // The black list is checked first, so a listed type is rejected even when it lies inside a
        // valid range.
        for (int i = 0; i < blackList.length; i++) {
            if (blackList[i] == type) {
                DebugLog.log(logTag, (Object) ("black list biz type:" + type));
                return false;
            }
        }

        //validate biz number
        if ((type < 1000 || type > 1100)
                && (type < 1 || type > 100)
                && (type < 2000 || type > 2100)) {
            // Reached when the type lies outside all three inclusive ranges 1–100, 1000–1100 and
            // 2000–2100. For example, 50 and 2100 pass, while 0, 101 and 1500 end here.
            DebugLog.log(logTag, (Object) ("illegal biz type:" + type));
            return false;
        }
        return true;
    }


    /**
     * check if a host mapping current ip is cached.
     *
     * @param host the host
     * @return true if host is mapping current ip is cached, false otherwise
     */
    private static synchronized boolean isIpCached(String host) {
        return (ipCache.containsKey(host));
    }

    /**
     * Builds one comma-separated record per download and writes it to xlog under
     * DOWNLOAD/filedownload. The fields are file name, biz type, status, size, duration, download
     * way, mobile permission, network info, error code, error info, and the id as original URL.
     * The download is read when the task runs, not when it is submitted.
     */
    private static class XlogRecordTask implements Runnable {
        private FileDownloadObject download;

        public XlogRecordTask(FileDownloadObject download) {
            this.download = download;
        }

        @Override
        public void run() {
            StringBuilder errorCodeSb = new StringBuilder();
            //filename
            errorCodeSb.append(download.getFileName());
            errorCodeSb.append(",");
            //BizId
            errorCodeSb.append(download.getDownloadConfig().type);
            errorCodeSb.append(",");
            //DownloadStatus
            errorCodeSb.append(download.getStatus());
            errorCodeSb.append(",");
            //File size
            errorCodeSb.append(download.getFileSzie());
            errorCodeSb.append(",");
            //Duiration
            errorCodeSb.append(download.getDownloadTime());
            errorCodeSb.append(",");
            //DownloadType
            errorCodeSb.append(download.getDownWay());
            errorCodeSb.append(",");
            //AllowInMobile
            errorCodeSb.append(download.isAllowInMobile());
            errorCodeSb.append(",");
            //NetworkInfo
            errorCodeSb.append(getNetworkInfo(QyContext.getAppContext()));
            errorCodeSb.append(",");
            //ErrorInfo
            errorCodeSb.append("");
            errorCodeSb.append(download.getErrorCode());
            errorCodeSb.append(",");
            //DetailErrorInfo
            errorCodeSb.append("");
            errorCodeSb.append(download.getErrorInfo());
            //DownloadURL
            errorCodeSb.append(",");
            errorCodeSb.append(download.getId());

            AppProxy.recordXlog("DOWNLOAD", "filedownload", errorCodeSb.toString());
            DebugLog.log(logTag, (Object) ("file download xlog record:" + errorCodeSb.toString()));
        }
    }

    /**
     * Any type of 1000 or above counts, which includes the 2000–2100 range and types outside every
     * valid range.
     */
    private static boolean isPluginBizType(int type) {
        if (type >= 1000) {
            return true;
        }
        return false;
    }

    /**
     * Called only from the executor task in report, so its ping calls stay off the caller's
     * thread. The original and redirected URLs are resolved separately. A host that already is an
     * IP is used as is, a cached host is read from ipCache, and otherwise the ping output is
     * parsed for an IP. A non-empty result is put into the JSON and written back to the cache.
     */
    private static String buildErrorContext(FileDownloadObject download) {
        String errorCode = download.getErrorCode();
        String errorInfo = download.getErrorInfo();
        String originalUrl = download.getId();
        String redirectedUrl = download.getDownloadUrl();
        String fileName = download.getFileName();

        long currentTime = System.currentTimeMillis();
        JSONObject json = new JSONObject();
        try {
            String netType = NetworkUtils2.getBiNetworkType(QyContext.getAppContext());
            // SimpleDateFormat's default constructor uses the device's default locale and time
            // zone, and the pattern cuts the time to the minute.
            json.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm").format(currentTime));
            json.put("name", fileName);
            json.put("errCode", errorCode);
            json.put("errInfo", errorInfo);
            json.put("net", netType);
            json.put("orignalUrl", originalUrl);
            String host = StringUtils2.getHost(originalUrl);
            String ip = "";
            if (!TextUtils.isEmpty(host)) {
                if (DownloadXlogReporter.isIp(host)) {
                    ip = host;
                    DownloadLogger.log(logTag, "get original ip from host:", ip);
                } else if (DownloadXlogReporter.isIpCached(host)) {
                    ip = getCachedIp(host);
                    DownloadLogger.log(logTag, "get original ip from cache:", ip);
                } else {
                    ip = FileDownloadUtils.extractIp(FileDownloadUtils.ping(originalUrl));
                    DownloadLogger.log(logTag, "get original ip from ping:", ip);
                }
                // Only non-empty IPs are cached, so a host whose ping yields nothing is pinged
                // again on its next report.
                if (!TextUtils.isEmpty(ip)) {
                    json.put("originalIp", ip);
                    cacheIp(host, ip);
                }
            }
            json.put("downloadUrl", redirectedUrl);
            String redirectedHost = StringUtils2.getHost(redirectedUrl);
            String redirectedIp = "";
            if (!TextUtils.isEmpty(redirectedHost)) {
                if (DownloadXlogReporter.isIp(redirectedHost)) {
                    redirectedIp = redirectedHost;
                    DownloadLogger.log(logTag, "get download ip from host:", redirectedIp);
                } else if (DownloadXlogReporter.isIpCached(redirectedHost)) {
                    redirectedIp = getCachedIp(redirectedHost);
                    DownloadLogger.log(logTag, "get download ip from cache:", redirectedIp);
                } else {
                    redirectedIp = FileDownloadUtils.extractIp(FileDownloadUtils.ping(redirectedUrl));
                    DownloadLogger.log(logTag, "get download ip from ping:", redirectedIp);
                }

                if (!TextUtils.isEmpty(redirectedIp)) {
                    json.put("downloadIp", redirectedIp);
                    cacheIp(redirectedHost, redirectedIp);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        DownloadLogger.log(logTag, "network erro context:", json.toString());

        return json.toString();
    }

    /**
     * Joins the current network status and BI network type with "-". In parentheses it adds
     * whether the controller reports ready and the key provider name. Without a controller,
     * readiness stays false; without a key provider, the name stays "unknown".
     */
    private static String getNetworkInfo(Context context) {
        StringBuilder builder = new StringBuilder();
        boolean networklibAvailable = false;
        if (DownloadDispatcher.getController() != null) {
            networklibAvailable = DownloadDispatcher
                    .getController().isReady();
        }
        String keyProvider = "unknown";
        if (DownloadDispatcher.getKeyProvider() != null) {
            keyProvider = DownloadDispatcher.getKeyProvider().getName();
        }
        NetworkStatus status = NetworkUtils2.getCurrentNetworkStatus(context);
        String biNetworkType = NetworkUtils2.getBiNetworkType(context);
        builder.append(status)
                .append("-")
                .append(biNetworkType);
        builder.append("(");
        builder.append("").append(networklibAvailable).append(",");
        builder.append("").append(keyProvider);
        builder.append(")");
        return builder.toString();
    }
}
