/*
 * Static helpers for the file download flow: retry delay math, default download path resolution,
 * delete, rename, verify and unzip steps, storage space checks, ping and IP diagnostics, traffic
 * header injection and a cloud switch lookup. The storage checks share three static fields:
 * hasEnoughSpace writes cachedFreeSpace, and checkStorageLow and isStorageLow write storageLow and
 * lastCheckTime. checkStorageLow reuses that state to skip rescans. fixDownloadPath builds on
 * getDownloadPath and getDownloadDir, which prefer the Downloads storage directory and fall back
 * to the app files dir. The traffic helpers read one parameter string from DownloadDispatcher's
 * key provider and split it into at most two key/value pairs.
 */
package com.iqiyi.video.download.filedownload.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.iqiyi.video.download.filedownload.bean.FileDownloadExBean;
import com.iqiyi.video.download.filedownload.dispatch.DownloadDispatcher;
import com.iqiyi.video.download.filedownload.stats.DownloadQosPingback;
import com.iqiyi.video.download.filedownload.tool.FileVerifier;
import com.iqiyi.video.download.filedownload.tool.ZipExtractor;
import com.velreren.baselib.net.NetworkUtils2;
import com.velreren.baselib.utils.StringUtils2;
import com.velreren.baselib.utils.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.file.FileUtils2;
import org.velreren.basecore.storage.StorageDevice;
import org.velreren.basecore.storage.StorageManager;
import org.velreren.video.module.download.exbean.DownloadBean;
import org.velreren.video.module.download.exbean.FileDownloadObject;

public class FileDownloadUtils {

    private static final String TAG = "FileDownloadAgent";

    /**
     * Verdict of the last storage check; checkStorageLow returns it unchanged while the cached
     * reading is fresh.
     */
    private static boolean storageLow;
    /**
     * Wall-clock millis of the last storage check, written by both checkStorageLow and
     * isStorageLow.
     */
    private static long lastCheckTime;
    /**
     * Free bytes from the last device consulted. It starts at 0, which is under 512 MB, so the
     * first checkStorageLow call always rescans.
     */
    private static long cachedFreeSpace;

    /**
     * Returns -1 once retryCount reaches maxRetries, otherwise milliseconds built from a 5 s base,
     * 0 to 5 s of jitter, and 5 s times a step that cycles 1 to 6 with retryCount, giving 10 to 40
     * s. Example: retryCount 7 with jitter 2 gives step 2 and (5 + 2 + 10) * 1000 = 17000.
     */
    public static int computeRetryDelay(Random random, int retryCount, int maxRetries) {
        if (retryCount >= maxRetries) return -1;
        int base = 5;
        int jitter = random.nextInt(6);
        int step = retryCount % 6 + 1;
        int delaySeconds = base + jitter + step * base;
        return delaySeconds * 1000;
    }

    /**
     * A zero or negative denominator gives 0. Otherwise the ratio is scaled and truncated toward
     * zero, so 1 of 3 gives 33.33 and then 33. A numerator above the denominator yields more than
     * 100, and the int cast saturates for huge ratios.
     */
    public static int percentOf(long numerator, long denominator) {
        if (denominator <= 0) return 0;
        return (int) ((double) numerator / denominator * 100);
    }

    /**
     * Sleeps in one-second slices for delayMs / 1000 whole seconds and drops any remainder, so
     * 1999 ms sleeps once. running is a primitive copy that cannot change inside the loop: false
     * returns at once, and true sleeps the full count.
     */
    public static void waitSeconds(boolean running, long delayMs) {
        long seconds = delayMs / 1000;
        for (long i = 0; i < seconds; i++) {
            if (!running) break;
            try {
                Thread.sleep(1000);
            } catch (InterruptedException ie) {
                // Restoring the interrupt flag makes each later Thread.sleep throw at once, so
                // after an interrupt the remaining iterations finish without waiting.
                Thread.currentThread().interrupt();
            }
        }
    }

    /**
     * Linear backoff in milliseconds, with no cap: 5 s per retry plus 5 to 10 s of jitter.
     * Example: retryCount 3 with nextInt returning 1 gives 15 + 6 = 21 s, which is 21000. The int
     * product wraps negative once retryCount passes about 429,000.
     */
    public static int computeJitteredDelay(Random random, int retryCount) {
        int base = 5;
        int randomVal = 5 + random.nextInt(6);
        int seconds = base * retryCount + randomVal;
        return seconds * 1000;
    }

