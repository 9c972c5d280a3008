/*
 * Runs one file download for a FileDownloadObject. The outer executor reacts to start, pause,
 * abort, finish and error events, and on start hands a new inner worker to TaskExecutors.execute.
 * The worker checks the item and prepares a temp file at the download path plus ".cdf". It then
 * loops calling a ConnectorProxy, checks length and content, renames the temp file onto the final
 * path and unzips it if needed. The loop ends once the worker's success or error flag is set or
 * the job stops running. The worker reports back through the executor's finish or endWithError,
 * and the shared item carries errorCode, sizes and the URL between them.
 */
package com.iqiyi.video.download.filedownload.cdn;

import android.content.Context;
import android.text.TextUtils;

import app.download.task.TaskExecutor;
import app.download.task.job.ConditionalJob;

import com.iqiyi.video.download.filedownload.callback.DownloadCallback;
import com.iqiyi.video.download.filedownload.okhttp.dns.HttpDnsManager;
import com.iqiyi.video.download.filedownload.okhttp.ConnectorProxy;
import com.iqiyi.video.download.filedownload.pool.TaskExecutors;
import com.iqiyi.video.download.filedownload.stats.DownloadOnlineSwitch;
import com.iqiyi.video.download.filedownload.stats.DownloadXlogReporter;
import com.iqiyi.video.download.filedownload.util.DownloadLogger;
import com.iqiyi.video.download.filedownload.util.FileDownloadUtils;
import com.iqiyi.video.download.recom.db.config.RecomDbConfig;
import com.velreren.baselib.utils.StringUtils2;

import java.io.File;
import java.util.Random;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.module.download.exbean.FileDownloadObject;

public class CdnDownloadTask extends TaskExecutor<FileDownloadObject> {

    /**
     * Volatile so a worker set in onStart or cleared in the end callbacks is seen across threads;
     * while it is non-null, onStart refuses to build a second worker.
     */
    private volatile CdnDownloadWorker worker;
    private Context context;
    private RecomDbConfig dbConfig;

    /**
     * dbConfig is only kept here and handed to each worker that onStart builds.
     */
    public CdnDownloadTask(Context context, FileDownloadObject task,RecomDbConfig dbConfig) {
        super(task);
        this.context = context;
        this.dbConfig = dbConfig;
    }


    /**
     * Drops the worker reference without stopping it, unlike onAbort and onPause, then rewrites
     * errorCode with the config type prefix.
     */
    @Override
    protected boolean onError(String error, boolean removeFile) {
        DebugLog.debug("CdnDownloadFileTask", logTag(getTask()), " onEndError");
        worker = null;
        int type = getTask().getDownloadConfig().type;
        // errorCode becomes config type, then "#", then error; for example type 3 and error "10008" give
        // "3#10008".
        getTask().errorCode =type + "" + "#" + error;
        DebugLog.debug("CdnDownloadFileTask", logTag(getTask()), " errorCode:",getTask().errorCode," errorInfo:",getTask().getErrorInfo());
        return true;
    }

    /**
     * Abort and pause both stop the running worker, which pauses its ConnectorProxy, and clear the
     * field so a later onStart can build a fresh worker.
     */
    @Override
    protected boolean onAbort() {
        DebugLog.debug("CdnDownloadFileTask", logTag(getTask()), " onAbort");
        releaseWorker();
        return true;
    }

    /**
     * Only clears the reference; the worker calls finish itself from onComplete or onCancel once
     * success is set.
     */
    @Override
    protected boolean onFinish() {
        DebugLog.debug("CdnDownloadFileTask", logTag(getTask()), " onEndSuccess");
        worker = null;
        return true;
    }

    @Override
    protected boolean onPause() {
        DebugLog.debug("CdnDownloadFileTask", logTag(getTask()), " onPause");
        releaseWorker();
        return true;
    }

