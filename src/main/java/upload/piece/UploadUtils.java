/*
 * Static helpers for an upload. They build request parameters for the upload and file-info calls,
 * build and post a JSON report about the uploaded file and device, and send the upload report
 * through UploadPingback. They also provide small formatting and type checks. Network sends are
 * asynchronous and report outcomes only to the log. The only shared state is one static date
 * formatter.
 */
package upload.piece;

import android.content.Context;
import android.location.Location;
import android.net.Uri;
import android.os.Build;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import com.iqiyi.sdk.cloud.upload.api.entity.UploadData;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;
import com.iqiyi.sdk.cloud.upload.http.consts.HttpMethod;
import com.iqiyi.sdk.cloud.upload.http.consts.UploadUrls;
import com.iqiyi.sdk.cloud.upload.http.entity.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import app.upload.http.UploadHttpClient;
import app.upload.model.UploadReportBuilder;
import app.upload.util.FileTypeNames;

public class UploadUtils {

    /**
     * Returns null for null data. Share type and expiry fall back to "public" and "0" when empty.
     * The three wsc_ parameters are added, encoded through AppProxy, only when a device
     * fingerprint is present; file_id and slide_token are added only when non-empty.
     */
    public static RequestParams buildUploadParams(UploadData uploadData, Context context) {
        if (uploadData == null) {
            return null;
        }
        RequestParams requestParams = new RequestParams(UploadUrls.UPLOAD_REQUEST_URL, HttpMethod.GET, context);
        requestParams.addQueryParam("access_token", uploadData.getAccessToken());
        requestParams.addQueryParam("auth_token", uploadData.getAuthToken());
        requestParams.addQueryParam("role", uploadData.getRole());
        requestParams.addQueryParam("file_type", uploadData.getFileType());
        requestParams.addQueryParam("file_size", String.valueOf(uploadData.getFileSize()));
        requestParams.addQueryParam("yunpan_share_type", TextUtils.isEmpty(uploadData.getShareType()) ? "public" : uploadData.getShareType());
        requestParams.addQueryParam("yunpan_share_expire", TextUtils.isEmpty(uploadData.getShareExpire()) ? "0" : uploadData.getShareExpire());
        requestParams.addQueryParam("yunpan_business_type", uploadData.getBusiType());
        if (!TextUtils.isEmpty(uploadData.getDeviceFingerPrint())) {
            requestParams.addQueryParam("wsc_filename", AppProxy.encodeParam(uploadData.getFileName()));
            requestParams.addQueryParam("wsc_dfp", AppProxy.encodeParam(uploadData.getDeviceFingerPrint()));
            requestParams.addQueryParam("wsc_did", AppProxy.encodeParam(uploadData.getDeviceId()));
        }
        if (!TextUtils.isEmpty(uploadData.getFileId())) {
            requestParams.addQueryParam("file_id", uploadData.getFileId());
        }
        if (!TextUtils.isEmpty(uploadData.getSlideToken())) {
            requestParams.addQueryParam("slide_token", uploadData.getSlideToken());
        }
        return requestParams;
    }

    public static RequestParams buildFileInfoParams(String authToken, String fileId, int type, Context context) {
        // Type 1 selects the image file-info URL and sends only file_id. Any other type uses the
        // general URL and also sends auth_token.
        boolean isImg = (type == 1);
        String url = isImg ? UploadUrls.IMAGE_FILE_INFO_URL : UploadUrls.FILE_INFO_URL;
        RequestParams requestParams = new RequestParams(url, HttpMethod.GET, context);
        if (isImg) {
            requestParams.addQueryParam("file_id", fileId);
        } else {
            requestParams.addQueryParam("auth_token", authToken);
            requestParams.addQueryParam("file_id", fileId);
        }
        return requestParams;
    }

