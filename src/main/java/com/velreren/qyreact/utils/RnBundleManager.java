/*
 * Resolves, downloads and unpacks React Native bundles. fetchPatchInfo sends the request from
 * buildPatchRequest and picks one patch entry out of the JSON reply. prepareBundle hands back the
 * first usable bundle location from a fixed order of sources. unpackZipBundle sniffs the archive
 * type from its leading bytes, extracts it into a directory, and then writes a small head-info
 * file next to index.android.js. Every outcome is reported through the two callback interfaces and
 * never through return values or thrown exceptions.
 */
package com.velreren.qyreact.utils;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velreren.baselib.net.NetworkUtils2;
import com.velreren.baselib.utils.StringUtils2;
import com.velreren.baselib.utils.app.AppUtils;
import com.velreren.baselib.utils.device.DeviceUtils;
import com.velreren.qyreact.bridge.facade.BridgeHolder;
import com.velreren.qyreact.container.view.BundlePresenter.BundleDownloadError;
import com.velreren.qyreact.container.view.DownloadError;
import com.velreren.qyreact.core.BizNames;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.basecore.util.SharedPrefs;
import org.velreren.context.QyContext;
import org.velreren.net.Request;
import org.velreren.net.callback.ResponseListener;
import org.velreren.net.exception.HttpException;

public class RnBundleManager {

    /**
     * fetchPatchInfo passes a PriorityItem to onSuccess, and prepareBundle passes a path string.
     * onError receives a BundleDownloadError, or null when the bridge fallback in prepareBundle
     * fails.
     */
    public interface ResultCallback<T> {
        void onSuccess(T result);
        void onError(Object error);
    }

    /**
     * The message given to onError is human-readable text and may carry a full stack trace built
     * by stackTraceToString.
     */
    public interface UnpackCallback {
        void onUnpacked();
        void onError(String msg);
    }

    /**
     * An empty value means no cached path. prepareBundle uses it only while the file it names
     * still exists.
     */
    private static String cachedBundlePath = "";

    /**
     * Builds a GET request for RN hotfix configuration, tagged with the platform id, app version
     * and device info. Callers send it themselves.
     */
    public static Request<String> buildPatchRequest(Context context, String uid, String appId) {
        // An empty uid is sent as "0", so the qyid parameter is never blank.
        if (StringUtils2.isEmpty(uid)) {
            uid = "0";
        }
        Request.Builder<String> builder = new Request.Builder<>();
        builder.initDefaults();
        builder.method(Request.Method.GET);
        // The "api.base.url" system property overrides the built-in base URL, and the endpoint
        // path is appended to whichever is used.
        builder.url(System.getProperty("api.base.url", "https://iface2.appvendor.example/") + "fusion/3.0/hotfix/common");
        builder.addParam("type", "RN");
        builder.addParam("platform_id", appId);
        builder.addParam("app_v", AppUtils.getVersionName(context));
        builder.addParam("dev_ua", DeviceUtils.getUserAgent());
        builder.addParam("dev_os", DeviceUtils.getOsVersion());
        builder.addParam("qyid", uid);
        builder.prepareBuild();
        return builder.build(String.class);
    }

