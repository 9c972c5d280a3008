/*
 * Works out where the React Native bundle for one host comes from, then gets it loaded. The
 * sources are an explicit base version, a host already kept in memory, a local file or asset, or a
 * download after a patch-info request. bind must run first, because it sets hostParams and
 * reactView, which every later step reads. On the download path, fetchBundleUrl leads to
 * BundleDownloadCallback.onSuccess, which stores the PriorityItem and calls downloadBundle.
 * BundleFileDownloadCallback.onComplete then checks the hash, renames and unpacks the file, and
 * calls onBundleReady. Successful paths end in loadBaseBundle, whose callback hands the resulting
 * URL to the view on the UI thread. All callbacks hold the presenter weakly and do nothing once it
 * is gone.
 */
package com.velreren.qyreact.container.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.facebook.react.bridge.UiThreadUtil;
import com.iqiyi.video.download.filedownload.callback.DownloadCallback2;
import com.iqiyi.video.download.filedownload.dispatch.DownloadDispatcher;
import com.iqiyi.video.download.filedownload.util.DownloadHashChecker;
import com.velreren.baselib.net.NetworkStatus;
import com.velreren.baselib.net.NetworkUtils2;
import com.velreren.baselib.utils.StringUtils2;
import com.velreren.qyreact.R;
import com.velreren.qyreact.bridge.facade.BridgeHolder;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.base.QYReactHost;
import com.velreren.qyreact.core.ReactHostManager;
import com.velreren.qyreact.exception.ExceptionReporter;
import com.velreren.qyreact.utils.BundleInfo;
import com.velreren.qyreact.utils.BundleManager;
import com.velreren.qyreact.utils.PriorityItem;
import com.velreren.qyreact.utils.QosReporter;
import com.velreren.qyreact.utils.RnBundleManager;
import com.velreren.qyreact.utils.RnEnvChecker;
import com.velreren.qyreact.utils.RnLogger;
import com.velreren.qyreact.utils.StringPair;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Random;

import org.json.JSONArray;
import org.json.JSONException;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.file.FileUtils2;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;
import org.velreren.video.module.download.exbean.FileDownloadObject;

public class BundlePresenter {
    private HostParamsParcel hostParams;
    private Activity activity;
    private QYReactView reactView;
    /**
     * Patch info returned by the patch request, null until one succeeds. Its id, description, path
     * and name serve as the state key, reported version, download URL and expected hash.
     */
    private PriorityItem bundleInfo;
    /**
     * Callback of the latest patch-info request, replaced on each fetchBundleUrl call; only
     * cancelDownload reads it.
     */
    private BundleDownloadCallback reloadTask;


    /**
     * Sent as the "point" field of download failure reports; stays "startup" unless setPoint
     * changes it.
     */
    private String point = "startup";

    public BundlePresenter(Activity activity) {
        this.activity = activity;
    }

    public PriorityItem getBundleInfo() {
        return bundleInfo;
    }

    public void loadBaseBundle() {
        // Builds a new callback on each call that captures the current hostParams, so this must
        // not run before bind has set them.
        RnBundleManager.prepareBundle(activity, new BundleBaseLoadCallback(this, hostParams));
    }

    /**
     * 标记下载已取消，页面销毁后不再继续下载
     */
    public void cancelDownload() {
        // Only raises a flag: the running patch request still completes, but its onSuccess then
        // starts no download. Downloads already queued are not affected.
        if (reloadTask != null) {
            reloadTask.cancel();
        }
    }

    public void saveBundleState() {
        // 没有补丁信息时不保存状态
        if (bundleInfo != null) {
            // Stores the patch description under the patch id, then cancels the dispatcher task
            // keyed by the patch path.
            SharedPrefs.putString2(activity, bundleInfo.id, bundleInfo.description);
            DownloadDispatcher.cancelTask(bundleInfo.path);
        }
    }

