/*
 * Receives an upload's parsed result, a failure code with message, or integer progress.
 */
package app.upload.callback2;

public interface UploadCallback<T> {

    void onSuccess(T data);

    void onFail(int errorCode, String errorMsg);

    /**
     * 上传进度
     *
     * @param progress 进度
     */
    void onProgress(int progress);
}