    @Override
    protected boolean onStart() {
        DebugLog.debug("CdnDownloadFileTask", logTag(getTask()), " onStart");
        long t0 = System.currentTimeMillis();
        // Returns false while a worker exists, so a second start without a pause, abort, finish or
        // error in between is refused.
        if (worker != null) {
            return false;
        }
        worker = new CdnDownloadWorker(context, this,dbConfig);
        // All three branches submit the worker through the same TaskExecutors.execute call; only
        // the logged thread-group name differs.
        if (getTask().isExclusiveTask()){
            DebugLog.debug("CdnDownloadFileTask", logTag(getTask()), " is running on ExclusiveDownloader thread group");
            TaskExecutors.execute(worker);
        } else if (getTask().isSerialTask()){
            DebugLog.debug("CdnDownloadFileTask", logTag(getTask()), " is running on SerialDownloader thread group");
            TaskExecutors.execute(worker);
        } else {
            DebugLog.debug("CdnDownloadFileTask", logTag(getTask()), " is running on UniversalDownloader thread group");
            TaskExecutors.execute(worker);
        }
        DebugLog.debug("CdnDownloadFileTask", logTag(getTask()), " onStart excute ", formatElapsed(t0));
        return true;
    }

    private void releaseWorker() {
        if (worker != null) {
            worker.stop();
            worker = null;
        }
    }

    /**
     * Runs the download loop for the owning task. The error flag only ever turns on, success is
     * withdrawn when unzipping fails, and isDone keeps downloading until one is set or the job
     * stops being active.
     */
    class CdnDownloadWorker extends ConditionalJob<FileDownloadObject> {

        private Context appContext;
        /**
         * The owning executor; progress, finish and endWithError go through it, and obtainItem
         * reads the task from it, so worker and executor share one item.
         */
        private TaskExecutor<FileDownloadObject> listener;
        /**
         * Replaced in isReady when the online switch picks network lib 1 or 2; otherwise the proxy
         * built in the constructor is used.
         */
        private ConnectorProxy<FileDownloadObject> downloader;
        /**
         * Partial data lives at the download path plus ".cdf", e.g. /sdcard/a.zip gives
         * /sdcard/a.zip.cdf, and is renamed onto finalFile only after the checks pass.
         */
        private File tempFile = null;
        private File finalFile = null;
        /**
         * Passed to computeRetryDelay on each network retry.
         */
        private Random random = null;
        private long startTime = 0L;
        /**
         * Lets the first progress callback log the time to first update exactly once.
         */
        private boolean firstCallback = true;
        /**
         * Shared by retryVerifyLength and retryVerify, so length and content mismatches draw on
         * one count.
         */
        private int verifyRetryTimes = 0;
        /**
         * Network retry count for computeRetryDelay; reset to 0 when retries run out.
         */
        private int retryCount = 0;
        private int unzipRetryTimes = 0;
        /**
         * success and error are the exit flags of the loop in isDone; onComplete reads only
         * success to pick finish or endWithError.
         */
        private boolean success;
        private boolean error;

        protected CdnDownloadWorker(Context appContext, TaskExecutor<FileDownloadObject> listener,RecomDbConfig dbConfig) {
            this.appContext = appContext;
            this.listener = listener;
            this.random = new Random();
            this.startTime = System.currentTimeMillis();
            this.tempFile = new File(obtainItem().getDownloadPath() + ".cdf");
            this.finalFile = new File(obtainItem().getDownloadPath());
            downloader = new ConnectorProxy(appContext);
        }

        /**
         * Reads the field once into a local so the null check and the pause call act on the same
         * proxy even if isReady reassigns it.
         */
        private void cancelDownloader() {
            ConnectorProxy<FileDownloadObject> downloader = this.downloader;
            if (downloader != null) {
                downloader.setPaused(true);
            }
        }

