/*
 * Callbacks that UploadStateObservable delivers for a task key or for ALL.
 */
package app.upload.observer;

/**
 * 观察者 接口
 */
public interface UploadStateObserver<T> {
    void onFinish(T t);

    void onProgress(T t, int progress);

    void onSuccess(T t);

    void onError(T t, int errorCode);
}
