/*
 * Downloader that can move a retried transfer onto an alternate network. download counts calls per
 * instance; from the second call on, when the task's biz type is enabled and the traffic condition
 * holds, it sets a recom type and connects through the network from the shared MultiLinkConfig,
 * otherwise through the default route. openConnection resumes from the bytes already on disk and
 * flags the traffic headers with whether the alternate network was used.
 */
package com.iqiyi.video.download.filedownload.okhttp;

import android.content.Context;
import android.net.Network;
import android.os.Build;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback;
import com.iqiyi.video.download.filedownload.stats.DownloadOnlineSwitch;
import com.iqiyi.video.download.filedownload.util.FileDownloadUtils;
import com.velreren.baselib.utils.device.DeviceUtils;
import com.velreren.multilink.MultiLinkConfig;
import com.velreren.multilink.model.TurboNetwork;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.download.exbean.DownloadTaskBean;
import org.velreren.video.module.download.exbean.FileDownloadObject;

public class MultiLinkConnector<B extends DownloadTaskBean> extends AbstractFileDownloader<B> {
    private static final String TAG2 = TAG + "_MultiLink";
    /**
     * Starts at -1 so the first download call sees 0 and stays on the default route; the count
     * lives as long as the connector instance.
     */
    private int retryCount = -1;

    public MultiLinkConnector(Context context) {
        super(context);
    }

    /**
     * Only FileDownloadObject tasks carry a biz type here, so any other task type is never treated
     * as multilink.
     */
    private boolean isMultiLinkEnabled(B task) {
        boolean b = false;
        if (task instanceof FileDownloadObject) {
            FileDownloadObject object = (FileDownloadObject) task;
            b = DownloadOnlineSwitch.isMultiLinkBiz(object.getBizType());
        }

        DebugLog.logTrace(TAG2, getSafeFileName(task), " isMultiLinkBiz:", b);

        return b;
    }

    @Override
    public int download(B task, long callbackInterval, DownloadCallback<B> listener) {
        // Trace: first call goes from -1 to 0, default route; second call 0 to 1, multilink if
        // enabled, with the URL rewritten to the task id; third call 2, multilink keeping that
        // rewritten URL.
        retryCount++;

        DebugLog.logTrace(TAG2, getSafeFileName(task), "download file by multilink***");

        startTime = System.currentTimeMillis();
        this.callbackInterval = callbackInterval;
        this.listener = listener;

        URL url = resolveUrl(task);
        if (url == null) {
            return 1001;
        }

        try {
            HttpURLConnection conn;
            if (isMultiLinkEnabled(task) && DownloadOnlineSwitch.isTrafficConditionQualified() && retryCount >= 1) {
                DebugLog.logDebug(TAG2, getSafeFileName(task), " enable multilink,retry time:" + retryCount);
                if (retryCount == 1) {
                    // 第一次重试时，用任务id重新作为下载地址
                    task.setDownloadUrl(task.getId());
                    // Re-resolving is needed because url still holds the value built from the
                    // previous download URL.
                    url = resolveUrl(task);
                }

                TurboNetwork turboNetwork = MultiLinkConfig.getInstance().getTurboNetwork();
                Network network = turboNetwork != null ? turboNetwork.getNetwork() : null;
                // Reached only after isMultiLinkEnabled returned true, so the task here is always
                // a FileDownloadObject.
                applyRecomType(task, turboNetwork);

                conn = openConnection(task, network, url);
            } else {
                conn = openConnection(task, null, url);
            }

            int responseCode = checkResponseCode(task, conn);
            return handleResponse(task, conn, responseCode);
        } catch (Exception e) {
            return handleConnectException(task, e);
        }
    }

    @Override
    int retryDownload(B task, long callbackInterval, DownloadCallback<B> listener) {
        retryCount--;
        return download(task, callbackInterval, listener);
    }

    @Override
    public void logFileEvent(String message) {
        DebugLog.logTrace(TAG2, "multilink file download:", message);
    }

    protected HttpURLConnection openConnection(B task, Network network, URL url) throws Exception {
        // File.length returns 0 for a missing file, so a fresh download sends Range bytes=0- and a
        // partial one resumes at its size, e.g. 4096 bytes on disk gives bytes=4096-.
        long downloadedLength = new File(task.getDownloadingPath()).length();

        HttpURLConnection conn;
        boolean isMultiLink;
        if (network == null) {
            conn = (HttpURLConnection) url.openConnection();
            isMultiLink = false;

            DebugLog.logDebug(TAG2, "cur network open connection...");
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            conn = (HttpURLConnection) network.openConnection(url);
            isMultiLink = true;

            DebugLog.logDebug(TAG2, "multi network open connection...");
        } else {
            conn = (HttpURLConnection) url.openConnection();
            isMultiLink = false;

            DebugLog.logDebug(TAG2, "cur network open connection...");
        }

        conn.setRequestMethod("GET");
        conn.addRequestProperty("Connection", "Keep-Alive");
        String userAgent = getUserAgent(task);
        if (TextUtils.isEmpty(userAgent)) {
            conn.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
        } else {
            conn.setRequestProperty("User-Agent", userAgent);
        }

        conn.addRequestProperty("Range", "bytes=" + downloadedLength + "-");

        conn.addRequestProperty("qyid", DeviceUtils.getQyId(context));
        conn.addRequestProperty("NetType", FileDownloadUtils.getNetworkName(context));

        conn.setConnectTimeout(30000);
        conn.setReadTimeout(30000);
        conn.setInstanceFollowRedirects(false);
        FileDownloadUtils.addTrafficHeaders(context, conn, isMultiLink);
        return conn;
    }

    private void applyRecomType(B task, TurboNetwork turboNetwork) {
        // Mapping: a non-FileDownloadObject or no turbo network gives 5; net type 1 gives 4, net
        // type 2 gives 3, any other net type leaves -1.
        int recomType = -1;

        if (!(task instanceof FileDownloadObject) || turboNetwork == null) {
            recomType = 5;
        } else {
            int netType = turboNetwork.getNetType();
            switch (netType) {
                case 1:
                    recomType = 4;
                    break;
                case 2:
                    recomType = 3;
                    break;
            }
        }

        ((FileDownloadObject) task).setRecomType(recomType);
        DebugLog.logTrace(TAG2, getSafeFileName(task), " recomType:" + recomType);
    }
}