    /**
     * Wraps the object and its status in a bean constructed with 2000. createStateBean uses 2001
     * instead.
     */
    public static FileDownloadExBean createStatusBean(FileDownloadObject object, int status) {
        FileDownloadExBean exBean = new FileDownloadExBean(2000);
        exBean.setStatus(status);
        exBean.setDownloadObject(object);
        return exBean;
    }

    /**
     * Encodes success as status 1 and failure as 0, with the message attached.
     */
    public static FileDownloadExBean createStateBean(String msg, boolean success) {
        FileDownloadExBean exBean = new FileDownloadExBean(2001);
        exBean.setStatus(success ? 1 : 0);
        exBean.setMessage(msg);
        return exBean;
    }

    /**
     * Uses StorageManager's Downloads directory and falls back to context.getFilesDir() when that
     * is null.
     */
    public static File getDownloadDir(Context context) {
        File dir = StorageManager.getStorageDir(context, Environment.DIRECTORY_DOWNLOADS);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir;
    }

    /**
     * Joins the directory's path string and the name with a literal '/'. Example: dir
     * /sdcard/Download and name a.apk give /sdcard/Download/a.apk.
     */
    public static String getDownloadPath(Context context, String fileName) {
        File dir = getDownloadDir(context);
        return dir + "/" + fileName;
    }

    /**
     * Fills in the download path only when it is empty; an existing path is never touched. It
     * tries the file name first, then the part of the id after its last '/', then a random
     * unknown_ name, and logs the chosen path.
     */
    public static void fixDownloadPath(Context context, FileDownloadObject object) {
        if (object == null) {
            return;
        }
        if (TextUtils.isEmpty(object.getDownloadPath())) {
            if (!TextUtils.isEmpty(object.getFileName())) {
                String defaultPath = getDownloadPath(context, object.getFileName());
                object.setDownloadPath(defaultPath);
            } else {
                // getId must be non-null on this branch because lastIndexOf is called on it.
                // Example: id a/b/c.zip gives c.zip. An id ending in '/' yields an empty name, so
                // the path is the directory plus a trailing slash.
                String tmp = object.getId();
                int lastSlash = tmp.lastIndexOf("/");
                if (lastSlash != -1) {
                    tmp = tmp.substring(lastSlash + 1);
                    String defaultPath = getDownloadPath(context, tmp);
                    object.setDownloadPath(defaultPath);
                } else {
                    // A random number from 0 to 9999 plus the current millis makes a clash between
                    // two ids with no name and no slash unlikely, though not impossible.
                    String unknownFileName = "unknown_" + new Random().nextInt(10000) + "_" + System.currentTimeMillis();
                    String defaultPath = getDownloadPath(context, unknownFileName);
                    object.setDownloadPath(defaultPath);
                }
            }
            DebugLog.logDebug(TAG, "fix file download path:", object.getDownloadPath());
        }
    }

    public static String normalizeUrl(String url) {

        if (url == null) {
            return "";

        } else {
            if (url.startsWith("http")) {
                return url;

            } else if (url.startsWith("ttp://")) {
                return "h" + url;

            } else if (url.startsWith("://")) {
                return "http" + url;

            } else if (url.startsWith("//")) {
                return "http:" + url;

            } else {
                return url;
            }
        }
    }

    /**
     * An empty path or a missing file counts as success. Otherwise the file is renamed to path +
     * '.del' and that name is deleted. If the rename fails, the original name is deleted instead.
     * The return value reflects only the delete, not the rename.
     */
    public static boolean deleteFile(String path) {
        boolean result = true;
        if (TextUtils.isEmpty(path)) {
            return result;
        }

        File file = new File(path);
        if (!file.exists()) {
            return result;
        }

        File toFile = new File(path + ".del");
        result = file.renameTo(toFile);
        if (result) {
            // From here on the .del name is the one to delete, because the original path no longer
            // exists.
            file = toFile;
        } else {
            DebugLog.logDebug(TAG, path, " rename file failed");
        }

        result = file.delete();
        if (!result) {
            DebugLog.logDebug(TAG, path, " delete file failed");
        }

        return result;
    }