        /**
         * Handles a size mismatch. With limit 3, the first three mismatches each reset
         * completeSize to 0, delete the temp file and try a resolved address; the fourth sets
         * errorCode 10018 and error.
         */
        private void retryVerifyLength() {
            if (verifyRetryTimes >= limitRetryTimes(3)) {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>exceed max content-length verify times,return error");
                verifyRetryTimes = 0;
                obtainItem().setErrorInfo(obtainItem().getDownloadUrl());
                obtainItem().errorCode = "10018";
                error = true;
            } else {
                verifyRetryTimes++;
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>verifyRetryTimes = ", verifyRetryTimes);
                // Resetting completeSize together with deleting the temp file makes the next pass
                // download from byte 0 instead of resuming.
                obtainItem().completeSize = 0L;
                FileDownloadUtils.deleteFileIfExists(tempFile);
                // Unlike retryVerify, this resolves a new address on every retry; an empty result
                // keeps the current URL.
                String ip = HttpDnsManager.getInstance().resolve(appContext, obtainItem().getId());
                if (!TextUtils.isEmpty(ip)) {
                    obtainItem().setDownloadUrl(ip);
                    obtainItem().setHttpDns(true);
                }
            }
        }


        private void markError() {
            error = true;
        }

        /**
         * Sets success only when the rename works; a failed rename sets errorCode 10011 and error,
         * which ends the loop in isDone.
         */
        private boolean renameTempFile() {
            boolean renameResult = FileDownloadUtils.renameFile(tempFile, finalFile);
            if (renameResult) {
                success = true;
            } else {
                obtainItem().errorCode = "10011";
                error = true;
            }
            return renameResult;
        }