    /**
     * Reports a PriorityItem for the patch whose "id" equals patchId, or a BundleDownloadError.
     * Any failure reaches callback.onError exactly once.
     */
    public static void fetchPatchInfo(final Activity activity, String qyid, String platformId, final String patchId, final ResultCallback callback) {

        // When offline, no request is sent, and the error is reported synchronously on the
        // caller's thread.
        if (!NetworkUtils2.isNetworkConnected(activity)) {
            RnLogger.error("network is not available ");
            callback.onError(new BundleDownloadError(false, DownloadError.patch_url_fail, "network is not available"));
            return;
        }
        Request<String> request = buildPatchRequest(activity, qyid,platformId);

        request.sendRequest(new ResponseListener<String>() {
            @Override
            public void onSuccess(String s) {
                RnLogger.debug("onResponse: ", s);
                try {
                    JSONObject response = new JSONObject(s);
                    JSONArray patches = response.getJSONArray("patches");
                    // An empty "patches" array is reported as no_patch_config, which is distinct
                    // from the parse failure used when nothing matches.
                    if (patches == null || patches.length() == 0) {
                        callback.onError(new BundleDownloadError(false, DownloadError.no_patch_config,"no_patch_config, get patches json array is null, response str is: " + s));
                        return;
                    }

                    // Entries are scanned in order and the first id match wins. Later duplicates
                    // of the same id are ignored.
                    for (int i = 0; i < patches.length(); i++) {
                        JSONObject patch = patches.getJSONObject(i);
                        String pid = patch.getString("id");
                        if (patchId.equals(pid)) {
                            String downloadUrl = patch.getString("download");
                            // Fields are remapped: "download" becomes path, "version" becomes
                            // description and "sig" becomes name.
                            PriorityItem pi = new PriorityItem();
                            pi.path = downloadUrl;
                            pi.id = pid;
                            pi.description = patch.getString("version");
                            pi.name = patch.getString("sig");
                            callback.onSuccess(pi);
                            return;
                        }
                    }
                    // The array was non-empty but held no entry with the requested id.
                    callback.onError(new BundleDownloadError(false, DownloadError.patch_parse_fail, "rn patch parse failed: no patch info matches " + patchId));

                } catch (JSONException e) {
                    // A missing key in any entry checked before the match, or a malformed reply,
                    // lands here as patch_parse_fail.
                    ExceptionUtils.logException(e);
                    RnLogger.error("onResponse: json failed: ", e.getMessage());
                    callback.onError(new BundleDownloadError(false, DownloadError.patch_parse_fail, "rn patch parse failed: response str is: " + s + ", exception is: " + stackTraceToString(e)));

                }
            }

            @Override
            public void onError(HttpException httpException) {
                // Transport failures are reported as patch_url_fail, the same code used for the
                // offline case.
                RnLogger.error("onFailure: rn patch visit failed: " + httpException.getMessage());
                callback.onError(new BundleDownloadError(false, DownloadError.patch_url_fail, "rn patch visit failed, can not get rn patch info, " + "on error response: " + stackTraceToString(httpException)));
            }

        });
    }

    public static String getBundlePath() {
        return cachedBundlePath;
    }

    /**
     * Sources are tried in order: the cached path, the installed "rnbase" index, the packaged
     * asset, and the base biz index file. Only then does it fall back to the bridge. The first hit
     * is returned and the rest are skipped.
     */
    public static void prepareBundle(final Context context, final ResultCallback<String> callback) {
        // With no callback there is nobody to notify, so no lookup is attempted.
        if (callback == null) {
            return;
        }

        if ((!TextUtils.isEmpty(cachedBundlePath)) && new File(cachedBundlePath).exists()) {
            callback.onSuccess(cachedBundlePath);
            return;
        }

        // A non-zero "rnbase" preference marks the base as installed. Its index file must still
        // exist before it is used.
        int rnBaseIsInstalled = SharedPrefs.getInt(context, "rnbase", 0);
        if (rnBaseIsInstalled != 0) {
            String rnBaseIndexPath = BundleManager.getInstance(context).getIndexPath("rnbase", context);
            if (new File(rnBaseIndexPath).exists()) {
                callback.onSuccess(rnBaseIndexPath);
                return;
            }
        }

        if (RnEnvChecker.assetExists(context, BizNames.bundleName)) {
            callback.onSuccess("assets://" + BizNames.bundleName);
            return;
        }

        final String bundlePath = BundleManager.getInstance(context).getIndexPath(BizNames.baseBizId, context);

        if (new File(bundlePath).exists()) {
            callback.onSuccess(bundlePath);
            return;
        }

        // On bridge success the earlier bundlePath is returned without checking again that the
        // file now exists. On failure, onError gets null rather than an error object.
        BridgeHolder.getBridge().onResult(new ResultCallback<String>() {
            @Override
            public void onSuccess(String result) {
                callback.onSuccess(bundlePath);
            }

            @Override
            public void onError(Object error) {
                callback.onError(null);
            }
        });

    }

