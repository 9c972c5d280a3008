/*
 * Downloads a remote file over HTTP or HTTPS into a partial local file, resuming from that file's
 * current length with a Range header and reporting progress to a callback. download resolves the
 * task's URL, opens a connection with manual redirects, and hands the status code to
 * handleResponse. handleResponse either streams the body into the file through downloadToFile or
 * calls the subclass's retryDownload after a redirect or a 416. The per-attempt fields (listener,
 * callbackInterval, startTime, redirectCount, firstCallback, running) live on the instance and are
 * shared across those nested retries. getFileLength and openStream are separate ranged-request
 * helpers that do not touch any task object.
 */
package com.iqiyi.video.download.filedownload.okhttp;

import android.content.Context;
import android.text.TextUtils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLSocketFactory;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.file.FileUtils2;
import org.velreren.video.module.download.exbean.DownloadTaskBean;
import org.velreren.video.module.download.exbean.FileDownloadObject;
import org.velreren.video.module.download.exbean.FollowUpBean;
import com.iqiyi.video.download.filedownload.callback.DownloadCallback;
import com.iqiyi.video.download.filedownload.stats.DownloadOnlineSwitch;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;
import com.iqiyi.video.download.filedownload.util.ExceptionReporter;
import com.iqiyi.video.download.filedownload.util.FileDownloadUtils;
import com.velreren.baselib.utils.device.DeviceUtils;

/**
 * Subclasses supply retryDownload, which handleResponse calls recursively for redirects and 416
 * responses. Every result is one of the integer codes returned below, and error details are
 * written onto the task object.
 */
public abstract class AbstractFileDownloader<B extends DownloadTaskBean> implements Connector2<B> {

    public static final String TAG = PlainConnector.class.getSimpleName();
    /**
     * Counts 416 retries and followed redirects together against one limit of 20 in
     * handleResponse. This class only ever increments it, so the count carries over into every
     * nested retryDownload.
     */
    protected int redirectCount = 0;
    protected Context context;
    protected DownloadCallback<B> listener;
    /**
     * Minimum milliseconds between progress callbacks in downloadToFile; set on each download
     * call.
     */
    protected long callbackInterval;
    /**
     * Reset at the start of each download call; the elapsed-time text in the log lines is measured
     * from it.
     */
    protected long startTime = 0;
    /**
     * Checked on every pass of the read loop; setPaused(true) clears it, which makes
     * downloadToFile stop with its abort branch.
     */
    protected boolean running = true;
    /**
     * An instance field rather than a per-call local, so only the first progress update of this
     * downloader's lifetime bypasses callbackInterval.
     */
    protected boolean firstCallback = true;

    public AbstractFileDownloader(Context context) {
        this.context = context;
    }

    /**
     * Resolves a possibly relative Location header against the URL that produced it; for example,
     * ../x against the path /a/b/c becomes /a/x. If the result cannot be formed, the raw header
     * value is returned unchanged.
     */
    private String resolveLocation(URL base, String location) {
        try {
            return new URL(base, location).toString();
        } catch (MalformedURLException e) {
            return location;
        }
    }

