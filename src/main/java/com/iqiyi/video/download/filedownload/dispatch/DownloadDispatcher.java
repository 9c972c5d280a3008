/*
 * Static front door for file download requests: each add call first makes sure the download
 * service client is bound, then fixes the download path and routes the task either to the cube
 * submitter or, wrapped in a FileDownloadExBean, to the bound service. Cancel, pause-all and
 * resume-all skip binding and send action beans straight to the service client. A fresh successful
 * bind also starts the periodic download agent. A host controller and key provider are kept in
 * static fields for other components to read.
 */
package com.iqiyi.video.download.filedownload.dispatch;

import android.content.Context;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.callback.DownloadCallback2;
import com.iqiyi.video.download.filedownload.group.DownloadServiceClient;
import com.iqiyi.video.download.filedownload.group.ServiceBindListener;
import com.iqiyi.video.download.filedownload.period.FileDownloadAgent;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;
import com.iqiyi.video.download.filedownload.util.ExceptionReporter;
import com.iqiyi.video.download.filedownload.util.FileDownloadUtils;

import java.util.ArrayList;

import org.velreren.video.module.download.exbean.FileDownloadObject;

/**
 * 统一入队
 */
public class DownloadDispatcher {
    private static final String TAG = "FileDownloadAgent";

    /**
     * Shared host hook; setController and getController are synchronized on the class, so the
     * reference is read and written under one lock.
     */
    private static DownloadController controller;
    private static KeyProvider keyProvider;
    private static TaskSubmitter cubeSubmitter;
    /**
     * 新增文件下载，支持插队
     *
     * @param downloadObject 文件下载任务实体
     * @param callback       回调
     */
    public static void addTaskWithJumpQueue(Context context, final FileDownloadObject downloadObject, final DownloadCallback2 callback) {
        // Returns before touching the config, since setting supportJumpQueue on a null object
        // would throw; a null context would stop addTask anyway.
        if (context == null || downloadObject == null) {
            return;
        }
        downloadObject.getDownloadConfig().supportJumpQueue = true;
        addTask(context, downloadObject, callback);
    }

    /**
     * Wraps the task and callback in a bean with action 1001 and hands it to the service client;
     * the elapsed time logged covers only building and sending that bean.
     */
    private static void addUniversalTask(final FileDownloadObject downloadObject, final DownloadCallback2 downloadCallback) {
        long time = System.currentTimeMillis();
        FileDownloadExBean fileDownloadTaskBean = new FileDownloadExBean(1001);
        fileDownloadTaskBean.setDownloadObject(downloadObject);
        fileDownloadTaskBean.setCallback(downloadCallback);
        DownloadServiceClient.getInstance().send(fileDownloadTaskBean);
        DownloadLogger.logDebug(TAG, "add file download task：",FileDownloadUtils.wrapInBrackets(downloadObject.getFileName()),
                FileDownloadUtils.formatElapsed(time), FileDownloadUtils.threadTag());
    }

    /**
     * A null context makes bindServiceThen return at once, so neither onBound nor onBindFailed
     * runs and the callback hears nothing; the path is fixed only after binding, right before
     * routing.
     */
    public static void addTask(final Context context, final FileDownloadObject downloadObject, final DownloadCallback2 downloadCallback) {
        bindServiceThen(context, new BindListener() {
            @Override
            public void onBound() {
                FileDownloadUtils.fixDownloadPath(context, downloadObject);
                dispatchTask(downloadObject, downloadCallback);
            }

            @Override
            public void onBindFailed() {
                DownloadLogger.logInfo(TAG, "add file download task failed,for bind failed");
            }
        });
    }

    public static void cancelTask(String taskCode) {
        if (TextUtils.isEmpty(taskCode)) {
            return;
        }
        // Sends action 1003 with a one-element id list; an empty or null code returns earlier
        // without contacting the service.
        FileDownloadExBean fileDownloadTaskBean = new FileDownloadExBean();
        fileDownloadTaskBean.setAction(1003);
        ArrayList<String> taskIds = new ArrayList<>();
        taskIds.add(taskCode);
        fileDownloadTaskBean.setTaskIds(taskIds);
        DownloadServiceClient.getInstance().send(fileDownloadTaskBean);
    }

    public static void resumeAllTasks() {
        FileDownloadExBean fileDownloadTaskBean = new FileDownloadExBean();
        fileDownloadTaskBean.setAction(1013);
        DownloadServiceClient.getInstance().send(fileDownloadTaskBean);
    }
    public static void pauseAllTasks() {
        FileDownloadExBean fileDownloadTaskBean = new FileDownloadExBean();
        fileDownloadTaskBean.setAction(1014);
        DownloadServiceClient.getInstance().send(fileDownloadTaskBean);
    }

    /**
     * Routing order: a null object gets onError(null); an empty id sets the error info "file id is
     * null" before onError; otherwise isCubeDownload, given file name and biz type, picks the cube
     * submitter over the universal path.
     */
    private static void dispatchTask(FileDownloadObject downloadObject, DownloadCallback2 callback) {
        if (downloadObject != null) {
            if (!TextUtils.isEmpty(downloadObject.getId())) {
                if (FileDownloadUtils.isCubeDownload(downloadObject.getFileName(), downloadObject.getBizType())) {
                    DownloadLogger.logInfo(TAG, "add file download task,use cube to download");
                    getCubeSubmitter().submitTask(downloadObject, callback);
                } else {
                    DownloadLogger.logInfo(TAG, "add file download task,use universal downloader to download");
                    addUniversalTask(downloadObject, callback);
                }
            } else {
                DownloadLogger.logInfo(TAG, "add file download task failed,file id is null");
                if (callback != null) {
                    downloadObject.setErrorInfo("file id is null");
                    callback.onError(downloadObject);
                }
            }
        } else {
            DownloadLogger.logInfo(TAG, "add file download task failed,file download object is null");
            if (callback != null) {
                callback.onError(downloadObject);
            }
        }
    }

    /**
     * If the client is already bound, onBound runs synchronously on the caller's thread; otherwise
     * it runs from the bind callback. Only the fresh-bind path starts FileDownloadAgent's period
     * download, and only when a listener was given.
     */
    private static void bindServiceThen(Context context, final BindListener listener) {
        if (context == null) {
            return;
        }
        try {
            if (!DownloadServiceClient.getInstance().isBound()) {
                DownloadLogger.logDebug(TAG, "file download service is not bind");
                DownloadServiceClient.getInstance().bind(context, new ServiceBindListener() {
                    @Override
                    public void onBound() {
                        DownloadLogger.logDebug(TAG, "file download service bindSuccess");
                        if (listener != null) {
                            listener.onBound();
                            FileDownloadAgent.startPeriodDownload();
                        }
                    }

                    @Override
                    public void onBindFailed(String error) {
                        DownloadLogger.logDebug(TAG, "file download service bindFail");
                        if (listener != null) {
                            listener.onBindFailed();
                        }
                    }
                });
            } else if (listener != null) {
                listener.onBound();
            }
        } catch (VerifyError e) {
            ExceptionReporter.report(e);
        }
    }


    public static synchronized DownloadController getController() {
        return controller;
    }

    public static synchronized void setController(DownloadController downloadController) {
        controller = downloadController;
    }

    public static KeyProvider getKeyProvider() {
        return keyProvider;
    }

    public interface BindListener {
        void onBound();
        void onBindFailed();
    }

    public static synchronized TaskSubmitter getCubeSubmitter() {
        return cubeSubmitter;
    }
}