    /**
     * Extracts zipPath into dest and reports success only if dest then holds index.android.js. For
     * archives, a head-info file carrying the version must also be written.
     */
    public static void unpackZipBundle(final String zipPath, final String dest, final long version, final UnpackCallback callback) {
        File destinationDir = new File(dest);
        // dest is created up front so the plain-file rename below has a directory to move into.
        if (!destinationDir.exists()) {
            destinationDir.mkdirs();
        }

        try {
            final String indexJs = dest + "/" + "index.android.js";
            // Wraps the caller's callback so that both extractors get the same post-unpack checks
            // before success is reported.
            UnpackCallback innerUnpacked = new UnpackCallback() {

                @Override
                public void onError(String msg) {
                    callback.onError(msg);
                }

                @Override
                public void onUnpacked() {
                    if (!new File(indexJs).exists()) {
                        RnLogger.error("unpackZipBundle fail", "index.android.js is not exists");
                        callback.onError("unpackZipBundle fail, index.android.js is not exists");
                    } else {
                        String tempBundle = dest + "/" + "index.android.js" + ".temp";
                        String tempInfo = dest + "/" + "index.android.headinfo" + ".temp";
                        String headinfo = dest + "/" + "index.android.headinfo";
                        boolean buildSuccess = true;
                        // If a staged index.android.js.temp exists, the head info goes to the
                        // matching .temp file. Otherwise it goes to index.android.headinfo. An
                        // existing head-info file is never overwritten.
                        if (new File(tempBundle).exists()) {
                            if (!new File(tempInfo).exists()) {
                                buildSuccess = writeHeadInfo(tempInfo, version);
                            }
                        } else if (!new File(headinfo).exists()) {
                            buildSuccess = writeHeadInfo(headinfo, version);
                        }
                        if (buildSuccess) {
                            callback.onUnpacked();
                        } else {
                            callback.onError("build headInfo failed");
                        }
                    }
                }
            };
            // The file's leading bytes decide the path: zip, 7z, or otherwise a raw bundle file.
            if (isZipFile(zipPath)) {
                RnLogger.debug("unpack zip file");
                extractZip(zipPath, dest, innerUnpacked);
            } else if (isSevenZipFile(zipPath)) {
                RnLogger.debug("unpack 7z file");
                ReactEnvInfo.extractArchive(QyContext.getAppContext(), zipPath, dest, innerUnpacked);
            } else {
                // A non-archive file is moved into place as index.android.js, replacing any old
                // one. This path calls the caller's callback directly, so no head-info file is
                // written.
                File src = new File(zipPath);
                File target = new File(indexJs);
                if (target.exists()) {
                    target.delete();
                }
                if (!src.renameTo(target)) {
                    callback.onError("unpackZipBundle fail, cannot move bundle to index.android.js");
                    return;
                }
                callback.onUnpacked();
            }
        } catch (IOException e) {
            // IOException here mainly comes from the signature checks when the source file cannot
            // be read.
            RnLogger.error("unpackZipBundle fail", e);
            callback.onError("unpackZipBundle fail: " + stackTraceToString(e));
        }
    }