    /**
     * Returns null for an unparsable path; getFileLength and openStream turn that null into -1 and
     * null.
     */
    private URL toUrl(String path) {
        URL url = null;
        try {
            url = new URL(path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * 下载入口。
     * @param callbackInterval 进度条回调间隔时间
     */
    @Override
    public int download(B object, long callbackInterval, DownloadCallback<B> listener) {
        // The order matters: the fields below must be set before resolveUrl and handleResponse,
        // which read them. A null URL returns 1001 immediately, and resolveUrl has already set the
        // error code by then. Exceptions thrown while opening or getting the status go to
        // handleConnectException, while downloadToFile catches its own read and write errors. The
        // finally block disconnects this connection only after any nested retryDownload inside
        // handleResponse has returned.
        DebugLog.d(TAG, getSafeFileName(object), " download by " + this.getClass().getSimpleName() + " begin***");
        startTime = System.currentTimeMillis();
        this.callbackInterval = callbackInterval;
        this.listener = listener;
        URL url = resolveUrl(object);
        if (url == null) {
            return 1001;
        }
        HttpURLConnection connection = null;
        try {
            connection = openConnection(object, url);
            int code = checkResponseCode(object, connection);
            return handleResponse(object, connection, code);
        } catch (Exception e) {
            return handleConnectException(object, e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * 获取Response  Code,并打印重要日志
     */
    protected int checkResponseCode(B object, HttpURLConnection connection) throws Exception {
        // getResponseCode is what actually sends the request, so connect, TLS and timeout failures
        // surface here and reach handleConnectException through download.
        int code = connection.getResponseCode();
        DownloadLogger.logDebug(TAG, getSafeFileName(object), " download url:", object.getId());
        DownloadLogger.logDebug(TAG, getSafeFileName(object), " filepath:", object.getDownloadPath());
        DownloadLogger.logDebug(TAG, getSafeFileName(object), " response code:", code);
        DownloadLogger.logDebug(TAG, getSafeFileName(object), " http response" + formatSize(startTime));
        return code;
    }

    /**
     * Task types other than FileDownloadObject get an empty string, so openConnection falls back
     * to the device user agent.
     */
    protected String getUserAgent(B object) {
        if (object instanceof FileDownloadObject) {
            return ((FileDownloadObject) object).getUserAgent();
        } else {
            return "";
        }
    }

    /**
     * Records the time from the task's download start until a 2xx response arrived, which includes
     * any redirect hops followed along the way.
     */
    protected void updateRedirectTime(B object) {
        if (object instanceof FileDownloadObject) {
            FileDownloadObject downLoadObject = (FileDownloadObject) object;
            long downloadStartTime = downLoadObject.getDownloadStartTime();
            long downloadEndTime = System.currentTimeMillis();
            downLoadObject.setRedirectTime((downloadEndTime - downloadStartTime));
        }
    }

    /**
     * Adds this session's elapsed time to the stored total. For example, a stored 4000 ms, a start
     * of 1000 and an end of 7000 give 4000 + 6000 = 10000 ms.
     */
    protected void updateDownloadTime(B object) {
        if (object instanceof FileDownloadObject) {
            FileDownloadObject downLoadObject = (FileDownloadObject) object;
            long downloadStartTime = downLoadObject.getDownloadStartTime();
            long downloadEndTime = System.currentTimeMillis();
            long lastDownloadTime = downLoadObject.getDownloadTime();
            downLoadObject.setDownloadTime((downloadEndTime - downloadStartTime) + lastDownloadTime);
            downLoadObject.setDownloadStartTime(downloadStartTime);
            long totalDownloadTime = downLoadObject.getDownloadTime();
            long speed = downLoadObject.getAvgSpeed();

            DownloadLogger.logDebug(TAG, getSafeFileName(object), " downloadStartTime:", downloadStartTime);
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " downloadEndTime:", downloadEndTime);
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " lastDownloadTime:", lastDownloadTime);
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " avg speed:", speed, " KB/s");
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " download time:", totalDownloadTime / 1000, " s");
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " download complete");
        }
    }

    protected String getSafeFileName(B object) {
        return FileDownloadUtils.wrapInBrackets(object.getFileName());
    }

    private HttpURLConnection openHttpsConnection(URL url) throws Exception {
        HttpsURLConnection conn = null;
        // Both manager arguments are null, so the platform's default key and trust managers are
        // used.
        SSLContext sslContext = SSLContext.getInstance("SSL");
        // 使用系统默认的证书校验
        sslContext.init(null, null, new SecureRandom());
        SSLSocketFactory ssf = sslContext.getSocketFactory();
        conn = (HttpsURLConnection) url.openConnection();
        // No request body is sent because configureConnection always makes this a GET.
        conn.setDoOutput(false);
        conn.setDoInput(true);
        conn.setUseCaches(false);
        conn.setSSLSocketFactory(ssf);
        return conn;
    }

    /**
     * The normalized URL is written back onto the task before parsing, so it stays stored even
     * when parsing fails and null is returned.
     */
    protected URL resolveUrl(B object) {
        URL url = null;
        try {
            DebugLog.d(TAG, getSafeFileName(object), " orignal url：" + object.getDownloadUrl());
            String filterUrl = FileDownloadUtils.normalizeUrl(object.getDownloadUrl());
            object.setDownloadUrl(filterUrl);
            url = new URL(filterUrl);
        } catch (MalformedURLException e) {
            // 为url解析异常设置错误码
            object.setErrorCode("10006");
        }
        return url;
    }

    /*
     * 按断点位置构建带Range的下载连接
     */
    private HttpURLConnection openConnection(B object, URL url) throws Exception {
        HttpURLConnection connection = null;
        // HTTPS gets its own socket factory only when the online switch allows it; otherwise an
        // https URL still goes through url.openConnection with the platform default.
        if (url.toString().startsWith("https") && DownloadOnlineSwitch.isHttpsDownloadEnabled()) {
            DebugLog.log(TAG, (Object) "启用https请求网络");
            connection = openHttpsConnection(url);
        } else {
            connection = openHttpConnection(url);
        }
        // configureConnection sets a default User-Agent and enables automatic redirects; both are
        // overridden below, so the task's agent and the manual redirect handling in handleResponse
        // take effect.
        configureConnection(connection);
        File incompleteFile = new File(object.getDownloadingPath());
        // File.length() returns 0 for a missing file, so a fresh download asks for bytes=0-. A
        // partial file of 5000 bytes asks for bytes=5000-.
        long breakPoint = incompleteFile.length();
        String userAgent = getUserAgent(object);
        if (TextUtils.isEmpty(userAgent)) {
            connection.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
        } else {
            connection.setRequestProperty("User-Agent", userAgent);
        }
        connection.addRequestProperty("Range", "bytes=" + breakPoint + "-");
        // Redirects are followed by hand so each hop can be counted, recorded with recordRedirect
        // and re-requested with a new Range.
        connection.setInstanceFollowRedirects(false);
        return connection;
    }

    @Override
    public void logFileEvent(String message) {
        DebugLog.d(TAG, "common file download:", message);
    }

    /**
     * 处理下载文件网络异常
     */
    protected int handleException(B object, Exception e) {
        int result = 1001;
        if (e instanceof SocketTimeoutException) {
            // 建立socket连接，read、write时连接超时
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " download failed for:", e.getMessage());
            object.setErrorCode("10010");
            object.setErrorInfo(e.getMessage());
            result = 1003;
        } else if (e instanceof SocketException) {
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " download failed for:", e.getMessage());
            object.setErrorCode("10019");
            object.setErrorInfo(e.getMessage());
            result = 1003;
        } else if (e instanceof IOException) {
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " download failed for:", e.getMessage());
            e.printStackTrace();
            object.setErrorCode("10007");
            object.setErrorInfo(e.getMessage());
            result = 1002;
        } else {
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " download failed for:", e.getMessage());
            e.printStackTrace();
            object.setErrorCode("10022");
            object.setErrorInfo(e.getMessage());
            result = 1001;
        }
        return result;
    }

    /**
     * 根据返回码处理
     */
    protected int handleResponse(B object, HttpURLConnection connection, int responseCode) {
        // 1001 is also what any unlisted status returns through the default branch.
        int result = 1001;
        switch (responseCode) {
            // HttpURLConnection reports -1 when the reply is not valid HTTP.
            case -1:
                DownloadLogger.logDebug(TAG, getSafeFileName(object), " download file return code:-1");
                object.setErrorCode("10020");
                result = 1003;
                break;
            case HttpURLConnection.HTTP_OK:
            case HttpURLConnection.HTTP_PARTIAL:
                // A 200 means the server ignored the Range header and is sending the whole file,
                // so the partial file and completed size are discarded. Appending in
                // downloadToFile would otherwise duplicate the leading bytes.
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    object.setCompleteSize(0);
                    FileDownloadUtils.deleteFileAtPath(object.getDownloadingPath());
                }
                // getContentLength is an int and is -1 when the length is unknown; downloadToFile
                // treats any value of zero or less as an error case.
                object.setFileSize(connection.getContentLength());
                updateRedirectTime(object);
                result = downloadToFile(object, connection);
                break;
            // 416：请求范围无效，删除临时文件后重试
            case 416:
                DownloadLogger.logDebug(TAG, getSafeFileName(object), " download file return code:416");
                object.setErrorCode("10015");
                object.setCompleteSize(0);
                FileDownloadUtils.deleteFileAtPath(object.getDownloadingPath());
                // This shares its limit with the redirect branch, so 416 retries and redirects
                // together stop after 20.
                if (redirectCount < 20) {
                    redirectCount += 1;
                    DownloadLogger.logDebug(TAG, getSafeFileName(object), " recursive time: = ", redirectCount);
                    result = retryDownload(object, callbackInterval, listener);
                } else {
                    DownloadLogger.logDebug(TAG, getSafeFileName(object), " download file 416 exceed max times");
                    result = 1001;
                }
                break;
            case HttpURLConnection.HTTP_CLIENT_TIMEOUT:
                DownloadLogger.logDebug(TAG, getSafeFileName(object), " download file return code:408");
                object.setErrorCode("10021");
                result = 1003;
                break;
            // 30x重定向
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
                DownloadLogger.logDebug(TAG, getSafeFileName(object), " download file return code:302");
                // An empty or missing Location ends the attempt with 1002 instead of retrying.
                String locationUrl = connection.getHeaderField("Location");
                if (!TextUtils.isEmpty(locationUrl)) {
                    if (redirectCount < 20) {
                        redirectCount += 1;
                        // The resolved target replaces the task URL before retryDownload, so the
                        // retry requests the new location and recordRedirect logs it.
                        object.setDownloadUrl(resolveLocation(connection.getURL(), locationUrl));
                        updateRedirectNum(object, redirectCount);
                        recordRedirect(object, redirectCount);
                        DownloadLogger.logInfo(TAG, getSafeFileName(object), " recursive time:", redirectCount);
                        result = retryDownload(object, callbackInterval, listener);
                    } else {
                        object.setErrorCode("10013");
                        updateRedirectNum(object, redirectCount);
                        DownloadLogger.logDebug(TAG, getSafeFileName(object), " download file 302 redirect exceed max times");
                        result = 1002;
                    }
                } else {
                    object.setErrorCode("10014");
                    updateRedirectNum(object, redirectCount);
                    result = 1002;
                }
                break;
            default:
                // The status is kept in the code; for example, a 404 stores 10016-404.
                object.setErrorCode("10016-" + responseCode);
                result = 1001;
                break;
        }

        return result;
    }

    abstract int retryDownload(B object, long callbackInterval, DownloadCallback<B> listener);

    /**
     * Appends one FollowUpBean per hop, creating the list on the first redirect.
     * InetAddress.getByName does a blocking DNS lookup. Its UnknownHostException is an
     * IOException, so an unresolvable host is reported and no bean is added. The redirect itself
     * still proceeds.
     */
    protected void recordRedirect(B object, int redirectNum) {
        try {
            if (object instanceof FileDownloadObject) {
                String idcip = null;
                URI uri = new URI(object.getDownloadUrl());
                idcip = InetAddress.getByName(uri.getHost()).getHostAddress();
                FollowUpBean followUpBean = new FollowUpBean();
                followUpBean.setUrl(object.getDownloadUrl());
                followUpBean.setServerIP(idcip);
                followUpBean.setTimestamp(System.currentTimeMillis());
                followUpBean.setRedirectOrder(redirectNum);
                if (((FileDownloadObject) object).getFollowUpBeanList() == null) {
                    List<FollowUpBean> followUpBeans = new ArrayList<>();
                    followUpBeans.add(followUpBean);
                    ((FileDownloadObject) object).setFollowUpBeanList(followUpBeans);
                } else {
                    ((FileDownloadObject) object).getFollowUpBeanList().add(followUpBean);
                }
            }
        }
        catch (IOException e) {
            ExceptionReporter.report(e);
        }
        catch (URISyntaxException e) {
            ExceptionReporter.report(e);
        }

    }

    /**
     * Notifies a clone rather than the task, so the task's own error code is left unchanged. Only
     * FileDownloadObject tasks are reported.
     */
    protected void deliverError(B object) {
        if (object instanceof FileDownloadObject) {
            try {
                FileDownloadObject errObj = (FileDownloadObject) object.clone();
                errObj.errorCode = "7000";
                FileDownloadUtils.notifyStatus(context, errObj, 6);
            } catch (CloneNotSupportedException e) {
                DownloadLogger.logDebug(TAG, "deliver exception:" + e.getMessage());
            }
        }
    }

    /**
     * 处理下载文件网络异常
     */
    protected int handleConnectException(B object, Exception e) {
        int result;
        if (e instanceof SocketTimeoutException) {
            // 建立socket连接，read、write时连接超时
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " get response code failed for:", e.getMessage());
            object.setErrorCode("10010");
            object.setErrorInfo(e.getMessage());
            result = 1003;
        } else if (e instanceof SocketException) {
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " get response code failed for:", e.getMessage());
            object.setErrorCode("10019");
            object.setErrorInfo(e.getMessage());
            result = 1003;
        } else if (e instanceof SSLException) {
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " get response code failed for:", e.getMessage());
            object.setErrorCode("10012");
            object.setErrorInfo(e.getMessage());
            result = 1004;
        } else if (e instanceof IOException) {
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " get response code failed for:", e.getMessage());
            e.printStackTrace();
            object.setErrorCode("10007");
            object.setErrorInfo(e.getMessage());
            result = 1002;
        } else {
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " get response code failed for:", e.getMessage());
            e.printStackTrace();
            object.setErrorCode("10022");
            object.setErrorInfo(e.getMessage());
            result = 1001;
        }
        return result;
    }

    /**
     * 获取远程文件大小，失败返回-1
     */
    @Override
    public long getFileLength(String path) {
        // Sends no Range header, so the content length of a 200 or 206 response is the full size.
        // -1 is returned for a bad URL, any other status, an exception, or a server that sends no
        // length.
        URL url = toUrl(path);
        if (url == null) {
            return -1;
        }
        HttpURLConnection conn = null;
        try {
            conn = openConnectionWithRange(url, null);
            int code = conn.getResponseCode();
            DownloadLogger.logDebug(TAG, "get file size,url:", path, ":", code);
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                return conn.getContentLength();
            }
        } catch (Exception e) {
            DownloadLogger.logDebug(TAG, "get file size,exception:", e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return -1;
    }

    /**
     * 打开inputstream
     */
    @Override
    public InputStream openStream(String path, long start_byte, long end_byte) throws IOException {
        // Returns null for a bad URL, a status other than 200 or 206, or an exception. On success
        // the connection stays open, and the caller owns the returned stream and must close it.
        URL url = toUrl(path);
        if (url == null) {
            return null;
        }
        HttpURLConnection conn = null;
        InputStream is = null;
        try {
            conn = openConnectionWithRange(url, buildRangeHeader(start_byte, end_byte));
            int code = conn.getResponseCode();
            DownloadLogger.logDebug(TAG, "connection url:", path, ":", code);
            if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_PARTIAL) {
                is = conn.getInputStream();
            }
        } catch (Exception e) {
            DownloadLogger.logDebug(TAG, "get input stream,exception:", e.getMessage());
        } finally {
            // 返回的流仍需读取，只在失败时断开连接
            if (conn != null && (is == null)) {
                conn.disconnect();
            }
        }
        return is;
    }

    private HttpURLConnection openConnectionWithRange(URL url, String rangeString) throws Exception {
        HttpURLConnection connection = null;
        // Unlike openConnection, this leaves automatic redirects on, as configureConnection sets
        // them, and adds no task user agent.
        if (url.toString().startsWith("https") && DownloadOnlineSwitch.isHttpsDownloadEnabled()) {
            DebugLog.log(TAG, (Object) "启用https请求网络");
            connection = openHttpsConnection(url);
        } else {
            connection = openHttpConnection(url);
        }
        configureConnection(connection);
        // An empty range string from buildRangeHeader means the request goes out without a Range
        // header.
        if (!TextUtils.isEmpty(rangeString)) {
            connection.addRequestProperty("Range", rangeString);
        }
        return connection;
    }

    private HttpURLConnection openHttpConnection(URL url) throws Exception {
        return (HttpURLConnection) url.openConnection();
    }

    private void configureConnection(HttpURLConnection connection) throws Exception {
        // Both connection builders call this for every request; the 30 second timeouts apply
        // separately to connect and to each read.
        connection.setRequestMethod("GET");
        connection.addRequestProperty("Connection", "Keep-Alive");
        connection.setRequestProperty("User-Agent", DeviceUtils.getUserAgent());
        connection.setConnectTimeout(30000);
        connection.setReadTimeout(30000);
        connection.addRequestProperty("qyid", DeviceUtils.getQyId(context));
        connection.addRequestProperty("NetType", FileDownloadUtils.getNetworkName(context));
        connection.setInstanceFollowRedirects(true);
        FileDownloadUtils.addTrafficHeaders(context, connection, false);
    }

    /**
     * -1 for start_byte means no range and returns an empty string. For example, 100 and 199 give
     * bytes=100-199, while 100 and -1, or an end not greater than the start, give the open-ended
     * bytes=100-.
     */
    private String buildRangeHeader(long start_byte, long end_byte) {
        StringBuilder rangeString = new StringBuilder();
        if (start_byte != -1) {
            rangeString.append("bytes=");
            rangeString.append(start_byte).append("-");
            if (end_byte != -1 && end_byte > start_byte) {
                rangeString.append(end_byte);
            }
        }
        return rangeString.toString();
    }

    /**
     * Read once per iteration of the transfer loop in downloadToFile.
     */
    public boolean isRunning() {
        return running;
    }

    @Override
    public void setPaused(boolean paused) {
        this.running = !paused;
    }

    /**
     * 写下载文件
     */
    protected int downloadToFile(B object, HttpURLConnection connection) {
        InputStream fileStream = null;
        FileOutputStream fos = null;
        BufferedInputStream bis = null;
        int result;
        try {
            // The connection's final URL replaces the task URL, so the stored address matches what
            // was actually fetched.
            if (connection.getURL() != null) {
                // 这里要记录一下最终的重定向地址
                object.setDownloadUrl(connection.getURL().toString());
                DownloadLogger.logDebug(TAG, getSafeFileName(object), " connection url:" + object.getDownloadUrl());
            }
            fileStream = connection.getInputStream();
            if (fileStream == null) {
                DownloadLogger.logDebug(TAG, getSafeFileName(object), " input stream is null");
                object.setErrorCode("10005");
                return 1002;
            }
            // Clears any code left by an earlier attempt before streaming starts.
            object.setErrorCode("");
            // 每次网络读取内容16K
            byte[] bytes = new byte[16 * 1024];
            long contentLength;
            long completeSize;
            // 获取总的网络内容长度
            contentLength = object.getFileSzie();
            // 获取未下载完成文件的已下载大小
            completeSize = object.getCompleteSize();
            // 获取文件
            File toFile = new File(object.getDownloadingPath());
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " content length:", contentLength);
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " complete size:", completeSize);
            // TotalSize为0是不正常的
            if (contentLength <= 0) {
                // The transfer still continues after the error notification; only the total-size
                // update is skipped.
                deliverError(object);
            } else {
                if (completeSize < 0) {
                    completeSize = 0;
                }
                // 总大小为本次内容长度加已下载大小
                long totalSize = contentLength + completeSize;
                if (totalSize > 0 && totalSize != object.getFileSzie()) {
                    DownloadLogger.logDebug(TAG, getSafeFileName(object), " update total size:", totalSize);
                    object.setFileSize(totalSize);
                }
            }
            bis = new BufferedInputStream(fileStream);
            // 设置文件输出流，追加方式保存
            fos = new FileOutputStream(toFile, true);
            long lastTime = System.currentTimeMillis();
            DownloadLogger.logDebug(TAG, getSafeFileName(object), " get input stream " + formatSize(startTime));
            long lastCompleteSize = completeSize;
            int remainder = 0;
            boolean finished = false;
            // 是否终止下载
            while (isRunning()) {
                // 从服务端读取数据到字节数组
                long startReadTime = System.currentTimeMillis();
                // Reads fill the buffer from the current remainder, so the buffer is written only
                // when full. For example, a read of 10000 bytes leaves remainder 10000. The next
                // read is capped at 6384, which brings remainder to 16384, so the full 16 KB is
                // written and remainder resets to 0.
                int len = bis.read(bytes, remainder, bytes.length - remainder);
                if (len == -1) {
                    finished = true;
                    break;
                }
                completeSize += len;
                // Measured from the start of the previous reported read, so the time spent reading
                // and writing between reports is included.
                long interval = startReadTime - lastTime;
                // 按回调间隔更新下载进度信息或第一次回调ui
                if ((interval >= callbackInterval) || firstCallback) {
                    if (firstCallback) {
                        firstCallback = false;
                        DownloadLogger.logDebug(TAG, getSafeFileName(object), " first callback to ui " + formatSize(startTime));
                    }
                    long speed = 0;
                    long deltaSize = completeSize - lastCompleteSize;
                    // A zero interval happens on the forced first callback within the same
                    // millisecond, and it reports a speed of 0.
                    if (interval != 0) {
                        // Converts bytes per millisecond to bytes per second. Multiplying before
                        // the division keeps small amounts from truncating, so 32768 bytes over
                        // 200 ms gives 163840.
                        speed = deltaSize * 1000 / interval;
                    }
                    // 更新下载速度和进度信息
                    object.setSpeed(speed);
                    object.setCompleteSize(completeSize);
                    if (listener != null) {
                        listener.onUpdate(object);
                    }
                    lastTime = startReadTime;
                    lastCompleteSize = completeSize;
                }

                // 写入到文件缓存区
                remainder += len;
                if (remainder < bytes.length) {
                    continue;
                } else {
                    remainder = 0;
                }
                // A full buffer is always 16384 bytes, so the whole array is written.
                fos.write(bytes, 0, bytes.length);
            }

            // 任务被终止
            if (!finished) {
                DownloadLogger.logDebug(TAG, getSafeFileName(object), " is abort while write stream to file");
                if (remainder > 0) {
                    fos.write(bytes, 0, remainder);
                }
                object.setErrorCode("10017");
                // The stored download time is updated so the elapsed time is counted even for a
                // paused attempt.
                updateDownloadTime(object);
                result = 1001;
            } else {
                // Writes the partly filled tail left in the buffer when the stream ends. The
                // abort branch above writes its tail the same way.
                if (remainder > 0) {
                    fos.write(bytes, 0, remainder);
                }
                // The final size and accumulated time are stored on the task only when a listener
                // is set.
                if (listener != null) {
                    object.setCompleteSize(completeSize);
                    updateDownloadTime(object);
                    listener.onUpdate(object);
                    DebugLog.d(TAG, getSafeFileName(object), " download complete by " + this.getClass().getSimpleName(), formatSize(startTime));
                }
                // 1000 is returned only from this branch, after the stream reached its end.
                result = 1000;
            }
        } catch (Exception e) {
            // An exception here skips the branch above, so any partly filled buffer tail is not
            // written to the file.
            result = handleException(object, e);
        } finally {
            FileUtils2.closeQuietly(bis);
            FileUtils2.closeQuietly(fileStream);
            FileUtils2.closeQuietly(fos);
        }
        return result;
    }

    /**
     * Only FileDownloadObject tasks carry a redirect count; it is set on success, on overflow and
     * on a missing Location.
     */
    protected void updateRedirectNum(B object, int redirectCount) {
        if (object instanceof FileDownloadObject) {
            ((FileDownloadObject) object).setRedirectNum(redirectCount);
        }
    }

    /**
     * Returns the elapsed-time text since startTime, computed by FileDownloadUtils.formatElapsed,
     * not a file size.
     */
    protected String formatSize(long startTime) {
        return FileDownloadUtils.formatElapsed(startTime);
    }
}
