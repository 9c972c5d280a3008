/*
 * Uploads one small file in a single POST and reports the outcome to a UI listener, a state
 * observable and an optional result listener. start validates the input, builds query parameters
 * and the file entity, and sends the request through UploadHttpClient.sendAsync tagged with
 * requestTag. The response callback parses the server JSON and ends in postSuccess or postFailure.
 * postFailure calls start again while remainingRetries is positive, and a retry switches away from
 * the edge endpoint. UI callbacks are posted through MainThreadExecutor, and cancelRequest cancels
 * calls carrying this uploader's tag.
 */
package app.upload.task;

import android.content.Context;
import android.text.TextUtils;

import app.upload.callback.UploadListener;
import app.upload.callback2.Cancellable;
import app.upload.callback2.UploadCallback;
import app.upload.callback2.UploadResultListener;
import app.upload.http.UploadHttpClient;
import app.upload.observer.UploadStateObservable;
import app.upload.task.thread.MainThreadExecutor;
import app.upload.task.thread.ValueRunnable;
import app.upload.util.FileUtils;
import app.upload.util.ParamUtils;
import app.upload.util.UploadLogger;
import upload.piece.UploadUtils;

import com.iqiyi.sdk.cloud.upload.api.entity.UploadData;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;
import com.iqiyi.sdk.cloud.upload.http.consts.HttpMethod;
import com.iqiyi.sdk.cloud.upload.http.consts.UrlConsts;
import com.iqiyi.sdk.cloud.upload.http.entity.RequestParams;

import okhttp3.Call;
import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 与OkHttp相关的
 * 处理小文件请求
 */
public class SmallFileUploader implements Cancellable {

    /**
     * Holds the application context, so the uploader does not keep a shorter-lived context alive.
     */
    private Context context;
    private UploadData uploadData;
    /**
     * One result object is reused across retries and shared with the observable and both
     * listeners.
     */
    private UploadResult uploadResult;
    private UploadListener uiCallback;
    private int progress;
    /**
     * Attempts left; each server response or transport failure takes one, and postFailure retries
     * only while it is still positive.
     */
    private int remainingRetries;
    //上传起止时间，用于计算上传速度
    private long startTime;
    private long endTime;
    /**
     * Starts from uploadData's flag and is cleared by postFailure before a retry, so only the
     * first attempt can go to the edge endpoint.
     */
    private boolean useEdgeUpload;

    // for upload log
    private StringBuilder log;
    private UploadResultListener resultListener;

    // the upload request identifier
    private Object requestTag = new Object();

    /**
     * 构造函数
     */
    public SmallFileUploader(Context context, UploadData uploadData, StringBuilder log, UploadListener callBack, UploadResultListener resultListener) {
        this.context = context.getApplicationContext();
        this.uploadData = uploadData;
        this.uiCallback = callBack;
        uploadResult = new UploadResult();
        // Two attempts in all: the first failure leaves 1, which triggers start again, and the
        // second leaves 0, which ends with a reported failure.
        remainingRetries = 2;
        useEdgeUpload = this.uploadData != null && this.uploadData.isUsingEdgeUpload();
        this.log = log;
        this.resultListener = resultListener;
    }

