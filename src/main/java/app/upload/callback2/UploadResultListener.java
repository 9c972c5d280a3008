package app.upload.callback2;

import com.iqiyi.sdk.cloud.upload.api.entity.UploadData;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

public interface UploadResultListener {

    /**
     * 上传结果回调
     *
     * @param uploadData   上传的入参 UploadData
     * @param uploadResult 上传的结果 UploadResult
     * @param log          上传进程的详细信息
     */
    void notifyResult(UploadData uploadData, UploadResult uploadResult, String log);

    /**
     * 上传失败回调
     *
     * @param uploadData   上传的入参 UploadData
     * @param uploadResult 上传的结果 UploadResult
     * @param log          上传进程的详细信息
     * @param errorCode    错误码
     */
    void notifyFailure(UploadData uploadData, UploadResult uploadResult, String log, int errorCode);
}