    /**
     * Null or empty input is returned unchanged, so null stays null; 'abc' becomes '[abc]'.
     */
    public static String wrapInBrackets(String name) {
        if (!TextUtils.isEmpty(name)) {
            return "[" + name + "]";
        } else {
            return name;
        }
    }

    /**
     * Returns the first dotted IPv4 address found in text, or an empty string when there is none.
     * The octet alternatives limit each part to 0 to 255. text must be non-null, and the pattern
     * is compiled on every call.
     */
    public static String extractIp(String text) {
        String regex = "((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(text);
        String ip = "";
        if (m.find()) {
            ip = m.group();
            DebugLog.logDebug(TAG, ip);
        }
        return ip;
    }

    /**
     * execute ping command
     *
     * @param url address whose host is pinged
     * @return ping result, or null on failure
     */
    public static String ping(String url) {
        // Stream and process references are declared outside the try so the finally block can
        // close and destroy them on every exit path.
        InputStream input = null;
        BufferedReader in = null;
        Process pingProcess = null;
        String result = null;
        try {
            // Only the host part of url is pinged. An empty host returns null without starting a
            // process.
            String strUrl = StringUtils2.getHost(url);

            if (TextUtils.isEmpty(strUrl)) {
                return result;
            }

            String pingCmd = "ping -c 4 " + strUrl; //ping 4次
            DebugLog.logDebug(TAG, "[cmd]: ", pingCmd);

            // Runtime.exec with a single string splits it on whitespace and runs it without a
            // shell, so the host is passed as one argument.
            pingProcess = Runtime.getRuntime().exec(pingCmd);
            input = pingProcess.getInputStream();
            in = new BufferedReader(new InputStreamReader(input, "UTF-8"));
            StringBuilder unicode = new StringBuilder();
            String line = "";
            // All output is read before waitFor, so the child cannot stall on a full output pipe
            // while this thread waits for it to exit.
            while ((line = in.readLine()) != null) {
                unicode.append(line).append("\n");
            }

            // The exit status is ignored: an unreachable host still returns whatever text ping
            // printed, and only an IOException or interrupt leaves the result null.
            pingProcess.waitFor();
            result = unicode.toString();
        } catch (IOException e) {
            // result stays null
        } catch (InterruptedException e) {
            // result stays null
        } finally {
            FileUtils2.closeQuietly(in);
            FileUtils2.closeQuietly(input);
            // Destroying the process after the streams close ends the child even when reading
            // threw partway.
            if (pingProcess != null) {
                pingProcess.destroy();
            }
        }
        return result;
    }

    public static String getNetworkName(Context context) {
        return NetworkUtils2.getNetworkTypeName(context);
    }

    /**
     * Returns true when the object is null or unzip is not configured, so callers see false only
     * from a failed extraction. When object is non-null, getDownloadConfig must be non-null too.
     */
    public static boolean unzipIfNeeded(FileDownloadObject object, File cacheFile) {
        boolean unzipState = true;
        if (object != null && object.getDownloadConfig().supportUnzip) {
            unzipState = ZipExtractor.unzip(cacheFile.getAbsolutePath());
            DebugLog.logDebug(TAG, object.getFileName(), " zip result:", unzipState);
        }
        return unzipState;
    }

    /**
     * Three outcomes. If the cache file exists, the result of renameTo is returned. If only the
     * destination exists, it returns true and treats the rename as already done. If neither
     * exists, it returns false. destFile must be non-null whenever cacheFile exists.
     */
    public static boolean renameFile(File cacheFile, File destFile) {
        boolean renamed = false;
        if (cacheFile != null && cacheFile.exists()) {
            renamed = cacheFile.renameTo(destFile);
            DebugLog.logDebug(TAG, "rename to:", destFile.getAbsolutePath());
        } else if (destFile != null && destFile.exists()) {
            renamed = true;
            DebugLog.logDebug(TAG, "file exist,do not need rename:", destFile.getAbsolutePath());
        } else {
            if (destFile != null) {
                DebugLog.logInfo(TAG, "rename error:", destFile.getAbsolutePath());
            }
        }
        return renamed;
    }

    /**
     * Null-tolerant wrapper. Deletion goes through deleteFile's rename-then-delete, and its result
     * is discarded.
     */
    public static void deleteFileIfExists(File file) {
        if (file != null && file.exists()) {
            FileDownloadUtils.deleteFile(file.getAbsolutePath());
        }
    }

