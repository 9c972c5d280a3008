/*
 * Callback contract for one upload: progress, then success with its data, or failure with a code.
 */
package app.upload.callback;

import com.iqiyi.sdk.cloud.upload.api.entity.UploadData;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

public interface UploadListener {
    void onProgress(int progress);
    void onSuccess(UploadData uploadData, UploadResult uploadResult);
    /**
     * addTask reports 102 for bad arguments and 101 for a non-positive file size.
     */
    void onFail(int errorCode, String errorMessage);
}
