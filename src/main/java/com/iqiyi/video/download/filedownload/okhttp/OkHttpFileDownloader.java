/*
 * Downloads a task's file with an HTTP GET through the shared request adapter, resuming from the
 * bytes already on disk by way of a Range header. download() sends the request and routes on the
 * outcome: successful responses and 416 go to handleResponse, and other failures go to
 * handleFailure, which maps the error cause to an error code on the task and an integer result.
 * handleResponse prepares the task and local file for the status, then writeStream copies the body
 * into the downloading file in 16384-byte blocks while reporting speed and completed size to the
 * stored callback. Inherited fields carry state across these calls: the callback, the interval,
 * the start time, the first-callback flag, the 416 retry counter and the running flag polled
 * between reads. openStream and getFileLength reuse the same request builder for ranged reads
 * outside this flow.
 */
package com.iqiyi.video.download.filedownload.okhttp;

import android.content.Context;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;
import com.iqiyi.video.download.filedownload.util.FileDownloadUtils;
import com.velreren.baselib.utils.device.DeviceUtils;
import com.velreren.net.adapter.HttpRequest;
import com.velreren.net.adapter.HttpResponse;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.file.FileUtils2;
import org.velreren.video.module.download.exbean.DownloadTaskBean;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLException;

/**
 * Supplies the HTTP transport for the base downloader, relying on its fields, running flag and
 * exception handler.
 */
@SuppressWarnings("static-access")
public class OkHttpFileDownloader<B extends DownloadTaskBean> extends AbstractFileDownloader<B> {

    /**
     * Appends a suffix to the inherited tag so log lines from this transport share their own tag.
     */
    private static final String TAG3 = TAG + "_OkHttp";

    public OkHttpFileDownloader(Context context) {
        super(context);
    }

    /**
     * Stores the interval and callback in fields before any request, because handleResponse and
     * the 416 retry read them from there rather than from parameters.
     */
    @SuppressWarnings("resource")
    @Override
    public int download(B dt, long intervalTime, DownloadCallback<B> callback) {
        DebugLog.d(TAG3, getSafeFileName(dt), "download by okhttp begin");
        this.startTime = System.currentTimeMillis();
        this.callbackInterval = intervalTime;
        this.listener = callback;

        File downloadFile = new File(dt.getDownloadingPath());
        // File.length() gives 0 for a missing file, so a fresh task sends "bytes=0-", while a
        // partial file of 5000 bytes sends "bytes=5000-".
        long compeletSize = downloadFile.length();

        // download file from network by http
        long startTime = System.currentTimeMillis();
        String fileName = FileDownloadUtils.wrapInBrackets(dt.getFileName());
        String fileId = dt.getDownloadUrl();
        String url = fileId;

        // The local startTime above shadows the field and only times this request for the log
        // below; writeStream's timing logs use the field set at entry. An end of -1 leaves the
        // range open.
        HttpRequest<InputStream> request = buildRequest(url, compeletSize, -1);
        HttpResponse<InputStream> response = request.executeSync();

        int code = response.getStatusCode();

        DownloadLogger.logDebug(TAG3, fileName, " fileid:", fileId);
        DownloadLogger.logDebug(TAG3, fileName, " filepath:", dt.getDownloadPath());
        DownloadLogger.logDebug(TAG3, fileName, " response code:", code);
        DownloadLogger.logDebug(TAG3, fileName, " http response" + FileDownloadUtils.formatElapsed(startTime));

        if (response.isSuccess()) {
            return handleResponse(dt, request, response);
        } else {
            // 416 也交给 handleResponse:删除文件重新下载
            if (response.getStatusCode() == 416) {
                return handleResponse(dt, request, response);
            } else {
                // Any unsuccessful status other than 416 is treated as a transport failure and
                // classified by its error cause.
                return handleFailure(dt, response);
            }
        }
    }

    /**
     * A retry is a fresh download that resumes from whatever the downloading file holds, since
     * download() reads the file length again.
     */
    @Override
    int retryDownload(B dt, long intervalTime, DownloadCallback<B> callback) {
        return download(dt, intervalTime, callback);
    }