    /**
     * path must be non-null, because new File(null) throws NullPointerException.
     */
    public static void deleteFileAtPath(String path) {
        File verifyFile = new File(path);
        deleteFileIfExists(verifyFile);
    }

    /**
     * Cached form of isStorageLow against a 15 MB threshold, using the stored rather than realtime
     * size. It rescans only when the last reading was under 512 MB or at least 10 s old. Example:
     * 2 GB cached and a check 3 s ago returns the stored verdict untouched. The cache is shared
     * across all objects, so that verdict may come from another saveDir.
     */
    public static <B extends DownloadBean> boolean checkStorageLow(B object) {

        if (object == null || TextUtils.isEmpty(object.getSaveDir())) {
            return false;
        }

        // re-check when free space is low or the cached result is older than 10 seconds
        if (cachedFreeSpace < 512 * 1024 * 1024
                || (System.currentTimeMillis() - lastCheckTime) >= 10000) {
            // Example: 10 MB free means hasEnoughSpace returns false, so storageLow becomes true.
            storageLow = !hasEnoughSpace(object.getSaveDir(), 15 * 1024 * 1024, false);
            lastCheckTime = System.currentTimeMillis();
        }
        return storageLow;
    }

    /**
     * With exactly one device, saveDir is not compared and that device decides. With several, the
     * first device whose path prefixes saveDir decides by a strict greater-than. No match, or an
     * empty list, returns true and leaves cachedFreeSpace unchanged. rightNow selects the realtime
     * size over the stored one.
     */
    private static boolean hasEnoughSpace(String saveDir, long space, boolean rightNow) {
        // Copying into a new ArrayList means the loop iterates this local list rather than the
        // shared one.
        List<StorageDevice> items = new ArrayList<>(StorageManager.storages);
        if (items.size() == 1) {
            StorageDevice item = items.get(0);
            cachedFreeSpace = rightNow ? item.getRealtimeAvailableSize() : item.getAvailableSize();
            // Here 0 is read as an unknown size rather than a full disk, so a single device
            // reporting 0 never produces the low-storage state.
            return cachedFreeSpace != 0 ? cachedFreeSpace > space : true;
        }
        for (StorageDevice item : items) {
            DebugLog.logMessage("FileDownloadAgent", (Object) ("item:" + item.toString()));
            // Matching is a raw string prefix, so a device path /a also matches saveDir /ab/x, and
            // list order picks the winner.
            if (saveDir.startsWith(item.path)) {
                cachedFreeSpace = rightNow ? item.getRealtimeAvailableSize() : item.getAvailableSize();
                // Unlike the single-device branch, a size of 0 here means there is not enough
                // space.
                return cachedFreeSpace > space;
            }
        }
        return true;
    }

    /**
     * Uncached check that always rescans with realtime sizes and refreshes the shared cache. A
     * checkStorageLow call within 10 s therefore reuses this verdict if the reading was 512 MB or
     * more.
     */
    public static <B extends DownloadBean> boolean isStorageLow(B object) {
        if (object == null) {
            return false;
        }

        if (TextUtils.isEmpty(object.getSaveDir())) {
            return false;
        }

        FileDownloadUtils.storageLow = !hasEnoughSpace(object.getSaveDir(), 15 * 1024 * 1024, true);
        lastCheckTime = System.currentTimeMillis();
        return FileDownloadUtils.storageLow;
    }

    /**
     * mkdirs also returns false when the directory already exists, so false alone does not mean
     * the directory is missing.
     */
    public static boolean createDirectory(String dirPath) {
        File dirFile = new File(dirPath);
        return dirFile.mkdirs();
    }

    /**
     * createNewFile returns false if the file already exists and throws IOException when the
     * parent directory is missing.
     */
    public static boolean createFile(String filePath) throws IOException, SecurityException {
        File f = new File(filePath);
        return f.createNewFile();
    }