        /**
         * Handles result 1004 by setting error alone; errorCode is left as the item already has
         * it.
         */
        private void fallbackToHttp() {
            DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), " handle ssl exception");
            error = true;
        }

        /**
         * Handles result 1000 in order: optional length check, verifyFile, rename, then unzip. A
         * failed check returns early with neither flag set unless its limit is reached, so isDone
         * downloads again.
         */
        private void verifyDownload() {
            // download success;
            int verifyResult;
            // Length is compared only when the item asks for it; e.g. content-length 1000 against
            // 998 completed bytes goes to retryVerifyLength.
            if (obtainItem().verifyContentLength()) {
                if (obtainItem().getContentLength() != obtainItem().getCompleteSize()) {
                    DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), " verify file size failed,server content-length:" + obtainItem().getContentLength() + ",but download size:" + obtainItem().getCompleteSize());
                    retryVerifyLength();
                    return;
                } else {
                    DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), " verify file size success");
                }
            } else {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), " file size not verify");
            }
            verifyResult = FileDownloadUtils.verifyFile(obtainItem(), tempFile, finalFile);
            DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>verifyResult = ", verifyResult);
            // 2 means verification failed; 1 and any other value both continue to the rename.
            if (verifyResult == 2) {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>verify failed");
                retryVerify();
                return;
            } else if (verifyResult == 1) {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>verify pass");
            }
            boolean renameResult = renameTempFile();
            if (renameResult) {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>rename success");
            } else {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>rename failed");
            }
            // Unzip is attempted whatever the rename result; on failure success is withdrawn so
            // the loop cannot exit as a success.
            if (!FileDownloadUtils.unzipIfNeeded(obtainItem(), finalFile)) {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>unzip failed");
                success = false;
                retryUnzip();
            }

        }

        /**
         * Under the limit it deletes the renamed final file and resets completeSize so the whole
         * file is fetched again; past the limit the item gets errorCode 10009.
         */
        private void retryUnzip() {
            if (unzipRetryTimes >= limitRetryTimes(3)) {
                DebugLog.debug("CdnDownloadFileTask", logTag(obtainItem()), ">>exceed max unzip times,return error");
                obtainItem().errorCode = "10009";
                unzipRetryTimes = 0;
                error = true;
            } else {
                unzipRetryTimes++;
                obtainItem().completeSize = 0L;
                FileDownloadUtils.deleteFileIfExists(finalFile);
                DebugLog.debug("CdnDownloadFileTask", logTag(obtainItem()), ">>unzipRetryTimes = ", unzipRetryTimes);
            }
        }

        /**
         * Same limit and counter as retryVerifyLength but errorCode 10008, and it switches to an
         * HttpDns-resolved address only when verifyRetryTimes has just become 2.
         */
        private void retryVerify() {
            if (verifyRetryTimes >= limitRetryTimes(3)) {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>exceed max verify times,return error");
                verifyRetryTimes = 0;
                obtainItem().setErrorInfo(obtainItem().getDownloadUrl());
                obtainItem().errorCode = "10008";
                error = true;
            } else {
                verifyRetryTimes++;
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>verifyRetryTimes = ", verifyRetryTimes);
                obtainItem().completeSize = 0L;
                FileDownloadUtils.deleteFileIfExists(tempFile);
                if (verifyRetryTimes == 2) {
                    String ip = HttpDnsManager.getInstance().resolve(appContext, obtainItem().getId());
                    if (!TextUtils.isEmpty(ip)) {
                        obtainItem().setDownloadUrl(ip);
                        obtainItem().setHttpDns(true);
                    }
                }
            }
        }

        /**
         * Reports the item's current errorCode, such as 10001 to 10004 left by isReady and
         * prepareFile, and deletes no file.
         */
        @Override
        public void onSkip(FileDownloadObject task) {
            this.listener.endWithError(task.errorCode, false);
        }


        /**
         * Removes the file at getDownloadingPath only when the item opts in through deleteIfError;
         * the delete result is only logged.
         */
        private void deleteFailedFile(FileDownloadObject task) {
            if (task != null && task.deleteIfError()) {
                File file = new File(task.getDownloadingPath());
                boolean result = file.delete();
                DebugLog.info("CdnDownloadFileTask", (Object) (task.getDownloadingPath() + " delete:" + result));
            }
        }

        /**
         * Only success is read here. Both branches report the item through DownloadXlogReporter
         * before notifying the executor, and a failure passes the item's errorCode to
         * endWithError.
         */
        @Override
        public void onComplete(FileDownloadObject task) {
            DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), " onPostExecute ", FileDownloadUtils.formatElapsed(startTime));
            if (success) {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), " download success,filesize:", task.totalSize, " path:", task.getDownloadPath());
                DownloadXlogReporter.report(task);
                setStatus(status_started);
                listener.finish();
            } else {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), " download failed ", " path:", task.getDownloadPath());
                DownloadXlogReporter.report(task);
                deleteFailedFile(task);
                setStatus(status_started);
                listener.endWithError(obtainItem().errorCode, false);
            }
        }

        /**
         * Rejects an empty id (10001) or download path (10002) before touching files, then does
         * force-download cleanup, picks the network library and prepares files; a false return
         * leaves errorCode set on the item.
         */
        @Override
        public boolean isReady(FileDownloadObject task) {
            DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), " onPreExecute ", FileDownloadUtils.formatElapsed(startTime));
            if (TextUtils.isEmpty(task.getId())) {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), " download url is empty");
                obtainItem().errorCode = "10001";
                return false;
            }
            if (TextUtils.isEmpty(task.getDownloadPath())) {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), " download path is empty");
                obtainItem().errorCode = "10002";
                return false;
            }

            // If the final file exists only it is deleted; otherwise the temp file is deleted, so
            // a forced run does not resume from partial data.
            if (task.forceDownload()) {
                if (finalFile.exists()){
                    boolean result = finalFile.delete();
                    DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), "force download delete complete file:",result);
                }else if (tempFile.exists()){
                    boolean result = tempFile.delete();
                    DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), "force download delete temp file:",result);
                }
            }

            int downloadNetworkLib = DownloadOnlineSwitch.getNetworkLibLimit();
            DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), " downloadNetworkLib:",downloadNetworkLib);
            // Values 1 and 2 replace the default proxy with one bound to that library, and 2 also
            // records down way 33 on the item; any other value keeps the constructor's proxy.
            if (downloadNetworkLib == 1){
                downloader= new ConnectorProxy<>(appContext,1);
            }else if (downloadNetworkLib == 2){
                downloader= new ConnectorProxy<>(appContext,2);
                task.setDownWay(33);
            }

            // prepareFile can also end the job early when a complete file is already on disk.
            if (!prepareFile(task, finalFile, tempFile)) {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), " file create failed");
                return false;
            }
            return true;
        }


        public boolean isTaskActive(){
            return isRunning();
        }

        @Override
        public boolean isDone(FileDownloadObject task) {
            DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), " onRepeatExecute ", FileDownloadUtils.formatElapsed(startTime));
            // The start time is stamped once per isDone call, before the first attempt, not on
            // each retry.
            task.setDownloadStartTime(System.currentTimeMillis());
            while (isTaskActive()) {
                // Blocks for one attempt and returns a result code; the callback receives progress
                // at the item's callback interval.
                int result = downloader.download(task, task.getCallbackInterval(), new DownloadCallback<FileDownloadObject>() {
                    @Override
                    public void onUpdate(FileDownloadObject task) {
                        // When the caller left file size at -1, the server content-length fills it
                        // in.
                        if (task.verifyContentLength()) {
                            if (task.getFileSzie() == -1L) {
                                // caller not setup correctly;
                                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), "fix file size is -1 with server content-length by caller");
                                task.setFileSize(task.getContentLength());
                            }
                        }

                        DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), " progrss:",
                                task.getDownloadPercent(), "% speed：", StringUtils2.formatSpeed(task.speed), "/s");
                        listener.reportProgress(-1L);

                        if (firstCallback) {
                            firstCallback = false;
                            DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), " first callback to ui", formatElapsed(startTime));
                        }
                    }
                });
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), "downloadFile result = ", result);
                // A stop or pause during the download skips handling that result, so a paused job
                // sets neither flag.
                if (!isTaskActive()) {
                    break;
                }
                // 1002 and 1003 share the network retry path; codes not listed change no flag, so
                // the loop simply tries again.
                switch (result) {
                    case 1000:
                        verifyDownload();
                        break;
                    case 1001:
                        markError();
                        break;
                    case 1002:
                        retryNetwork(limitRetryTimes(3));
                        break;
                    case 1003:
                        retryNetwork(limitRetryTimes(3));
                        break;
                    case 1004:
                        fallbackToHttp();
                        break;
                }
                // Only these flags end the loop from inside; otherwise it repeats while the job is
                // running, and isDone returns true in every case.
                if (success || error) {
                    DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), ">>success = ", success, ">>error = ", error);
                    DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), ">>before download = " + task.getId());
                    DownloadLogger.logDebug("CdnDownloadFileTask", logTag(task), ">>after download = " + task.getDownloadUrl());
                    break;
                }
            }
            return true;
        }

        @Override
        public void onCancel(FileDownloadObject task) {
            if (success) {
                listener.finish();
            }
        }

        @Override
        public void stop() {
            super.stop();
            cancelDownloader();
        }

        /**
         * computeRetryDelay returns -1 when retries are used up, which resets the count and sets
         * error; otherwise the count rises and the thread waits sleepTime.
         */
        private void retryNetwork(int maxRetryTimes) {
            DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), "network retry,max retry times:", maxRetryTimes);
            int sleepTime = FileDownloadUtils.computeRetryDelay(random, retryCount, maxRetryTimes);
            if (sleepTime == -1) {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), "finite retry over");
                retryCount = 0;
                error = true;
            } else {
                retryCount++;
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>finite retry networkRetryTimes:", retryCount, ">>>sleepTime>>>", sleepTime);
                // isTaskActive() is evaluated once and passed by value, so the wait gets the
                // running state as it was when the wait began.
                FileDownloadUtils.waitSeconds(isTaskActive(), sleepTime);
            }
        }

        /**
         * No final file but a temp file resumes from its length, e.g. a 4096-byte temp sets
         * completeSize 4096. With neither file, the parent dir and temp file are created (10004 or
         * 10003 on failure). An existing final file is discarded or accepted as done.
         */
        private boolean prepareFile(FileDownloadObject task, File completedFile, File tempFile) {
            if (!completedFile.exists()) {
                if (tempFile.exists()) {
                    task.completeSize = tempFile.length();
                    DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>file exist:", task.completeSize);
                } else {
                    File parent = tempFile.getParentFile();
                    if (parent != null && !parent.exists()) {
                        boolean parentExist = false;
                        try {
                            // These getters are called only for their side effect of setting up
                            // the app storage root, picked by whether the path contains
                            // Android/data; their return values are ignored.
                            if (parent.getAbsolutePath().contains("Android/data")){
                                appContext.getExternalFilesDir(null);
                            }else {
                                appContext.getFilesDir();
                            }
                            parentExist = FileDownloadUtils.createDirectory(parent.getAbsolutePath());
                        } catch (RuntimeException e) {
                            // The exception text and path are kept as errorInfo, e.g.
                            // "msg#/sdcard/dir"; parentExist stays false, so errorCode becomes
                            // 10004.
                            task.setErrorInfo(e.getMessage() + "#" + parent.getAbsolutePath());
                        }
                        if (!parentExist) {
                            DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ",create parent dir failed");
                            task.errorCode = "10004";
                            return false;
                        }
                    }

                    boolean fileExist = false;
                    try {
                        fileExist = FileDownloadUtils.createFile(tempFile.getAbsolutePath());
                    } catch (Exception e) {
                        task.setErrorInfo(e.getMessage() + "#" + (parent != null ? parent.getAbsolutePath() : ""));
                    }
                    if (!fileExist) {
                        DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ",create file dir failed");
                        task.errorCode = "10003";
                        return false;
                    }
                }
            } else {
                DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>file exist,download complete before start task");
                if (downloader!=null){
                    downloader.logFileEvent( logTag(obtainItem()) + " exist,download success");
                }

                if (task.getDownloadConfig().needVerify) {
                    DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>needVerify = ", task.getDownloadConfig().needVerify);
                    // Any result other than 1 deletes the complete file and returns true, so the
                    // download goes ahead instead of failing.
                    if (FileDownloadUtils.verifyFile(task, completedFile, tempFile) != 1) {
                        DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>verify failed ,delete file = ", completedFile.getAbsolutePath());
                        boolean delete = completedFile.delete();
                        DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>delete:", delete);
                        return true;
                    }
                    DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>verify success");
                } else {
                    DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>no need to verify file");
                    // Without verification, a forced item still discards the complete file.
                    if (obtainItem().isForceDownload()) {
                        boolean delete = completedFile.delete();
                        DownloadLogger.logDebug("CdnDownloadFileTask", logTag(obtainItem()), ">>delete:", delete);
                        return true;
                    }
                }

                // Accepting the existing file sets success and stops the job, then sleeps 500 ms;
                // an interrupt during the sleep is restored on the thread.
                success = true;
                stop();
                try {
                    Thread.sleep(500L);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            }
            return true;
        }

        @Override
        public FileDownloadObject obtainItem() {
            return this.listener.getTask();
        }

        /**
         * Ignores the requested delay and returns 1000 whatever value is passed.
         */
        @Override
        public long computeDelay(long delay) {
            return 1000L;
        }
    }

    /**
     * Clamps the configured count: above 30 becomes 30 and a negative value falls back to
     * defaultTimes, e.g. 50 gives 30 and -1 gives 3. Zero is kept, so the first failure on any
     * retry path ends in an error.
     */
    private int limitRetryTimes(int defaultTimes) {
        int maxRetryTime = getTask().getMaxRetryTimes();
        DownloadLogger.logDebug("CdnDownloadFileTask", logTag(getTask()), "config max retry times:", maxRetryTime);
        if (maxRetryTime > 30) {
            maxRetryTime = 30;
        } else if (maxRetryTime < 0) {
            maxRetryTime = defaultTimes;
        }
        return maxRetryTime;
    }

    protected String formatElapsed(long start) {
        return FileDownloadUtils.formatElapsed(start);
    }

    /**
     * A null task gives an empty tag, so log calls can pass a null task.
     */
    protected String logTag(FileDownloadObject task) {
        if (task == null) {
            return "";
        }
        return FileDownloadUtils.wrapInBrackets(task.getFileName());
    }

}
