/*
 * Collects upload report fields as strings through chained setters and sends them as one GET
 * request to a report endpoint. send turns every non-empty field into a query parameter and
 * dispatches the request asynchronously. The callbacks only log, so callers learn nothing about
 * delivery. mapErrorCode converts the upload's integer error codes into the string codes carried
 * in the ercode parameter, which sendPingback in UploadUtils sets only on failure.
 */
package upload.piece;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.sdk.cloud.upload.http.consts.HttpMethod;
import com.iqiyi.sdk.cloud.upload.http.entity.RequestParams;

import app.upload.callback2.UploadCallback;
import app.upload.http.UploadHttpClient;

public class UploadPingback {

    /**
     * Sent as the "t" parameter on every request; no setter changes it.
     */
    private String pingbackType = "520000";
    private String p1;
    private String uid;
    private String passportUid;
    private String popVersion;
    private String fileId;
    private String fileType;
    private String fileSize;
    private String fromSource;
    private String fromType;
    private String fromSubType;
    private String resumeCount;
    private String netType;
    private String speed;
    private String maxBlockSize;
    private String minBlockSize;
    private String threadCount;
    private String pointType;
    private String uploadFileType;
    private String uploadType;
    private String success;
    private String errorCode;

    /**
     * Each setter stores its value and returns this so calls can chain. Null or empty values are
     * later left out of the request.
     */
    public UploadPingback setPopVersion(String popVersion) {
        this.popVersion = popVersion;
        return this;
    }

    public UploadPingback setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public UploadPingback setErrorCode(String errorCode) {
        this.errorCode = errorCode;
        return this;
    }

    public UploadPingback setFileId(String fileId) {
        this.fileId = fileId;
        return this;
    }

    public UploadPingback setFileType(String fileType) {
        this.fileType = fileType;
        return this;
    }

    public UploadPingback setFileSize(String fileSize) {
        this.fileSize = fileSize;
        return this;
    }

    public UploadPingback setFromSource(String fromSource) {
        this.fromSource = fromSource;
        return this;
    }

    public UploadPingback setFromSubType(String fromSubType) {
        this.fromSubType = fromSubType;
        return this;
    }

    public UploadPingback setFromType(String fromType) {
        this.fromType = fromType;
        return this;
    }

    public UploadPingback setSuccess(String success) {
        this.success = success;
        return this;
    }

    public UploadPingback setNetType(String netType) {
        this.netType = netType;
        return this;
    }

    public UploadPingback setP1(String p1) {
        this.p1 = p1;
        return this;
    }

    public UploadPingback setPointType(String pointType) {
        this.pointType = pointType;
        return this;
    }

    public UploadPingback setResumeCount(String resumeCount) {
        this.resumeCount = resumeCount;
        return this;
    }

    public UploadPingback setSpeed(String speed) {
        this.speed = speed;
        return this;
    }

    public UploadPingback setThreadCount(String threadCount) {
        this.threadCount = threadCount;
        return this;
    }

    public UploadPingback setPassportUid(String passportUid) {
        this.passportUid = passportUid;
        return this;
    }

    public UploadPingback setUploadFileType(String uploadFileType) {
        this.uploadFileType = uploadFileType;
        return this;
    }

    public UploadPingback setUploadType(String uploadType) {
        this.uploadType = uploadType;
        return this;
    }

    public void send(Context context) {
        // Only popVersion is checked. A failed check writes an error log line, and the request is
        // still built and sent.
        if (!isParamsValid()) {
            UploadLog.error("pingback params error, uid is empty");
        }
        // Parameters are added in this fixed order. Fields left null or empty, including any whose
        // setter was never called, are absent from the query.
        RequestParams reqParams = new RequestParams("http://msg.example/pop", HttpMethod.GET, context);
        addParam(reqParams, "t", pingbackType);
        addParam(reqParams, "p1", p1);
        addParam(reqParams, "u", uid);
        addParam(reqParams, "pu", passportUid);
        addParam(reqParams, "popv", popVersion);
        addParam(reqParams, "file_id", fileId);
        addParam(reqParams, "file_type", fileType);
        addParam(reqParams, "file_size", fileSize);
        addParam(reqParams, "net", netType);
        addParam(reqParams, "speed", speed);
        addParam(reqParams, "max_block_size", maxBlockSize);
        addParam(reqParams, "min_block_size", minBlockSize);
        addParam(reqParams, "thread_count", threadCount);
        addParam(reqParams, "point_type", pointType);
        addParam(reqParams, "upload_file_type", uploadFileType);
        addParam(reqParams, "upload_type", uploadType);
        addParam(reqParams, "from_type", fromType);
        addParam(reqParams, "from_sub_type", fromSubType);
        addParam(reqParams, "from_source", fromSource);
        addParam(reqParams, "resume_count", resumeCount);
        addParam(reqParams, "success", success);
        addParam(reqParams, "ercode", errorCode);
        // The request is sent without waiting for a result. Failure and success are only logged,
        // and onProgress does nothing.
        UploadHttpClient.sendAsync(null, reqParams, new UploadCallback() {
            @Override
            public void onFail(int errorCode, String msg) {
                UploadLog.info("UploadPingback", "upload pingback send failed!");
            }

            @Override
            public void onProgress(int percentage) {

            }

            @Override
            public void onSuccess(Object response) {
                UploadLog.info("UploadPingback", "upload pingback send success!");
            }
        });
    }

    private boolean isParamsValid() {
        return !TextUtils.isEmpty(popVersion);
    }

    /**
     * TextUtils.isEmpty treats null and "" alike, so neither one produces a key without a value.
     */
    private void addParam(RequestParams reqParams, String key, String value) {
        if (!TextUtils.isEmpty(value)) {
            reqParams.addQueryParam(key, value);
        }
    }

    /**
     * Several inputs share an output: 202 and 203 both give "201", and 204 and 207 both give
     * "104". The default label sits before case 108, but Java matches cases by value. So 108 still
     * returns "999", while any unlisted code, such as 0 or 210, returns "100".
     */
    public static String mapErrorCode(int errorCode) {
        switch (errorCode) {
            case 202:
            case 203:
                return "201";
            case 204:
            case 207:
                return "104";
            case 205:
                return "101";
            case 206:
                return "103";
            case 208:
                return "202";
            case 209:
                return "203";
            case 213:
                return "102";
            case 214:
                return "110";
            case 215:
                return "111";
            case 216:
                return "107";
            case 217:
                return "108";
            case 107:
                return "303";
            case 104:
                return "301";
            case 102:
                return "109";
            case 101:
                return "302";
            default:
                return "100";
            case 108:
                return "999";
        }
    }

}