    /**
     * Overwrites filename with a one-line marker. For example, version 42 writes
     * "__BUNDLE_SPLITED__=1;__BUNDLE_VERSION__=42;". Returns false if opening or writing fails.
     */
    private static boolean writeHeadInfo(String filename, long version) {
        boolean success = true;
        FileOutputStream fos = null;
        String headInfo = "__BUNDLE_SPLITED__=1;__BUNDLE_VERSION__=" + version + ";";

        File bundle = new File(filename);
        try {
            fos = new FileOutputStream(bundle);
            fos.write(headInfo.getBytes());
        } catch (IOException e) {
            ExceptionUtils.logException(e);
            success = false;
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    ExceptionUtils.logException(e);
                }
            }
        }
        return success;
    }

    /**
     * Reads the first 4 bytes as a big-endian int through DataInputStream and compares them with
     * the zip signature.
     */
    private static boolean isZipFile(String zipFile) throws IOException {
        // local file header signature "PK\3\4"
        int ZIP_SIGN = 1347093252;
        File file = new File(zipFile);
        // Directories and files under 4 bytes are rejected without opening them. An unreadable
        // file throws instead.
        if (file.isDirectory()) {
            return false;
        }
        if (!file.canRead()) {
            throw new IOException("Cannot read file " + file.getAbsolutePath());
        }
        if (file.length() < 4) {
            return false;
        }
        DataInputStream in = null;
        int magic = 0;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            magic = in.readInt();
        } catch (IOException e) {
            ExceptionUtils.logException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ExceptionUtils.logException(e);
                }
            }
        }
        // If the read fails, magic stays 0 and the result is false.
        return magic == ZIP_SIGN;
    }

    /**
     * Reads the first 8 bytes as a big-endian long and compares all but the lowest two bytes with
     * SEVEN_ZIP_SIGN.
     */
    private static boolean isSevenZipFile(String zipFile) throws IOException {
        long SEVEN_ZIP_SIGN = 61000291133212L;
        File file = new File(zipFile);
        if (file.isDirectory()) {
            return false;
        }
        if (!file.canRead()) {
            throw new IOException("Cannot read file " + file.getAbsolutePath());
        }
        if (file.length() < 4) {
            return false;
        }
        DataInputStream in = null;
        long magic = 0;
        try {
            in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
            // readLong needs 8 bytes. A file of 4 to 7 bytes fails here, is logged, and leaves
            // magic at 0, so the result is false.
            magic = in.readLong();
        } catch (IOException e) {
            ExceptionUtils.logException(e);
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    ExceptionUtils.logException(e);
                }
            }
        }
        // Shifting right by 16 drops the last two of the eight bytes read, so only the first six
        // bytes are compared.
        return magic >> 16 == SEVEN_ZIP_SIGN;
    }

    /**
     * Streams every entry of the zip into outPathString, then calls onUnpacked once. Any
     * IOException, including a rejected entry, stops extraction and reports onError, possibly
     * leaving a partial tree.
     */
    private static void extractZip(String zipFileString, String outPathString, UnpackCallback callback) {
        ZipInputStream inZip = null;
        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {
            File outPathFile = new File(outPathString);
            if (!outPathFile.exists()) {
                outPathFile.mkdirs();
            } else if (!outPathFile.isDirectory()) {
                outPathFile.delete();
                outPathFile.mkdirs();
            }
            // The trailing separator makes the prefix check below reject sibling paths such as
            // "outX" when the output directory is "out".
            String outCanonicalPath = outPathFile.getCanonicalPath() + File.separator;

            inputStream = new FileInputStream(zipFileString);
            inZip = new ZipInputStream(new BufferedInputStream(inputStream));
            ZipEntry zipEntry = null;
            byte[] buffer = new byte[1024];

            while ((zipEntry = inZip.getNextEntry()) != null) {
                String szName = zipEntry.getName();
                // reject entries that would be written outside the output directory
                if (!(new File(outPathString, szName).getCanonicalPath() + File.separator).startsWith(outCanonicalPath)) {
                    throw new IOException("Illegal zip entry: " + szName);
                }

                // Directory entries only create folders. No bytes are copied for them.
                if (zipEntry.isDirectory()) {
                    File temp = new File(outPathString + "/" + szName);
                    temp.mkdirs();
                } else {
                    // Missing parent directories are created first, since an archive need not
                    // carry explicit directory entries.
                    new File(outPathString + "/" + szName).getParentFile().mkdirs();
                    outputStream = new FileOutputStream(outPathString + "/" + szName);
                    int length = 0;
                    // Copies the current entry in 1 KB chunks. read returns -1 at the end of each
                    // entry, not at the end of the archive.
                    while ((length = inZip.read(buffer)) != -1) {
                        outputStream.write(buffer, 0, length);
                    }
                    outputStream.close();
                    inZip.closeEntry();
                }
            }
            // Reached only after every entry has been written.
            callback.onUnpacked();
        } catch (IOException e) {
            RnLogger.error("unpackZip fail", e);
            callback.onError("unpackZip fail: " + stackTraceToString(e));
        } finally {
            // A single try covers all three closes, so if closing inZip throws, the remaining
            // streams are not closed here.
            try {
            if (inZip != null) {
                inZip.close();
            }

            if (inputStream != null) {
                inputStream.close();
            }

            if (outputStream != null) {
                outputStream.close();
            }
            } catch (IOException e) {
                ExceptionUtils.logException(e);
            }
        }

    }

    /**
     * Joins e.toString() and each stack frame with no separators, producing one long line for
     * error messages.
     */
    public static String stackTraceToString(Exception e) {
        StackTraceElement[] traces = e.getStackTrace();
        StringBuilder sb = new StringBuilder();
        sb.append(e.toString());
        for (int i = 0; i < traces.length; i++) {
            sb.append(traces[i].toString());
        }
        return sb.toString();
    }
}