    public void bind(QYReactView view, HostParamsParcel params) {
        this.reactView = view;
        this.hostParams = params;
        String bundleUrl = params.getChannel();
        String appId = hostParams.getAppId();
        String bundleName = hostParams.getBundleName();
        long customVersion = hostParams.getTimestamp();
        //传入了基本包版本时直接加载，不去验证bundle
        if (!StringUtils2.isEmpty(params.getBundleVersion())) {
            loadBaseBundle();
            return;
        }
        // 如果已经存在本地内存中 则跳过查找流程
        QYReactHost reactHost = ReactHostManager.getHost(appId);
        // A host already created for this appId is reused with its own bundle info and URI, so
        // nothing is looked up or downloaded.
        if (reactHost != null) {
            hostParams.setBundleInfo(reactHost.getBundleInfo());
            hostParams.setBundleName(reactHost.getBundleUri());
            loadBaseBundle();
            return;
        }
        // 不带地址时，获取本地bundle地址
        if (StringUtils2.isEmpty(bundleUrl)) {
            if (StringUtils2.isEmpty(bundleName)) {
                String fileName = BundleManager.getInstance(activity).getIndexPath(appId, activity);
                File file = new File(fileName);
                if (file.exists()) {
                    bundleName = "file://" + fileName;
                } else if (RnEnvChecker.assetExists(activity, appId + ".bundle") || hostParams.isCacheEnabled()) {
                    bundleName = "assets://" + appId + ".bundle";
                } else {
                    // 本地没有bundle时获取下载地址
                    fetchBundleUrl(1);
                    return;
                }
                hostParams.setBundleName(bundleName);
            }
            if (customVersion <= 0) {
                // Without a timestamp from the host, the size recorded by BundleManager for this
                // appId is used as the version to compare against.
                customVersion = BundleManager.getInstance(activity).getBundleSize(appId);
            }
            if (customVersion > 0) {
                BundleInfo bundle = BundleInfo.loadBundleInfo(activity, bundleName);
                // An update is fetched only when the wanted version is newer than the local one.
                // For example, customVersion 5 against local version 3 fetches with type 2, while
                // 5 against 5 loads the local bundle.
                if (bundle != null && customVersion > bundle.getVersion()) {
                    if (BridgeHolder.getBridge().getConfig(activity) != null) {
                        fetchBundleUrl(2);
                        return;
                    }
                    // With no config from the bridge, the update is skipped after logging, and the
                    // local bundle is loaded as it is.
                    RnLogger.error("PatchDownloadParam is null", "implements AbsBaseLineBridge#getPatchDownloadParam");
                }
                hostParams.setBundleInfo(bundle);
            }
            loadBaseBundle();
        } else {
            // A channel that is not http or https is logged and the method returns, leaving the
            // view unchanged.
            if (!bundleUrl.startsWith("http://") && !bundleUrl.startsWith("https://")) {
                RnLogger.error("ReactViewPresenter", "bundlePath should start with http:// or https://, error bundlePth:", bundleUrl);
                return;
            }
            reactView.showLoading();
            // A direct URL skips the patch request, so bundleInfo stays null and checkMd5 accepts
            // the file without a hash.
            downloadBundle(bundleUrl, 1);
        }

    }

    public Activity getActivity() {
        return activity;
    }

    public void setPoint(String point) {
        this.point = point;
    }

    public void fetchBundleUrl(int loadType) {
        RnLogger.debug("ReactViewPresenter", "bundle no exist or has new version, get bundle url");
        reactView.showLoading();
        // The bridge config pair supplies two of the request arguments, taken in the order second
        // then first.
        StringPair pair = BridgeHolder.getBridge().getConfig(activity);
        reloadTask = new BundleDownloadCallback(this, loadType);
        RnBundleManager.fetchPatchInfo(activity, pair.second, pair.first, hostParams.getAppId(), reloadTask);
    }