    @Override
    public void start() {
        appendLog("SmallRequest: doRequest, " + uploadData.toString());

        // Every attempt, retries included, first sends notifySuccess to the observable with the
        // shared result.
        UploadStateObservable.getInstance().notifySuccess(uploadData.getObserverKey(), uploadResult);
        startTime = System.currentTimeMillis();
        uploadResult.setUploadStartTime(startTime);
        // Checked on every attempt; uiCallback must be non-null because reportProgress and
        // postSuccess call it without a check.
        if (context == null
                || uiCallback == null
                || TextUtils.isEmpty(uploadData.getLocalfilePath())
                || TextUtils.isEmpty(uploadData.getFileType())) {
            // Zeroing the budget makes postFailure report at once instead of calling start again
            // on input that cannot change.
            remainingRetries = 0;
            postFailure(102, "");
            UploadLogger.error("SmallRequest", "some needed params are empty");
            appendLog("SmallRequest" + "some needed params are empty");
            return;
        }

        //开始上传
        uploadResult.setFilePath(uploadData.getLocalfilePath());
        uploadResult.setObserverKey(uploadData.getObserverKey());
        // Each attempt resets progress to 0 and reports it before the file checks.
        progress = 0;
        reportProgress();

        if (!FileUtils.exists(context, uploadData.getLocalfilePath())) {//文件不存在
            remainingRetries = 0;
            postFailure(104, "");
            UploadLogger.error("SmallRequest", "file does not exist");
            appendLog("SmallRequest:" + "file does not exist");
            return;
        }
        long fileSize = FileUtils.getFileSize(context, uploadData.getLocalfilePath());
        // A size of zero or less is rejected with 101 before any request is built.
        if (fileSize <= 0) {//文件大小错误
            remainingRetries = 0;
            postFailure(101, "文件大小错误");
            UploadLogger.error("SmallRequest", "file size invalid");
            appendLog("SmallRequest:" + "file size invalid");
            return;
        }
        RequestParams params;
        //这里根据useEdgeUpload 判断是否进行边缘上传
        if (useEdgeUpload) {
            //走指定地址
            params = new RequestParams("https://edgeupload.example/file_upload", HttpMethod.POST, context);
            // file_size comes from uploadData, not from the fileSize measured above, which only
            // gates the upload.
            params.addQueryParam("file_size", ParamUtils.normalize(String.valueOf(uploadData.getFileSize())));
            //边缘上传的新接口 添加file_name,desc
            String file_name = TextUtils.isEmpty(uploadData.getFileName()) ? "" : uploadData.getFileName();
            String description = TextUtils.isEmpty(uploadData.getFileDescription()) ? "" : uploadData.getFileDescription();
            params.addQueryParam("file_name", file_name);
            params.addQueryParam("description", description);
        } else {
            //走原正常上传流程
            params = new RequestParams(UrlConsts.UPLOAD_URL, HttpMethod.POST, context);
        }
        // access_token is sent only when present, while role, auth_token and the other normalized
        // fields are always sent.
        if (!TextUtils.isEmpty(uploadData.getAccessToken())) {
            params.addQueryParam("access_token", ParamUtils.normalize(uploadData.getAccessToken()));
        }
        params.addQueryParam("role", ParamUtils.normalize(uploadData.getRole()));
        params.addQueryParam("auth_token", ParamUtils.normalize(uploadData.getAuthToken()));
        params.addQueryParam("file_type", ParamUtils.normalize(uploadData.getFileType()));
        // An empty share type defaults to public, and an empty expiry is sent as an empty value.
        String shareType = TextUtils.isEmpty(uploadData.getShareType()) ? "public" : uploadData.getShareType();
        params.addQueryParam("share_type", shareType);
        String shareExpire = TextUtils.isEmpty(uploadData.getShareExpire()) ? "" : uploadData.getShareExpire();
        params.addQueryParam("share_expire", ParamUtils.normalize(shareExpire));
        // The MD5 is computed over the local file on each attempt, before the request is sent.
        params.addQueryParam("file_md5", ParamUtils.normalize(FileUtils.getMd5(context, uploadData.getLocalfilePath())));
        params.addQueryParam("business_type", ParamUtils.normalize(uploadData.getBusiType()));
        params.addQueryParam("", ParamUtils.normalize(uploadData.getDeviceFingerPrint()));
        params.addQueryParam("", ParamUtils.normalize(uploadData.getDeviceId()));

        params.addQueryParam("wsc_filename", ParamUtils.normalize(uploadData.getFileName()));
        if (!TextUtils.isEmpty(uploadData.getFileId())) {
            params.addQueryParam("file_id", uploadData.getFileId());
        }
        if (!TextUtils.isEmpty(uploadData.getSlideToken())) {
            params.addQueryParam("slide_token", uploadData.getSlideToken());
        }

        //增加上传的文件路径
        params.addEntityFileParam(null, ParamUtils.normalize(uploadData.getLocalfilePath()));


        //真正发起okHttp 请求的地方
        UploadHttpClient.sendAsync(requestTag, params, new UploadCallback<String>() {
            @Override
            public void onSuccess(String response) {
                // Any response body counts against the budget, even one that parses as a success.
                remainingRetries--;
                JSONObject jsonObject;
                try {
                    UploadLogger.debug("SmallRequest", "upload file response: " + response);
                    appendLog("SmallRequest:" + "upload file response: " + response);
                    jsonObject = new JSONObject(response);
                    String code = jsonObject.optString("code");
                    String data = jsonObject.optString("data");
                    if ("".equals(code)) {
                        UploadLogger.debug("SmallRequest", "upload file success ");
                        appendLog("SmallRequest:" + "upload file success");
                        //上传成功，处理结果
                        JSONObject dataJson = new JSONObject(data);
                        String share_url = dataJson.optString("share_url", "");
                        String file_id = dataJson.optString("file_id", "");
                        String file_path = dataJson.optString("file_path", "");
                        String httpInner = dataJson.optString("httpInnerUrl", "");
                        uploadResult.setShareURL(share_url);
                        uploadResult.setFileID(file_id);
                        uploadResult.setSwiftURL(file_path);
                        uploadResult.setInnerURL(httpInner);

                        // A success needs both share_url and file_id; missing either becomes 203,
                        // which goes through the retry path like any failure.
                        if (TextUtils.isEmpty(share_url) || TextUtils.isEmpty(file_id)) {
                            //结果不完整，按失败处理
                            postFailure(203, response);
                        } else {
                            postSuccess();
                        }

                    } else if ("".equals(code) || "".equals(code)) {
                        UploadLogger.error("SmallRequest", "upload limit error");
                        // 205 is the one error postFailure never retries, whatever budget is left.
                        postFailure(205, "upload limited");
                    } else if ("".equals(code)) {
                        UploadLogger.error("SmallRequest", "MD5 check error");
                        postFailure(213, "");
                    } else if ("".equals(code) || "".equals(code)) {
                        UploadLogger.error("SmallRequest", "accesstoken is invalid");
                        postFailure(207, response);
                    } else if ("".equals(code)) {
                        UploadLogger.error("SmallRequest", "accesstoken is expired");
                        postFailure(206, response);
                    } else if ("".equals(code) || "".equals(code)) {
                        UploadLogger.error("SmallRequest", "miss role params for  paopao");
                        postFailure(102, response);
                    } else if ("".equals(code)) {
                        UploadLogger.error("SmallRequest", "high risk user");
                        postFailure(214, "high risk error" + response);
                    } else if ("".equals(code)) {
                        UploadLogger.error("SmallRequest", "high risk error user");
                        postFailure(215, "high risk error" + response);
                    } else {
                        // Any code not matched above becomes 212 with the raw response as message.
                        UploadLogger.error("SmallRequest", "unknown response  error");
                        postFailure(212, response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    UploadLogger.error("SmallRequest", "parse response data error");
                    // Unparseable JSON in the response or its data field becomes 203.
                    postFailure(203, response);

                }
            }

            @Override
            public void onFail(int errorCode, String errorMsg) {
                // Transport failures and HTTP errors from UploadHttpClient arrive here with its
                // codes, such as 208 or 209, and follow the same retry rule.
                remainingRetries--;
                UploadLogger.error("SmallRequest", "upload file response failed");
                appendLog("SmallRequest:" + "upload file response failed: " + errorMsg);
                postFailure(errorCode, errorMsg);
            }

            @Override
            public void onProgress(int newProgress) {
                // Stores the latest value so reportProgress forwards it to the observable and,
                // through MainThreadExecutor, to uiCallback.
                progress = newProgress;
                reportProgress();
            }
        });

    }


    /**
     * 取消请求
     */
    @Override
    public void cancelRequest() {
        // Calls are matched by requestTag, one object per uploader compared by identity, so
        // retries started from postFailure are covered too and other uploaders' calls are
        // untouched.
        OkHttpClient client = UploadHttpClient.getClient();
        Dispatcher dispatcher = client.dispatcher();
        // Locks the dispatcher across both scans, so a call moving from queued to running is not
        // missed between them.
        synchronized (dispatcher) {
            for (Call m : dispatcher.queuedCalls()) {
                if (requestTag.equals(m.request().tag())) {
                    m.cancel();
                }
            }
            for (Call m : dispatcher.runningCalls()) {
                if (requestTag.equals(m.request().tag())) {
                    m.cancel();
                }
            }

        }
    }

    /**
     * 上报进度
     */
    private void reportProgress() {
        //上报本地数据
        UploadStateObservable.getInstance().notifyProgress(uploadData.getObserverKey(), uploadResult, progress);
        //发送到主线程
        MainThreadExecutor.getInstance().post(new ValueRunnable<Integer>(progress) {
            @Override
            public void run() {
                // uiCallback is non-null here because start rejects a null callback before the
                // first report.
                uiCallback.onProgress(getValue());
            }
        });
    }

    /**
     * 上传成功
     */
    private void postSuccess() {
        // The end time closes the interval used by computeSpeed and is stored in the result.
        endTime = System.currentTimeMillis();
        uploadResult.setUploadEndTime(endTime);
        long speed = computeSpeed(uploadData.getFileSize());
        uploadResult.setUploadSpeed(speed);
        //设置完成状态
        appendLog("SmallRequest: postOnMainSuccess, " + uploadResult.toString());

        // The observable and UploadUtils.sendUserMetaInfo run on the current thread before the UI
        // callback is posted, and resultListener is called last, also on the current thread.
        UploadStateObservable.getInstance().notifyFinish(uploadData.getObserverKey(), uploadResult);

        //设置userMeta信息
        UploadUtils.sendUserMetaInfo(context, uploadData, uploadResult);

        MainThreadExecutor.getInstance().post(new Runnable() {
            @Override
            public void run() {
                uiCallback.onSuccess(uploadData, uploadResult);
            }
        });

        if (resultListener != null) {
            resultListener.notifyResult(uploadData, uploadResult, getLog());
        }
    }

    /**
     * Returns the whole shared log text, or an empty string when no builder was given.
     */
    public String getLog() {
        String myLog = "";
        if (log != null) {
            myLog = log.toString();
        }
        return myLog;
    }

    /**
     * Divides by elapsed milliseconds: 5000 over 250 ms gives 20, and a non-positive interval
     * gives 0 instead of dividing by zero.
     */
    private long computeSpeed(long fileSize) {
        long time = endTime - startTime;
        if (time > 0) {
            return fileSize / time;
        } else {
            return 0;
        }
    }

    /**
     * Either restarts the upload or reports a final failure; the error is always logged first.
     */
    private void postFailure(int errorCode, String errorMsg) {
        appendLog("SmallRequest: " + "postOnMainFailed, " + "errorCode = " + errorCode + "," + "errorMsg = " + errorMsg);
        boolean mForceNotRetry = errorCode == 205;
        // Example: remainingRetries 1 after a 208 calls start again, while the same count after a
        // 205 falls through to the final report.
        if (!mForceNotRetry) {
            if (remainingRetries > 0) {
                // Clearing the flag makes the next start build its request for
                // UrlConsts.UPLOAD_URL instead of the edge endpoint.
                if (uploadData.isUsingEdgeUpload()) {
                    useEdgeUpload = false;
                }
                // start runs on the current thread, rebuilds the parameters and sends a new
                // request under the same tag; nothing below runs for this failure.
                start();
                return;
            }
        }
        //上报失败状态
        endTime = System.currentTimeMillis();
        // Only the final failure sets the end time, and no speed is computed on failure.
        uploadResult.setUploadEndTime(endTime);

        UploadStateObservable.getInstance().notifyError(uploadData.getObserverKey(), uploadResult, errorCode);

        // Checked here because start can fail with a null uiCallback.
        if (uiCallback != null) {
            MainThreadExecutor.getInstance().post(new Runnable() {
                @Override
                public void run() {
                    uiCallback.onFail(errorCode, errorMsg);
                }
            });
        }
        appendLog("SmallRequest: " + "postOnMainFailed final, " + "errorCode = " + errorCode + "," + "errorMsg = " + errorMsg);

        if (resultListener != null) {
            resultListener.notifyFailure(uploadData, uploadResult, getLog(), errorCode);
        }
    }

    /**
     * Each entry reads [timestamp-uid] text followed by a newline; nothing is recorded without a
     * builder.
     */
    private void appendLog(String logContent) {
        if (log == null) {
            return;
        }

        log.append("[").append(UploadUtils.currentTimestamp()).append("-").
                append(uploadData.getUid()).append("] ").append(logContent).append("\n");
    }
}