    /**
     * A single shared formatter with millisecond precision, using the device's default locale.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    public static String currentTimestamp() {
        return dateFormat.format(new Date(System.currentTimeMillis()));
    }

    public static String buildUserMetaInfo(Context context, String fileId, String filePath, String fileType,
                                           String fileName, String fileDesc, String busiv, String deviceId) {
        // filePath must be non-null. A content URI is opened only to check that it can be read,
        // and is closed at once; if it cannot be found, filePath becomes null, otherwise the whole
        // URI string is kept. Any other path is cut to its last name segment, e.g.
        // "/sdcard/Movies/a.mp4" gives "a.mp4".
        if (filePath.startsWith("content")) {
            Uri path = Uri.parse(filePath);
            ParcelFileDescriptor parcelDescriptor = null;
            try {
                parcelDescriptor = context.getContentResolver().openFileDescriptor(path, "r");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                filePath = null;
            } finally {
                if (parcelDescriptor != null) {
                    try {
                        parcelDescriptor.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else {
            filePath = new File(filePath).getName();
        }

        UploadReportBuilder poster = new UploadReportBuilder();
        Location loc = AppProxy.getLocation(context);
        poster.setFileId(fileId);
        // Without a location, longitude and latitude are sent as empty strings.
        poster.setLgt(loc == null ? "" : String.valueOf(loc.getLongitude()));
        poster.setLtt(loc == null ? "" : String.valueOf(loc.getLatitude()));
        poster.setTt(AppProxy.isTablet(context) ? "03" : "02");
        poster.setOst("14");
        // The label follows the locale check: the Chinese word for Chinese when the locale is
        // Chinese, otherwise the Chinese word for English.
        poster.setOsl(AppProxy.isChineseLocale(context) ? "中文" : "英文");
        poster.setSt(busiv);
        poster.setIstr(deviceId);
        poster.setSid(AppProxy.getSid(context));
        poster.setCc(AppProxy.getCc(context));
        poster.setLdt(AppProxy.getLdt());
        // The name field gets the reduced path from above, which can be null or a whole content
        // URI. The title comes from fileName.
        poster.setFileName(filePath);
        poster.setFileTitle(fileName);
        poster.setFileVir(null);  //文件属性传null
        poster.setFileType(fileType);
        poster.setFileDes(fileDesc);

        // Android 10 restricts access to IMEI and similar device identifiers.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            poster.setImei(AppProxy.getImei(context));
            poster.setIsc(AppProxy.getIsc(context));
            poster.setSm(AppProxy.getSm());
        }
        return poster.toJson();
    }

    /**
     * Builds the report from the upload data and result, then wraps the single JSON object in
     * brackets so the body is a one-element JSON array. It POSTs that body with the shared OkHttp
     * client.
     */
    public static void sendUserMetaInfo(Context context, UploadData uploadData, UploadResult uploadResult) {
        String userMetaInfo = buildUserMetaInfo(context, uploadResult.getFileID(), uploadData.getLocalfilePath(),
                FileTypeNames.getFileTypeName(uploadData.getBusiType()), uploadData.getFileName(),
                uploadData.getFileDescription(), uploadData.getBusiv(), uploadData.getDeviceId());
        StringBuilder sb = new StringBuilder();
        sb.append("[").append(userMetaInfo).append("]");
        UploadLog.debug("userMetaInfo", "userMetaInfo:" + sb.toString());
        RequestBody requestBody = RequestBody.create(MediaType.parse("application/json"), sb.toString());
        okhttp3.Request request = new Request.Builder()
                .url(UploadUrls.USER_META_INFO_URL)
                .post(requestBody)
                .build();
        // enqueue runs the call on OkHttp's dispatcher threads and returns at once. onResponse
        // fires for any HTTP status, so error statuses are also logged as success. The body is
        // closed to release the connection.
        UploadHttpClient.getClient().newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                UploadLog.info("userMetaInfo", "userMetaInfo send failed");
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                UploadLog.debug("userMetaInfo", "userMetaInfo send success");
                if (response != null && response.body() != null) {
                    response.body().close();
                }
            }
        });
    }

    public static void sendPingback(UploadData uploadData, UploadResult uploadResult, boolean isSuccess, boolean usePieceUpload,
                                    int errorCode, Context appContext) {
        UploadPingback uploadPingback = new UploadPingback();
        // File size is sent in whole kilobytes by integer division, e.g. 1,500,000 bytes gives
        // 1464. Piece uploads report 10 threads, upload_file_type "1" and upload_type "0"; single
        // uploads report 1 thread, "0" and "1". Speed is reported only on success, otherwise "0".
        uploadPingback.setP1(uploadData.getPlatform())
                .setUid(uploadData.getDeviceId())
                .setPassportUid(String.valueOf(uploadData.getUid()))
                .setPopVersion(uploadData.getBusiv())
                .setFileId(uploadResult.getFileID())
                .setFileType(uploadData.getBusiType())
                .setFileSize(String.valueOf(uploadData.getFileSize() / 1024)) //in KB
                .setFromSource(uploadData.getFromSource())
                .setFromType(uploadData.getFromType())
                .setFromSubType(uploadData.isPGC() ? "2" : "1")
                .setResumeCount(uploadData.getExtraInfo())
                .setNetType(uploadData.getNetType())
                .setSpeed(isSuccess ? String.valueOf(uploadResult.getUploadSpeed()) : "0")
                .setThreadCount(String.valueOf(usePieceUpload ? 10 : 1))
                .setPointType(uploadData.isUsingEdgeUpload() ? "1" : "0")
                .setUploadFileType(usePieceUpload ? "1" : "0")
                .setUploadType(usePieceUpload ? "0" : "1")
                .setSuccess(isSuccess ? "1" : "0");
        // The error code is mapped and attached only on failure, so successful reports carry no
        // ercode.
        if (!isSuccess) {
            uploadPingback.setErrorCode(UploadPingback.mapErrorCode(errorCode));
        }
        uploadPingback.send(appContext);
    }

    /**
     * Prints the full trace, including causes, into an in-memory writer and returns it as text.
     */
    public static String stackTraceToString(Exception e) {
        StringWriter stringWriter = new StringWriter();
        PrintWriter pw = new PrintWriter(stringWriter);
        e.printStackTrace(pw);
        return stringWriter.toString();
    }

    /**
     * An exact, case-sensitive match on four values; null or any other string gives false.
     */
    public static boolean isTargetFileType(String busiType) {
        return "2".equals(busiType) || "4".equals(busiType) || "7".equals(busiType) || "8".equals(busiType);
    }
}