    /**
     * Returns 0 when verification is not configured, 1 when FileVerifier accepts the file and 2
     * when it rejects it. object must be non-null. The cache file is checked before the
     * destination; if neither exists, an empty path is handed to FileVerifier.
     */
    public static int verifyFile(FileDownloadObject object, File cacheFile, File destFile) {

        FileDownloadObject.DownloadConfig config = object.mDownloadConfig;
        int state;

        if (config != null && config.needVerify) {

            String path = "";
            if (cacheFile != null && cacheFile.exists()) {
                path = cacheFile.getAbsolutePath();
            } else if (destFile != null && destFile.exists()) {
                path = destFile.getAbsolutePath();
            }

            config = object.mDownloadConfig;
            boolean verifySuccess = FileVerifier.verify(config.verifyWay, path, config.verifySign);
            DebugLog.logDebug(TAG, object.getFileName(), " verify path  = ", path);
            DebugLog.logDebug(TAG, object.getFileName(), " verify way   = ", object.mDownloadConfig.verifyWay);
            DebugLog.logDebug(TAG, object.getFileName(), " verify sign  = ", object.mDownloadConfig.verifySign);
            DebugLog.logDebug(TAG, object.getFileName(), " verify result = ", verifySuccess);
            if (!verifySuccess) {
                state = 2;
            } else {
                state = 1;
            }

        } else {

            state = 0;
        }

        return state;
    }

    /**
     * Acts only on a mobile network or for a multi-link connection. The provider string is split
     * at 'userid=': the part before it, minus the one separator character, becomes one header, and
     * 'userid=value' becomes another. Example: 'k=v&userid=42' adds headers k: v and userid: 42.
     */
    public static void addTrafficHeaders(Context context, HttpURLConnection conn, boolean isMultiLink) {

        boolean mobileNetwork = NetworkUtils2.isMobileNetwork(context);
        DebugLog.logDebug(TAG, "isMobileNetwork:", mobileNetwork);
        DebugLog.logDebug(TAG, "isMultiLink:", isMultiLink);
        if (!mobileNetwork && !isMultiLink) {
            return;
        }

        if (conn != null) {
            String trafficParams = "";
            if (DownloadDispatcher.getKeyProvider() != null) {
                trafficParams = DownloadDispatcher.getKeyProvider().getTrafficParams();
            }
            if (!TextUtils.isEmpty(trafficParams)) {
                DebugLog.logDebug(TAG, "trafficParams:", trafficParams);
                String trafficValue = trafficParams;
                int userIndex = trafficParams.indexOf("userid=");
                if (userIndex != -1) {
                    // Math.max covers userIndex 0. There the leading part is empty, and the later
                    // empty check logs a parse failure.
                    trafficValue = trafficParams.substring(0, Math.max(0, userIndex - 1));
                    String userPart = trafficParams.substring(userIndex);
                    if (!TextUtils.isEmpty(userPart)) {
                        // A user value that itself contains '=' splits into more than two parts
                        // and is skipped without any log.
                        String[] userValues = userPart.split("=");
                        if (userValues.length == 2) {
                            conn.addRequestProperty(userValues[0], userValues[1]);
                            DebugLog.logDebug(TAG, "key:", userValues[0], "  value:", userValues[1]);
                        }
                    }
                }

                if (!TextUtils.isEmpty(trafficValue)) {
                    DebugLog.logDebug(TAG, "trafficValue:", trafficValue);
                    // Only a single key=value pair is handled here: 'a=1&b=2' splits into three
                    // parts and is logged as a split failure.
                    String[] splitVal = trafficValue.split("=");
                    if (splitVal.length == 2) {
                        conn.addRequestProperty(splitVal[0], splitVal[1]);
                        DebugLog.logDebug(TAG, "key:", splitVal[0], "  value:", splitVal[1]);

                    } else {
                        DebugLog.logDebug(TAG, "addTrafficParamsToHeader:split traffic value failed");
                    }

                } else {
                    DebugLog.logDebug(TAG, "addTrafficParamsToHeader:parse traffic value failed");
                }

            } else {
                DebugLog.logDebug(TAG, "addTrafficParamsToHeader:get traffic params failed");
            }
        }
    }

