package app.upload.callback2;

/**
 * Desc: 可以被取消的上传任务
 */
public interface Cancellable {

    /**
     * 开始上传
     */
    void start();

    /**
     * 取消请求
     */
    void cancelRequest();
}
