package com.iqiyi.video.download.filedownload.group;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.callback.DownloadCallback2;
import com.iqiyi.video.download.filedownload.pool.TaskExecutors;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;
import com.iqiyi.video.download.filedownload.util.FileDownloadUtils;

import org.velreren.video.module.download.exbean.FileDownloadObject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

/**
 * The app's side of the file download service: it takes the dispatcher's messages (1001 add, 1003
 * cancel, 1013 resume all, 1014 pause all) and runs each task, one HTTP download per task written
 * to the task's path through a "_tmp" file, telling the task's callback on the main thread.
 */
public class DownloadServiceClient {

    private static final DownloadServiceClient INSTANCE = new DownloadServiceClient();

    private final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS).readTimeout(30, TimeUnit.SECONDS).build();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<String, Task> tasks = new ConcurrentHashMap<>();
    private volatile Context context;

    private static class Task {
        final FileDownloadObject object;
        final DownloadCallback2 callback;
        volatile Call call;
        volatile boolean paused;

        Task(FileDownloadObject object, DownloadCallback2 callback) {
            this.object = object;
            this.callback = callback;
        }
    }

    public static DownloadServiceClient getInstance() {
        return INSTANCE;
    }

    public boolean isBound() {
        return context != null;
    }

    /** The service runs in the app's process, so binding only takes the app context. */
    public void bind(Context ctx, ServiceBindListener listener) {
        if (ctx == null) {
            if (listener != null) {
                listener.onBindFailed("no context");
            }
            return;
        }
        context = ctx.getApplicationContext() == null ? ctx : ctx.getApplicationContext();
        if (listener != null) {
            listener.onBound();
        }
    }

    public void send(FileDownloadExBean bean) {
        if (bean == null) {
            return;
        }
        switch (bean.getAction()) {
            case 1001:
                add(bean.getDownloadObject(), bean.getCallback());
                break;
            case 1003:
                if (bean.getTaskIds() != null) {
                    for (String id : bean.getTaskIds()) {
                        cancel(id);
                    }
                }
                break;
            case 1013:
                for (Task task : tasks.values()) {
                    if (task.paused) {
                        task.paused = false;
                        start(task);
                    }
                }
                break;
            case 1014:
                for (Task task : tasks.values()) {
                    task.paused = true;
                    Call call = task.call;
                    if (call != null) {
                        call.cancel();
                    }
                }
                break;
            default:
                DownloadLogger.logInfo("DownloadServiceClient", "unknown action " + bean.getAction());
                break;
        }
    }

    private void add(FileDownloadObject object, DownloadCallback2 callback) {
        if (object == null || TextUtils.isEmpty(object.getId())) {
            return;
        }
        Task running = tasks.get(object.getId());
        if (running != null && !running.paused) {
            DownloadLogger.logInfo("DownloadServiceClient", "task already running: " + object.getId());
            return;
        }
        Task task = new Task(object, callback);
        tasks.put(object.getId(), task);
        start(task);
    }

    private void cancel(String id) {
        Task task = tasks.remove(id);
        if (task == null) {
            return;
        }
        Call call = task.call;
        if (call != null) {
            call.cancel();
        }
        task.object.setStatus(FileDownloadObject.STATUS_PAUSED);
        post(task, 4);
    }

    private void start(final Task task) {
        TaskExecutors.execute(new Runnable() {
            @Override
            public void run() {
                download(task);
            }
        });
    }

    private void download(Task task) {
        FileDownloadObject object = task.object;
        if (TextUtils.isEmpty(object.getDownloadPath()) && context != null) {
            FileDownloadUtils.fixDownloadPath(context, object);
        }
        File dest = new File(object.getDownloadPath());
        File tmp = new File(dest.getPath() + "_tmp");
        object.setStatus(FileDownloadObject.STATUS_DOWNLOADING);
        object.setDownloadStartTime(System.currentTimeMillis());
        post(task, 0);
        Request request;
        try {
            request = new Request.Builder().url(object.getDownloadUrl()).build();
        } catch (IllegalArgumentException e) {
            fail(task, "1001", "bad url " + object.getDownloadUrl());
            return;
        }
        Call call = client.newCall(request);
        task.call = call;
        try (Response response = call.execute()) {
            ResponseBody body = response.body();
            if (!response.isSuccessful() || body == null) {
                fail(task, String.valueOf(response.code()), "HTTP " + response.code());
                return;
            }
            object.setFileSize(body.contentLength());
            File dir = dest.getParentFile();
            if (dir != null) {
                dir.mkdirs();
            }
            long done = 0;
            long lastNotice = 0;
            byte[] buffer = new byte[8192];
            try (InputStream in = body.byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    done += n;
                    object.setCompleteSize(done);
                    long now = System.currentTimeMillis();
                    if (now - lastNotice >= 200) {
                        lastNotice = now;
                        post(task, 1);
                    }
                }
            }
            if (object.getFileSzie() <= 0) {
                object.setFileSize(done);
            }
            object.setDownloadTime(System.currentTimeMillis() - object.getDownloadStartTime());
            if (dest.exists()) {
                dest.delete();
            }
            if (!tmp.renameTo(dest)) {
                fail(task, "1003", "rename failed " + dest);
                return;
            }
            object.setStatus(FileDownloadObject.STATUS_FINISHED);
            tasks.remove(object.getId());
            post(task, 2);
        } catch (IOException e) {
            if (task.paused) {
                object.setStatus(FileDownloadObject.STATUS_PAUSED);
                return;
            }
            if (!tasks.containsKey(object.getId())) {
                tmp.delete(); // cancelled: onAbort was sent, the partial file goes
                return;
            }
            fail(task, "1002", e.toString());
        }
    }

    private void fail(Task task, String code, String info) {
        task.object.setErrorCode(code);
        task.object.setErrorInfo(info);
        task.object.setStatus(FileDownloadObject.STATUS_FAILED);
        tasks.remove(task.object.getId());
        new File(task.object.getDownloadPath() + "_tmp").delete();
        post(task, 3);
    }

    /** 0 start, 1 downloading, 2 complete, 3 error, 4 abort. */
    private void post(final Task task, final int event) {
        if (task.callback == null) {
            return;
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                switch (event) {
                    case 0:
                        task.callback.onStart(task.object);
                        break;
                    case 1:
                        task.callback.onDownloading(task.object);
                        break;
                    case 2:
                        task.callback.onComplete(task.object);
                        break;
                    case 3:
                        task.callback.onError(task.object);
                        break;
                    default:
                        task.callback.onAbort(task.object);
                        break;
                }
            }
        });
    }
}