    /**
     * Same parsing as addTrafficHeaders, but it writes into params and runs only on a mobile
     * network, with no multi-link case. A null map returns quietly, and put replaces any existing
     * value under the same key.
     */
    public static void addTrafficParams(Context context, HashMap<String, String> params) {
        boolean mobileNetwork = NetworkUtils2.isMobileNetwork(context);
        DebugLog.logDebug(TAG, "isMobileNetwork:", mobileNetwork);
        if (!mobileNetwork) {
            return;
        }

        if (params != null) {
            String trafficParams = "";
            if (DownloadDispatcher.getKeyProvider() != null) {
                trafficParams = DownloadDispatcher.getKeyProvider().getTrafficParams();
            }

            if (!TextUtils.isEmpty(trafficParams)) {
                DebugLog.logDebug(TAG, "trafficParams:", trafficParams);
                String trafficValue = trafficParams;
                int userIndex = trafficParams.indexOf("userid=");
                if (userIndex != -1) {
                    trafficValue = trafficParams.substring(0, Math.max(0, userIndex - 1));
                    String userPart = trafficParams.substring(userIndex);
                    if (!TextUtils.isEmpty(userPart)) {
                        String[] userValues = userPart.split("=");
                        if (userValues.length == 2) {
                            params.put(userValues[0], userValues[1]);
                            DebugLog.logDebug(TAG, "key:", userValues[0], "  value:", userValues[1]);
                        }
                    }
                }

                if (!TextUtils.isEmpty(trafficValue)) {
                    DebugLog.logDebug(TAG, "trafficValue:", trafficValue);
                    String[] splitVal = trafficValue.split("=");
                    if (splitVal != null && splitVal.length == 2) {
                        params.put(splitVal[0], splitVal[1]);
                        DebugLog.logDebug(TAG, "key:", splitVal[0], "  value:", splitVal[1]);
                    } else {
                        DebugLog.logDebug(TAG, "addTrafficParamsToHeader:split traffic value failed");
                    }
                } else {
                    DebugLog.logDebug(TAG, "addTrafficParamsToHeader:parse traffic value failed");
                }
            } else {
                DebugLog.logDebug(TAG, "addTrafficParamsToHeader:get traffic params failed");
            }
        }
    }

    /**
     * Example: a start 1500 ms ago gives '(+1500)'.
     */
    public static String formatElapsed(long start) {
        return "(+" + (System.currentTimeMillis() - start) + ")";
    }

    public static String threadTag() {
        return "[Tid-" + Thread.currentThread().getName() + "]";
    }

    /**
     * Sends the QoS pingback first, then the delivery pingback, both for the same status.
     */
    public static void notifyStatus(Context context, FileDownloadObject object, int status) {
        DownloadQosPingback.sendQosPingback(context, status, object);
        DownloadQosPingback.sendDeliverPingback(status, object);
    }

    /**
     * Returns true only when both the controller and the cube submitter are registered and the
     * 'switch_cube_download' setting is a comma list containing businessType. An empty setting, or
     * exactly 'off' (matched case-sensitively), gives false. Example: '3,7' with type 7 gives
     * true, and with type 5 gives false.
     */
    public static boolean isCubeDownload(String bizDesc, int businessType) {
        boolean isCubeDownload = false;
        DebugLog.logDebug(TAG, bizDesc, ",业务类型:", businessType);
        if (DownloadDispatcher.getController() == null) {
            DebugLog.logMessage(TAG, (Object) "开关接口实现为空");
            return isCubeDownload;
        }
        if (DownloadDispatcher.getCubeSubmitter() == null) {
            DebugLog.logMessage(TAG, (Object) "cube下载接口未实现");
            return isCubeDownload;
        }
        String cubeDownloadConfig = DownloadDispatcher.getController().getStringSetting(true, "switch_cube_download");
        DebugLog.logDebug(TAG, "cubeDownloadConfig:", cubeDownloadConfig);
        if (TextUtils.isEmpty(cubeDownloadConfig)) {
            DebugLog.logMessage(TAG, (Object) "云控没有配置开关");
            return isCubeDownload;
        }
        if (cubeDownloadConfig.equals("off")) {
            DebugLog.logMessage(TAG, (Object) "云控开关关闭");
            return isCubeDownload;
        }
        String[] topicArray = cubeDownloadConfig.split(",");
        if (topicArray != null && topicArray.length > 0) {
            for (String item : topicArray) {
                int navFlag = StringUtils.toInt(item, 0);
                // The first matching entry ends the scan, so duplicate entries change nothing.
                if (navFlag == businessType) {
                    isCubeDownload = true;
                    break;
                }
            }
        }
        DebugLog.logDebug(TAG, "isCubeDownload:", isCubeDownload);
        return isCubeDownload;
    }


}
