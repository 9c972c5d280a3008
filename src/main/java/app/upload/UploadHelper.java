/*
 * Picks direct or chunked upload for a file and keeps a registry of running uploads so they can be
 * cancelled by key. addTask checks the input, measures the file, chooses the uploader type,
 * registers the task under its observer key and starts it on the upload executor. Each uploader is
 * handed a result listener that flushes the log, drops the registry entry and sends a pingback.
 * Failures whose key sits in the recently-cancelled set send no pingback. cancelTask marks a key
 * as cancelled for ten seconds, asks the task to cancel and then unregisters it.
 */
package app.upload;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;

import app.upload.callback2.Cancellable;
import app.upload.callback2.UploadResultListener;
import app.upload.util.FileUtils;
import app.piece.UploadLogManager;
import app.upload.util.UploadLogger;
import upload.piece.UploadUtils;
import app.upload.task.LargeUploadRequest;
import app.upload.task.SmallFileUploader;
import app.task.executor.UploadExecutor;
import app.upload.callback.UploadListener;

import com.iqiyi.sdk.cloud.upload.api.entity.UploadData;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

import java.lang.ref.WeakReference;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;

public class UploadHelper {

    /**
     * Lazily created single instance, returned by getInstance.
     */
    private static UploadHelper instance;

    // 小于此大小的文件采用直传，其余的采用分片上传。
    private static long directSizeLimit = 2*1024*1024; // 2MB

    /**
     * Running tasks by observer key, holding weak references so the map alone does not keep a task
     * reachable; cancelTask allows for a reference that has been cleared.
     */
    private static ConcurrentHashMap<String, WeakReference<Cancellable>> taskMap;

    //暂存10秒取消过的key，避免其被取消，但是任务未完成，过一会儿任务失败后，会上报一个错误的pingback
    private static HashSet<String> canceledKeys;

    /**
     * Both static collections are created here, so they exist only after the first getInstance
     * call.
     */
    private UploadHelper() {
        taskMap = new ConcurrentHashMap<>();
        canceledKeys = new HashSet<>();
    }

    /**
     * Checks again inside the class lock so that two threads racing on the first call create only
     * one instance.
     */
    public static UploadHelper getInstance() {
        if (instance == null) {
            synchronized (UploadHelper.class) {
                if (instance == null) {
                    instance = new UploadHelper();
                }
            }
        }
        return instance;
    }

    /**
     * Null or empty keys are ignored, matching putTask, which never stores them.
     */
    private synchronized void removeTaskByKey(String key) {
        if (!TextUtils.isEmpty(key)) {
            taskMap.remove(key);
        }
    }