    public void setBundleInfo(PriorityItem bundleInfo) {
        this.bundleInfo = bundleInfo;
    }

    public void setBundleUrl(String url) {
        // Called on the UI thread by BundleBaseLoadCallback once the base bundle is prepared.
        reactView.setupHost(hostParams, url);
    }

    /**
     * Fallback after a failed type-2 update: the app starts from the local bundle name that bind
     * already placed in hostParams.
     */
    public void onBundleLoaded() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reactView.initReactApp();
            }
        });
        loadBaseBundle();
    }

    public void reportDownloadFailure(DownloadError error, String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reactView.showErrorView();
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("groupname", "rn_bundle_download_failture");
        params.put("bundleType", "1");
        // Without patch info, the version falls back to the host timestamp and the bizId falls
        // back to the appId.
        params.put("bundleVersion", bundleInfo != null ? bundleInfo.description : String.valueOf(hostParams.getTimestamp()));
        params.put("bizId", bundleInfo != null ? bundleInfo.id : hostParams.getAppId());
        params.put("point", point);
        params.put("reason", String.valueOf(error.code()));
        params.put("infomsg", msg);

        reportError(error, params);
    }

    public void reportUnzipFailure(DownloadError error, String path, String msg) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                reactView.showErrorView();
            }
        });

        HashMap<String, String> params = new HashMap<>();
        params.put("groupname", "rn_bundle_unzip_failture");
        params.put("bundleType", "1");
        params.put("bundleVersion", bundleInfo != null ? bundleInfo.description : String.valueOf(hostParams.getTimestamp()));
        params.put("bizId", bundleInfo != null ? bundleInfo.id : hostParams.getAppId());
        // The type is the saved file's extension, so it is either 7z or zip, as chosen in
        // downloadBundle.
        params.put("type", FileUtils2.getFileExtension(path));
        params.put("infomsg", msg);

        reportError(error, params);
    }

    private void reportError(DownloadError error, HashMap<String, String> params) {
        // All three reports are skipped while the device is offline. The error view has already
        // been shown by the caller in either case.
        NetworkStatus networkStatus = NetworkUtils2.getNetworkStatus(activity);
        // 有网情况下才上报
        if (NetworkStatus.OFF != networkStatus) {
            ExceptionReporter.reportEvent(System.getProperty("api.base.url", "https://stats.example/") + "report", params);
            ExceptionReporter.reportReactError("react_bundle_download_fail", "bizId:" + hostParams.getAppId()
                    + ",network:" + networkStatus.name(), new Throwable(error.name()), false);
            QosReporter.reportFailure(activity, hostParams.getAppId(),
                    String.valueOf(hostParams.getTimestamp()), error.code());
        }
    }

    /**
     * 下载bundle压缩包
     */
    public void downloadBundle(String url, int loadType) {
        // Without a connection, nothing is queued and no download callback will run.
        if (!NetworkUtils2.isNetworkConnected(QyContext.getAppContext())) {
            RnLogger.error("network is not available ");
            return;
        }
        BundleManager bundleFileManager = BundleManager.getInstance(activity);
        String zipPath;
        // The archive format follows the URL suffix, so a URL ending in "7z" gets a 7z path and
        // anything else gets a zip path.
        if (url.endsWith("7z")) {
            zipPath = bundleFileManager.getBizFilePath(activity, hostParams.getAppId(), "7z");
        } else {
            zipPath = bundleFileManager.getBizFilePath(activity, hostParams.getAppId(), "zip");
        }
        FileDownloadObject.Builder builder = new FileDownloadObject.Builder();
        builder.url(url);
        builder.supportJumpQueue(true);
        builder.bizType(2);
        builder.fileName(hostParams.getAppId() + ".bundle_tmp");
        // The file is written under zipPath plus "_tmp". onComplete looks for exactly that name
        // and renames it to zipPath only after the hash check.
        builder.filePath(zipPath + "_tmp");
        FileDownloadObject object = builder.build();
        // The callback receives zipPath as its tmpPath, the host timestamp as the size passed to
        // unpacking, and the biz directory as the default unpack target.
        DownloadDispatcher.addTaskWithJumpQueue(activity, object, new BundleFileDownloadCallback(this, zipPath, hostParams.getAppId(), hostParams.getTimestamp(), activity, BundleManager.getInstance(activity).getBizDir(activity, hostParams.getAppId()), loadType));
    }


    /**
     * 补丁信息请求回调，成功后开始下载bundle
     */
    static class BundleDownloadCallback implements RnBundleManager.ResultCallback<PriorityItem> {

        /**
         * Held weakly so a pending request does not keep the presenter and its activity alive.
         */
        WeakReference<BundlePresenter> presenterRef;
        int loadType;
        boolean cancelled = false;

        public BundleDownloadCallback(BundlePresenter presenter, int loadType) {
            presenterRef = new WeakReference<>(presenter);
            this.loadType = loadType;
        }

        public void cancel() {
            cancelled = true;
        }

        @Override
        public void onSuccess(PriorityItem result) {
            BundlePresenter presenter = presenterRef.get();
            if (presenter != null) {
                // The flag is read only at completion, so a request cancelled mid-flight still
                // returns but triggers no download.
                if (cancelled) {
                    DebugLog.log("ReactViewPresenter", "activity is destroyed, download cancel");
                    return;
                }
                presenter.setBundleInfo(result);
                presenter.downloadBundle(result.path, loadType);
            }
        }

        @Override
        public void onError(Object result) {
            BundlePresenter presenter = presenterRef.get();
            if (presenter != null) {
                // Only BundleDownloadError results are reported; any other error object is
                // ignored.
                if (result instanceof BundleDownloadError) {
                    BundleDownloadError error = (BundleDownloadError) result;
                    presenter.reportDownloadFailure(error.error, error.message);
                }
            }
        }
    }

    static class BundleBaseLoadCallback implements RnBundleManager.ResultCallback<String> {

        WeakReference<BundlePresenter> presenterRef;
        HostParamsParcel hostParams;

        public BundleBaseLoadCallback(BundlePresenter presenter, HostParamsParcel hostParams) {
            presenterRef = new WeakReference<>(presenter);
            this.hostParams = hostParams;
        }

        @Override
        public void onSuccess(final String url) {
            if (presenterRef.get() != null) {
                Activity activity = presenterRef.get().getActivity();
                // The instanceof test also rules out a null activity.
                if (activity instanceof Activity) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (presenterRef.get() != null) {
                                presenterRef.get().setBundleUrl(url);
                            }
                        }
                    });
                }
            }
        }

        @Override
        public void onError(Object result) {
            if (presenterRef.get() != null) {
                final Context activity = presenterRef.get().getActivity();
                if (activity instanceof Activity) {
                    UiThreadUtil.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (activity != null) {
                                // Sends the page_init_fail text to the bridge as an event on the
                                // UI thread; the error report below is made once per failure.
                                BridgeHolder.getBridge().handleEvent(activity, activity.getResources().getString(R.string.page_init_fail));
                            }
                        }
                    });
                    ExceptionReporter.reportReactError("react_base_bundle_no_exist", "bizId:" + hostParams.getAppId(), new Throwable("react_base_bundle_no_exist"), false);
                }
            }
        }
    }

    static class BundleFileDownloadCallback implements DownloadCallback2 {

        WeakReference<BundlePresenter> presenterRef;
        String tmpPath;
        String savedPath;
        String unpackDir;
        String bizId;
        long size;
        int loadType;
        /**
         * Holds the last unpack error message so it can be passed on to reportUnzipFailure.
         */
        String unpackError;

        public BundleFileDownloadCallback(BundlePresenter presenter, String tmpPath, String bizId, long size, Context context, String unpackDir, int loadType) {
            this.tmpPath = tmpPath;
            this.bizId = bizId;
            this.size = size;
            presenterRef = new WeakReference<>(presenter);
            this.unpackDir = unpackDir;
            this.loadType = loadType;
        }

        @Override
        public void onStart(FileDownloadObject object) {
        }

        @Override
        public void onError(FileDownloadObject fileDownloadObject) {
            RnLogger.error("Download error", "error code is: " + fileDownloadObject.getErrorCode() + ",error info is: " + fileDownloadObject.getErrorInfo());
            // Removes the partial download so a later attempt starts clean.
            BundleManager.deleteRecursively(new File(fileDownloadObject.getDownloadPath()));
            BundlePresenter presenter = presenterRef.get();
            if (presenter != null) {
                // For an update, a failed download falls back to the existing local bundle instead
                // of showing an error.
                if (loadType == 2) {
                    presenter.onBundleLoaded();
                } else {
                    presenter.reportDownloadFailure(DownloadError.download_url_fail, "error code is: " + fileDownloadObject.getErrorCode() + ",error info is: " + fileDownloadObject.getErrorInfo());
                }
            }
        }

        @Override
        public void onAbort(FileDownloadObject object) {
            RnLogger.error("Download", "onAbort");
            // An abort only cleans up; the presenter is not notified.
            BundleManager.deleteRecursively(new File(object.getDownloadPath()));
        }

        @Override
        public void onComplete(FileDownloadObject object) {
            RnLogger.info("ReactViewPresenter", "download onComplete");
            String cacheName =  tmpPath + "_tmp";
            File cacheFile =  new File(cacheName);
            // When no temp file exists, the bundle counts as ready if the unpacked index is
            // already on disk. Otherwise the callback returns without notifying the presenter.
            if (!cacheFile.exists()) {
                String bundlePath = BundleManager.getInstance(QyContext.getAppContext()).getBizDir(QyContext.getAppContext(),bizId) + "/index.android.js";
                if (new File(bundlePath).exists()) {
                    BundlePresenter presenter = presenterRef.get();
                    if (presenter != null) {
                        presenter.saveBundleState();
                        presenter.onBundleReady();
                    }
                }
                return;
            }
            // 校验下载的有效性 无效删除
            if(checkMd5(cacheName)){
                cacheFile.renameTo(new File(tmpPath));
                savedPath = tmpPath;
                // When the host is in use, unpacking goes to a temp directory so the running
                // bundle is not overwritten. The files are then copied beside it with a .temp
                // suffix.
                boolean isHostBusiness = "rnbase".equals(bizId) || ReactHostManager.getHost(bizId) != null;
                if (isHostBusiness) {
                    RnLogger.info("host is Using, unpack to temp path");
                    unpackDir = BundleManager.getInstance(QyContext.getAppContext()).getTempPath(QyContext.getAppContext(),bizId);
                }
                final boolean useTempPath = isHostBusiness;
                RnBundleManager.unpackZipBundle(tmpPath, unpackDir, size, new RnBundleManager.UnpackCallback() {
                    @Override
                    public void onError(String msg) {
                        unpackError = msg;
                        BundlePresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            presenter.reportUnzipFailure(DownloadError.unpack_fail, savedPath, unpackError);
                        }
                    }

                    @Override
                    public void onUnpacked() {
                        if (useTempPath) {
                            String bundlePath = BundleManager.getInstance(QyContext.getAppContext()).getBizDir(QyContext.getAppContext(),bizId);
                            String bundlePathTmp = unpackDir + "/index.android.js";
                            String bundlePathTmpReal = bundlePath + "/index.android.js.temp";

                            // Success is judged by the script copy alone.
                            boolean result = FileUtils2.copyFile(new File(bundlePathTmp), new File(bundlePathTmpReal));

                            String infoPath = unpackDir + "/index.android.headinfo";
                            String infoPathReal = bundlePath + "/index.android.headinfo.temp";

                            FileUtils2.copyFile(new File(infoPath), new File(infoPathReal));
                            if (!result) {
                                RnLogger.info("copy temp file error");
                                // Returning here skips saveBundleState and onBundleReady, so the
                                // presenter is not told the bundle is ready.
                                return;
                            } else {
                                FileUtils2.deleteRecursively(new File(unpackDir));
                                String existBizIds= SharedPrefs.getString(QyContext.getAppContext(),"rn_temp_bizids","");
                                try {
                                    RnLogger.info("bizIds: ",existBizIds);
                                    JSONArray bizIdArray = TextUtils.isEmpty(existBizIds) ? new JSONArray() : new JSONArray(existBizIds);
                                    // The bizId is appended without a duplicate check, so ["a"]
                                    // plus "a" gives ["a","a"]. The list under "rn_temp_bizids"
                                    // records which bizIds have pending .temp files.
                                    bizIdArray.put(bizId);
                                    RnLogger.info("added bizIds: ", bizIdArray.toString());
                                    SharedPrefs.putString2(QyContext.getAppContext(),"rn_temp_bizids",bizIdArray.toString());
                                } catch (JSONException e) {
                                    ExceptionUtils.logException(e);
                                }
                            }
                        }
                        BundlePresenter presenter = presenterRef.get();
                        if (presenter != null) {
                            presenter.saveBundleState();
                            presenter.onBundleReady();
                        }
                    }
                });
            }else{
                // A hash mismatch is handled like a download error: the file is deleted, then the
                // code falls back for type 2 or reports for type 1.
                BundleManager.deleteRecursively(cacheFile);
                BundlePresenter presenter = presenterRef.get();
                if (presenter != null) {
                    if (loadType == 2) {
                        presenter.onBundleLoaded();
                    } else {
                        presenter.reportDownloadFailure(DownloadError.download_url_fail, "hash check failed");
                    }
                }
            }
        }

        @Override
        public void onDownloading(FileDownloadObject fileDownloadObject) {
            RnLogger.info("ReactViewPresenter", "onDownloading: " + fileDownloadObject.getDownloadPercent());
        }

        /**
         * The expected hash is the name field of the patch info. This returns false when the
         * presenter has been collected, and the caller then deletes the downloaded file. Without
         * patch info there is no expected hash, and the download is accepted.
         */
        private boolean checkMd5(String path) {
            if (presenterRef.get() != null && presenterRef.get().getBundleInfo() == null) {
                return true;
            }
            if (presenterRef.get() != null && presenterRef.get().getBundleInfo() != null) {
                String md5 = presenterRef.get().getBundleInfo().name;
                return DownloadHashChecker.verifyHash(path,md5);
            }
            return false;
        }
    }

    public static class BundleDownloadError {
        DownloadError error;
        String message;

        public BundleDownloadError(boolean result, DownloadError error, String msg) {
            this.error = error;
            this.message = msg;
        }
    }

    private void onBundleReady() {
        //每次加载有1/1000的概率上报一次
        if (new Random().nextInt(1000) == 0) {
            QosReporter.reportSuccess(activity, hostParams.getAppId(),
                    String.valueOf(hostParams.getTimestamp()));
        }
        String bundleName = BundleManager.getInstance(activity).getIndexPath(hostParams.getAppId(),activity);
        bundleName = "file://" + bundleName;

        hostParams.setBundleName(bundleName);
        // These two app ids do not start the React app here; only the base bundle load below runs
        // for them.
        if (!"xinying".equals(hostParams.getAppId()) && !"kaleidoscope".equals(hostParams.getAppId())) {
            // 进行React页面的初始化
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    reactView.initReactApp();
                }
            });
        }
        // 释放size缓存
        BundleManager.getInstance(activity).removeBundleSize(hostParams.getAppId());
        // Prepares the base bundle, whose callback then passes the URL to setBundleUrl.
        loadBaseBundle();
    }
}