    /**
     * build request
     *
     * @param compeletSize start of the requested range, -1 for none
     * @param totalSize    end of the requested range, -1 for none
     */
    private HttpRequest<InputStream> buildRequest(String url, long compeletSize, long totalSize) {

        // Both timeouts are 30 seconds, and the body is asked for as a raw InputStream so callers
        // can read it incrementally.
        HttpRequest.HttpRequestBuilder<InputStream> httpRequestBuilder = new HttpRequest.HttpRequestBuilder<InputStream>();
        httpRequestBuilder.setUrl(url);
        httpRequestBuilder.setMethod(HttpRequest.Method.GET);
        httpRequestBuilder.setConnectTimeout(30000);
        httpRequestBuilder.setReadTimeout(30000);
        httpRequestBuilder.setResponseType(InputStream.class);

        Map<String, String> headers = buildHeaders(context, compeletSize, totalSize);
        if (!headers.isEmpty()) {
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpRequestBuilder.addHeader(entry.getKey(), entry.getValue());
            }
        }
        return httpRequestBuilder.build();
    }

    @Override
    public void logFileEvent(String message) {
        DebugLog.d(TAG3, "okhttp file download:", message);
    }


    /**
     * convert the response to file
     */
    private int handleResponse(final B dt, final HttpRequest<InputStream> request, final HttpResponse<InputStream> response) {
        // Each branch either records an error code and returns a result, or, for 200 and 206,
        // hands off to writeStream; 416 may instead return the result of a whole new download()
        // call.
        int code = response.getStatusCode();
        switch (code) {
            case -1:
                DownloadLogger.logDebug(TAG3, getSafeFileName(dt), " download file return code:-1");
                dt.setErrorCode("10020");
                return 1003;
            case 200:
            case 206:
                // A 200 means the server sent the whole file instead of the requested range, so
                // the partial data and completed size are discarded before writeStream appends.
                if (code == 200) {
                    dt.setCompleteSize(0);
                    FileDownloadUtils.deleteFileIfExists(new File(dt.getDownloadingPath()));
                }
                // writeStream reads this value back as the body length and adds the completed size
                // to it to get the total.
                dt.setFileSize(response.getCostTime());
                return writeStream(dt, callbackInterval, listener, request, response);
            case 408:
                DownloadLogger.logDebug(TAG3, getSafeFileName(dt), " download file return code:408");
                dt.setErrorCode("10021");
                return 1003;
            case 416:
                DownloadLogger.logDebug(TAG3, getSafeFileName(dt), " download file return code:416");
                dt.setErrorCode("10015");
                // 请求长度大于实际长度。需要删除旧文件，重新下载
                dt.setCompleteSize(0);
                FileDownloadUtils.deleteFileIfExists(new File(dt.getDownloadingPath()));
                // redirectCount is an inherited field incremented on each 416 retry; once it is 3
                // or more the task fails with 1001 and keeps error code 10015.
                if (redirectCount >= 3) {
                    DownloadLogger.logDebug(TAG3, getSafeFileName(dt), " download file 416 exceed max times");
                    return 1001;
                } else {
                    redirectCount++;
                    DownloadLogger.logDebug(TAG3, getSafeFileName(dt), " recursive time:", redirectCount);
                    // The downloading file was just deleted, so the recursive call requests from
                    // byte 0 again.
                    return download(dt, callbackInterval, listener);    // run recursively
                }
            default:
                // Other statuses keep their number in the code, so 404 becomes "10016-404".
                dt.setErrorCode("10016-" + response.getStatusCode());
                return 1001;
        }
    }

    /**
     * 获取网络流失败的错误类型
     */
    private int handleFailure(B dt, HttpResponse<InputStream> response) {
        // With no error cause there is nothing to classify, so the generic 1001 is returned and no
        // error code is set.
        if (response.getError() == null || response.getError().getCause() == null) {
            return 1001;
        }
        Throwable cause = response.getError().getCause();
        DownloadLogger.logDebug(TAG3, dt.getFileName(), " get response code failed for:",
                cause.getMessage());

        // Order matters: SocketTimeoutException, SocketException and SSLException are all
        // IOException subclasses, so the IOException branch must come last. SocketTimeoutException
        // is not a SocketException, so it needs its own branch.
        if (cause instanceof SocketTimeoutException) {
            dt.setErrorCode("10010");
            dt.setErrorInfo(cause.getMessage());
            return 1003;
        } else if (cause instanceof SocketException) {
            dt.setErrorCode("10019");
            dt.setErrorInfo(cause.getMessage());
            return 1003;
        } else if (cause instanceof SSLException) {
            dt.setErrorCode("10012");
            dt.setErrorInfo(cause.getMessage());
            return 1004;
        } else if (cause instanceof IOException) {
            dt.setErrorCode("10007");
            dt.setErrorInfo(cause.getMessage());
            return 1002;
        } else {
            // Non-IO causes still record a code and message but fall through to 1001.
            dt.setErrorCode("10022");
            dt.setErrorInfo(cause.getMessage());
        }
        return 1001;

    }

    @Override
    public InputStream openStream(String url, long start, long end) throws IOException {
        // Requests bytes from start to end; an end of -1, or one not past start, leaves the range
        // open. Returns null on a failed response, and the returned stream is not closed here.
        HttpRequest<InputStream> request = buildRequest(url, start, end);
        HttpResponse<InputStream> response = request.executeSync();
        if (response != null && response.isSuccess()) {
            return response.getData();
        }
        return null;
    }

    @Override
    public long getFileLength(String url) {
        // Both bounds are -1, so the request carries an empty Range header; a missing or failed
        // response yields 0.
        HttpRequest<InputStream> request = buildRequest(url, -1, -1);
        HttpResponse<InputStream> response = request.executeSync();
        if (response != null && response.isSuccess()) {
            return response.getCostTime();
        }
        return 0;
    }

    /**
     * writeStream checks this before each read, so stopping takes effect only after the read in
     * progress returns.
     */
    @Override
    public boolean isRunning() {
        return super.isRunning();
    }

    @Override
    public void setPaused(boolean paused) {
        super.setPaused(paused);
    }

    /**
     * 拼装需要的header
     */
    private HashMap<String, String> buildHeaders(Context context, long compeletSize, long totalSize) {
        HashMap<String, String> params = new HashMap<String, String>(8);
        params.put("Connection", "Keep-Alive");
        params.put("User-Agent", DeviceUtils.getUserAgent());
        StringBuilder sBuilder = new StringBuilder();        // build Range
        if (compeletSize != -1) {
            sBuilder.append("bytes=" + compeletSize + "-"); // Range: bytes=0-1024
            // An end is added only when it lies past the start: 1024 and 2047 give
            // "bytes=1024-2047", while 1024 and 1000 give "bytes=1024-".
            if (totalSize != -1 && totalSize > compeletSize) {
                sBuilder.append(totalSize);
            }
        }
        // Put even when empty, which happens when compeletSize is -1.
        params.put("Range", sBuilder.toString());
        String qyid = DeviceUtils.getQyId(context);
        params.put("qyid", qyid);
        params.put("NetType", FileDownloadUtils.getNetworkName(context));
        FileDownloadUtils.addTrafficParams(context, params);
        return params;
    }

    /**
     * write stream into file and start callback Start with inputStream
     */
    private int writeStream(final B dt, final long callbackInterval, final DownloadCallback<B> callback,
                            final HttpRequest<InputStream> request, final HttpResponse<InputStream> response) {
        FileOutputStream fos = null;
        InputStream is = null;
        BufferedInputStream bis = null;
        // Cleared first so that a successful copy carries no stale code from an earlier attempt,
        // such as the 416 code.
        dt.setErrorCode("");
        try {
            is = response.getData();
            if (is == null) {
                DownloadLogger.logDebug(TAG3, getSafeFileName(dt), " input stream is null");
                dt.setErrorCode("10005");
                return 1002;
            }

            byte[] buffer = new byte[16384];  //16k buffer
            // contentLength is the size handleResponse stored for this response; compeletSize is
            // the task's recorded progress, which is zero after a 200.
            long contentLength = dt.getFileSzie();
            long compeletSize = dt.getCompleteSize();

            File downfile = new File(dt.getDownloadingPath());
            DownloadLogger.logDebug(TAG3, getSafeFileName(dt), " content length:", contentLength);
            DownloadLogger.logDebug(TAG3, getSafeFileName(dt), " complete size:", compeletSize);
            // A non-positive length is only logged; the copy still runs and the stored total stays
            // as it is.
            if (contentLength <= 0) {
                DownloadLogger.logInfo(TAG3, getSafeFileName(dt), " error content length:", contentLength);
            } else {
                if (compeletSize < 0) {
                    compeletSize = 0;
                }
                // For example, a 206 carrying 4000 bytes after 6000 already done gives a total of
                // 10000, which replaces the stored size.
                long totalSize = contentLength + compeletSize;
                if (totalSize > 0 && totalSize != dt.getFileSzie()) {
                    DownloadLogger.logDebug(TAG3, getSafeFileName(dt), " update total size:", totalSize);
                    dt.setFileSize(totalSize);
                }
            }

            bis = new BufferedInputStream(is);
            // Append mode places resumed bytes after those already on disk; after a 200 the file
            // was deleted, so writing starts at offset 0.
            fos = new FileOutputStream(downfile, true);

            int bufferlength = 0;
            long tempNowTime;
            // lastScreenTime marks the last progress report and lastCompleteSize the byte count at
            // that report; together they give the speed over each reported interval.
            long lastScreenTime = System.currentTimeMillis();
            long lastCompleteSize = compeletSize;
            while (isRunning()) {
                tempNowTime = System.currentTimeMillis();
                // Reads into the unused tail of the buffer, so several short reads fill one
                // 16384-byte block before it is written.
                int readLength = bis.read(buffer, bufferlength, 16384 - bufferlength);
                if (readLength == -1) {
                    if (bufferlength > 0) {
                        fos.write(buffer, 0, bufferlength);   // write last buffer
                    }

                    // Only with a callback are the final size, report and download time updated;
                    // end of stream returns 1000 either way.
                    if (callback != null) {
                        dt.setCompleteSize(compeletSize);
                        callback.onUpdate(dt);
                        updateDownloadTime(dt);
                        DebugLog.log(TAG3, getSafeFileName(dt), " download complete by okhttp",
                                formatSize(startTime));
                    }
                    return 1000;
                }
                compeletSize += readLength;
                long interval = tempNowTime - lastScreenTime;
                // report progress once per callback interval, and always on the first chunk
                if (interval >= callbackInterval || firstCallback) {
                    // Clearing the flag means later chunks report only once the interval has
                    // passed.
                    if (firstCallback) {
                        firstCallback = false;
                        DownloadLogger.logDebug(TAG3, getSafeFileName(dt), " first callback ",
                                formatSize(startTime));
                    }
                    // Counts bytes read since the last report, not since the start.
                    long downloadedSize = compeletSize - lastCompleteSize;
                    long speed;
                    if (interval != 0) {
                        // The multiplication runs before the division, so the speed is in bytes
                        // per second. For example, 1500 bytes over 1000 ms gives 1500.
                        speed = 1000L * downloadedSize / interval;
                    } else {
                        // Zero elapsed time can occur on the first-chunk report, so the speed is
                        // reported as 0 instead of dividing by zero.
                        speed = 0L;
                    }
                    dt.setSpeed(speed);
                    // The reported size counts bytes read, including any still held in the buffer
                    // and not yet on disk.
                    dt.setCompleteSize(compeletSize);
                    if (callback != null) {
                        callback.onUpdate(dt);
                    }
                    lastCompleteSize = compeletSize;
                } else {
                    // keep measuring the interval from the last report
                    tempNowTime = lastScreenTime;
                }
                bufferlength += readLength;
                // The buffer goes to disk only when it is full. A partial buffer is flushed at end
                // of stream or abort.
                if (bufferlength < 16384) {
                    // In the no-report branch tempNowTime equals lastScreenTime, so this
                    // assignment leaves it unchanged.
                    lastScreenTime = tempNowTime;
                    continue;
                }
                fos.write(buffer, 0, 16384);
                lastScreenTime = tempNowTime;
                bufferlength = 0;
            }
            // abort
            DownloadLogger.logDebug(TAG3, getSafeFileName(dt), " is abort while write stream to file");
            // The buffered tail is written so the file length, which the next download() uses as
            // its range start, counts every byte read.
            if (bufferlength > 0) {
                fos.write(buffer, 0, bufferlength);
            }
            dt.setErrorCode("10017");
            updateDownloadTime(dt);
            return 1001;
        } catch (Exception e) {
            // Any exception during reading or writing, including an I/O failure mid-stream, is
            // mapped by the base class handler.
            return handleException(dt, e);
        } finally {
            // Runs on every return path, including the null-stream and end-of-stream returns,
            // closing the buffered wrapper, the raw stream and the file.
            FileUtils2.closeQuietly(bis);
            FileUtils2.closeQuietly(is);
            FileUtils2.closeQuietly(fos);
        }
    }
}