    /**
     * On bad arguments it reports code 102 and returns without creating a task; uploadListener
     * itself must be non-null, because it is called on every early exit.
     */
    public synchronized void addTask(final Context context, final UploadData uploadData, UploadListener uploadListener) {
        if (context == null || uploadData == null || TextUtils.isEmpty(uploadData.getLocalfilePath())) {
            uploadListener.onFail(102, "传参错误");
            return;
        }
        UploadLogger.i("UploadHelper", "addTask" + uploadData.toString());

        // 同时支持外部log输出
        final StringBuilder logBuilder = TextUtils.isEmpty(uploadData.getLogName())?null:new StringBuilder();
        // logBuilder is non-null exactly when a log name is given, so appending inside this branch
        // never dereferences null.
        if (!TextUtils.isEmpty(uploadData.getLogName())) {
            UploadLogManager.getInstance().startLog(context, uploadData.getLogName(), uploadData.getUid());
            if (!TextUtils.isEmpty(uploadData.getExtraLog())) {
                logBuilder.append(uploadData.getExtraLog()).append("\n");
            }
        }

        // A size of zero or below fails with code 101 before any task is made.
        final long fileSize = FileUtils.getFileSize(context, uploadData.getLocalfilePath());
        if (fileSize <= 0) {
            uploadListener.onFail(101, "文件大小错误");
            return;
        }

        // Stores the measured size on the request object that both uploaders receive.
        uploadData.setFileSize(fileSize);

        // Chunked if strategy bit 2 is set, or server path is 1, or the strategy is not exactly 1
        // and the file exceeds the 2 MB limit. For example, strategy 0, path 0 and a 3 MB file
        // gives 3145728 > 2097152, so chunked; the same file with strategy 1 goes direct; strategy
        // 3 has bit 2 set, so it is chunked at any size.
        boolean bBigFile = ((uploadData.getUploadStrategy() & 2) > 0) || (uploadData.getUploadServerPath() == 1) ||
                ((uploadData.getUploadStrategy() != 1) && fileSize > directSizeLimit);

        if (bBigFile) {
            // 大文件，分片上传
            final Cancellable task = new LargeUploadRequest(context, uploadData, logBuilder, uploadListener, new UploadResultListener() {
                @Override
                public void notifyResult(UploadData resultData, UploadResult uploadResult, String logFileName) {
                    UploadLogManager.getInstance().flushLog(context, logFileName);

                    // Once removed, a later cancelTask with this key finds nothing to cancel, but
                    // the key can still be reused by a new addTask.
                    removeTaskByKey(uploadData.getObserverKey());
                    UploadLogger.i("UploadHelper", ":onUploadFinished, now task num: " + taskMap.size());

                    // send pingback
                    UploadUtils.sendPingback(resultData, uploadResult, true, true,0, context);
                }

                @Override
                public void notifyFailure(UploadData resultData, UploadResult uploadResult, String logFileName, int errorCode) {
                    UploadLogManager.getInstance().flushLog(context, logFileName);
                    // On failure the log is flushed and then removed from the manager, while the
                    // success path only flushes it.
                    UploadLogManager.getInstance().removeLog(logFileName);

                    removeTaskByKey(uploadData.getObserverKey());
                    // The third pingback argument marks success or failure and the fourth is true
                    // on this chunked path, false on the direct path.
                    UploadLogger.i("UploadHelper", ":onUploadFailed, now task num: " + taskMap.size());

                    //判断是否取消，如果已经取消的不需要发送pingback
                    if (!canceledKeys.contains(uploadData.getObserverKey())) {
                        UploadLogger.w("UploadHelper", ":will send pingback");
                        // send pingback
                        UploadUtils.sendPingback(resultData, uploadResult, false, true, errorCode,context);
                    } else {
                        UploadLogger.w("UploadHelper", "it's a canceled task, will not send pingback");
                    }
                }
            });
            // Registered before execution, so a cancelTask issued right after addTask can find it;
            // with an empty observer key the task still runs but can never be cancelled here.
            putTask(uploadData.getObserverKey(), task);
            // start runs on the executor, so addTask returns at once and outcomes arrive only
            // through the listeners.
            UploadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    task.start();
                }
            });

        } else {
            // 小文件，直传
            final Cancellable task = new SmallFileUploader(context, uploadData, logBuilder, uploadListener, new UploadResultListener() {
                @Override
                public void notifyResult(UploadData resultData, UploadResult uploadResult, String logFileName) {
                    UploadLogManager.getInstance().flushLog(context, logFileName);

                    removeTaskByKey(uploadData.getObserverKey());
                    UploadLogger.i("UploadHelper", ":onUploadFinished, now task num: " + taskMap.size());

                    // send pingback
                    UploadUtils.sendPingback(resultData, uploadResult, true,false,0, context);
                }

                @Override
                public void notifyFailure(UploadData resultData, UploadResult uploadResult, String logFileName, int errorCode) {
                    UploadLogManager.getInstance().flushLog(context, logFileName);
                    UploadLogManager.getInstance().removeLog(logFileName);

                    removeTaskByKey(uploadData.getObserverKey());
                    UploadLogger.i("UploadHelper", ":onUploadFailed, now task num: " + taskMap.size());

                    //判断是否取消，如果已经取消的不需要发送pingback
                    if (!canceledKeys.contains(uploadData.getObserverKey())) {
                        UploadLogger.w("UploadHelper", ":will send pingback");
                        // send pingback
                        UploadUtils.sendPingback(resultData, uploadResult, false,false,errorCode, context);
                    } else {
                        UploadLogger.w("UploadHelper", "it's a canceled task, will not send pingback");
                    }
                }
            });
            putTask(uploadData.getObserverKey(), task);

            UploadExecutor.getInstance().execute(new Runnable() {
                @Override
                public void run() {
                    task.start();
                }
            });
        }

    }

    //暂存并定时删除取消的key，防止不必要的问题
    private void saveKeyTemporarily(final String key) {
        // Keeps a cancelled key for ten seconds so that a failure reported soon after cancelling
        // sends no pingback. Cancelling the same key twice, at 0 s and 5 s, still drops it at 10
        // s, because the first timer removes it.
        UploadLogger.i("UploadHelper", ":saveKeyTemply " + key);
        canceledKeys.add(key);
        // new Handler() binds to the calling thread's Looper, so this must run on a thread that
        // has one, or the constructor throws.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UploadLogger.i("UploadHelper", ":remove key " + key);
                canceledKeys.remove(key);
            }
        }, 1000*10);
    }

    /**
     * The key is marked cancelled before cancelRequest, so a failure callback triggered by the
     * cancellation already sees it and skips the pingback.
     */
    public synchronized void cancelTask(final String key) {
        UploadLogger.i("UploadHelper", ":cancelTask key = " + key);
        if (TextUtils.isEmpty(key)) {
            return;
        }

        saveKeyTemporarily(key);
        // The entry is removed even when the weak reference has already been cleared.
        if (taskMap.get(key) != null) {
            Cancellable cancellable = taskMap.get(key).get();
            if (cancellable != null) {
                cancellable.cancelRequest();
            }
            removeTaskByKey(key);
        }
    }

    /**
     * A second task under the same key replaces the first entry, after which the earlier task
     * cannot be cancelled through this registry.
     */
    private synchronized void putTask(String key, Cancellable taskListener) {
        if (!TextUtils.isEmpty(key)) {
            taskMap.put(key, new WeakReference<>(taskListener));
        }
    }

}
