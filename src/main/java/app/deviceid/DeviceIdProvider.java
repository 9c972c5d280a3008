/*
 * Produces a per-install device identifier record, caches it for the process and writes it back to
 * several storage places. Callers first hand options to applyOptions, which passes the network
 * client, store and parameter provider to other components. getDeviceId or getIqid then lazily
 * builds one provider instance under a class lock and runs collectDeviceInfo once. Collection
 * tries the internal file, then Settings.System, then a shared file on external storage, and
 * generates a new record if all three miss. persistInfo then writes the record to every place
 * marked in collectFlags. When PrivacyApi reports unavailable, a separate generateDeviceId path
 * backed by DeviceIdStore is used instead.
 */
package app.deviceid;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.annotation.WorkerThread;
import androidx.core.content.ContextCompat;

import app.deviceid.codec.StringCodec;
import app.deviceid.codec.StringHasher;
import app.deviceid.util.DeviceSupport;
import app.deviceid.util.FileIoUtil;
import app.deviceid.util.StorageUtil;
import app.deviceid.util.ThreadPoolProvider;
import app.deviceid.util.report.IdReporter;
import app.deviceid.util.error.ErrorReporter;
import app.deviceid.config.storage.DeviceIdStore;
import app.deviceid.config.storage.IdStoreWriter;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.video.util.oaid.OaidHelper;
import org.velreren.video.v2.net.IqidManager;
import com.velreren.baselib.privacy.PrivacyApi;

/**
 * 获取设备信息的方法
 * 先 applyOptions
 * 再获取 deviceId
 */
public class DeviceIdProvider {

    /**
     * Created once, inside the double-checked block of getDeviceInfo, with the context of the
     * first caller.
     */
    private static DeviceIdProvider sInstance;
    private static boolean sReportEnabled = true;
    private static boolean sUseNetCache = true;//意味着使用网络缓存
    /**
     * Volatile so that the unlocked first check in getDeviceInfo sees a fully built record that
     * another thread published.
     */
    private static volatile DeviceInfo sDeviceInfo;
    /**
     * In-memory copy of the id kept in DeviceIdStore. getStoredDeviceId and generateDeviceId use
     * it, and clearCache resets it to "".
     */
    private static String sDeviceId;
    private static final int STATE_NO = 0;
    private static final int STATE_YES = 1;
    // -1 未判断，0 不刷新，1 刷新
    private static int sCacheState = -1;

    /**
     * Bit 1 is the internal file, 2 is Settings.System and 4 is external storage, matching the
     * masks in saveInfo. Each source that missed during collection gets its bit, so it is
     * backfilled. For example, if the internal file is missing but Settings holds a record, flags
     * become 1 and only the internal file is rewritten.
     */
    private int collectFlags = 0;//记录需要回写的来源，按位标记

    /**
     * Resolved against getFilesDir() for the private copy; reads and writes both use it.
     */
    private static final String FILE_PATH = ".config/ids.cfg";


    /**
     * A null value means unknown. applyOptions sets it from cacheEnabled; otherwise the first call
     * to isLimitTrackingEnabled reads it through FileIoUtil.
     */
    private static Boolean limitTrackingCache;

    private final Context context;
    private final ExecutorService executor;

    /**
     * Keeps the application context, so the static singleton does not hold on to an Activity. The
     * executor is used for writes started on the main thread.
     */
    private DeviceIdProvider(Context context) {
        Context applicationContext = context.getApplicationContext();
        if (applicationContext != null) {
            context = applicationContext;
        }
        this.context = context;
        executor = ThreadPoolProvider.getExecutor();
    }


    public static void initNetwork(Context context) {
        IqidManager.getInstance().requestIqid(context, sUseNetCache);
    }

    @WorkerThread
    private DeviceInfo readSdCardIds() {
        // From API 16 on, reading needs READ_EXTERNAL_STORAGE; on older versions only
        // WRITE_EXTERNAL_STORAGE covers it.
        String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN
                ? Manifest.permission.READ_EXTERNAL_STORAGE
                : Manifest.permission.WRITE_EXTERNAL_STORAGE;
        boolean enable = ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
        DeviceInfo deviceInfo = null;
        if (enable) {
            StorageUtil.StorageRoot firstExternalStorage = StorageUtil.getExternalStorageRoot(context);
            if (firstExternalStorage != null) {
                // The same relative path that writeSdCard builds from DIRECTORY_DOWNLOADS plus
                // "/.config/ids.cfg".
                File configFile = new File(firstExternalStorage.path, "Download/.config/ids.cfg");
                if (configFile.exists()) {
                    deviceInfo = readDeviceInfo(configFile);
                }
            }
        }
        // The Environment directory is tried when the StorageUtil root is absent, or when it gave
        // no record, for example because its file is missing or has no valid entry.
        if (deviceInfo == null) {
            boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (enable && mounted) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                if (externalStorageDirectory != null && externalStorageDirectory.isDirectory()) {
                    File configFile = new File(externalStorageDirectory, "Download/.config/ids.cfg");
                    if (configFile.exists()) {
                        deviceInfo = readDeviceInfo(configFile);
                    }
                }
            }
        }
        return deviceInfo;
    }


    /**
     * 需要先调用
     * {@link #applyOptions(DeviceIdOptions)} 设置 idStore、StorageInfo 等参数
     *
     * @return deviceId
     * @see #getIqid(Context)
     */
    public static String getDeviceId(Context context) {
        // Without the privacy API, the id comes from generateDeviceId and the stored-id path, not
        // from collection.
        if (!PrivacyApi.isAvailable()) {
            return generateDeviceId(context);
        }
        DeviceInfo deviceInfo = getDeviceInfo(context);
        return deviceInfo.deviceId;
    }

    /**
     * Has the same body as getDeviceId.
     */
    public static String getDeviceIdCompat(Context context) {
        if (!PrivacyApi.isAvailable()) {
            return generateDeviceId(context);
        }
        DeviceInfo deviceInfo = getDeviceInfo(context);
        return deviceInfo.deviceId;
    }


    /**
     * @see #getIqid(Context)
     */
    public static String getStoredDeviceId(Context context) {
        // Never generates anything. It returns the memory copy, then the stored id, and otherwise
        // "".
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        String storeDid = DeviceIdStore.getDeviceId(context);
        if (!TextUtils.isEmpty(storeDid)) {
            sDeviceId = storeDid;
            return sDeviceId;
        }
        return "";
    }


    /**
     * @see #getDeviceId(Context)
     */
    public static String getIqid(Context context) {
        if (!PrivacyApi.isAvailable()) {
            return DeviceIdStore.getIqid(context);
        }
        // The record's cloudId can be empty when no IQID was stored at collection time. It is
        // re-read from the store on each call while it stays empty, and an error is reported if it
        // is still empty.
        DeviceInfo deviceInfo = getDeviceInfo(context);
        if (TextUtils.isEmpty(deviceInfo.cloudId)) {
            deviceInfo.cloudId = DeviceIdStore.getIqid(context);
        }
        if (TextUtils.isEmpty(deviceInfo.cloudId)) {
            ErrorReporter.report(new IOException("IQID-getIQID"), "IQID-getIQID");
        }
        return deviceInfo.cloudId;
    }


    /**
     * 获取 oaid
     *
     * @param context Context
     * @return oaid
     */
    public static String getOaid(Context context) {
        return OaidHelper.getOaid(context);
    }


    /**
     * Double-checked locking makes collectDeviceInfo run at most once per process; later callers
     * get the same shared record.
     */
    private static DeviceInfo getDeviceInfo(Context context) {
        if (sDeviceInfo == null) {
            synchronized (DeviceIdProvider.class) {
                if (sDeviceInfo == null) {
                    sInstance = new DeviceIdProvider(context);
                    sDeviceInfo = sInstance.collectDeviceInfo();
                }
            }
        }
        return sDeviceInfo;
    }


    private boolean isLimitTrackingEnabled() {
        if (limitTrackingCache == null) {
            limitTrackingCache = FileIoUtil.readEnabledFlag(context);
        }
        return limitTrackingCache;
    }


    /**
     * A null context returns false without touching sCacheState. Otherwise the store's answer is
     * asked once and replayed on later calls.
     */
    public static boolean shouldRefresh(Context context) {
        if (context == null) {
            return false;
        }
        boolean b;
        switch (sCacheState) {
            case STATE_YES:
                b = true;
                break;
            case STATE_NO:
                b = false;
                break;
            default:
                b = DeviceIdStore.needRefresh(context);
                sCacheState = (b ? STATE_YES : STATE_NO);
                break;
        }
        return b;
    }


    /**
     * Fetches the OAID and reports ids on the pool thread, so neither runs on the caller's thread.
     */
    private void warmUpAsync(Context context) {
        ThreadPoolProvider.getExecutor().submit(new Runnable() {
            @Override
            public void run() {
                OaidHelper.getOaid(context);
                IdReporter.report(context);
            }
        });
    }

    // 主线程中切到线程池写入
    private void persistInfo(Context context, DeviceInfo deviceInfo, int flags, boolean isRefresh) {
        // Writes started on the main thread are moved to the executor; on any other thread they
        // run inline before collection returns.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            this.executor.submit(new Runnable() {
                @Override
                public void run() {
                    DeviceIdProvider.this.saveInfo(context, deviceInfo, flags, isRefresh);
                }
            });
        } else {
            saveInfo(context, deviceInfo, flags, isRefresh);
        }
    }

    /**
     * Serializes and encodes the record once and reuses it for each destination. An empty encoding
     * skips the internal and Settings writes.
     */
    private void saveInfo(Context context, DeviceInfo deviceInfo, int flags, boolean extracted) {
        String text = deviceInfo.toJson();
        String input = StringCodec.encode(text);
        int mask;

        // 1 内部存储
        mask = 1;
        // Example: flags 5 with a refresh writes only the internal file, because the early return
        // below follows. Flags 5 without a refresh writes the internal file and external storage.
        if ((flags & mask) != 0) {
            File configFile = new File(context.getFilesDir(), FILE_PATH);
            if (!TextUtils.isEmpty(input)) {
                FileIoUtil.write(context, configFile, input);
            }
        }
        // 刷新时只写内部存储
        if (extracted) {
            return;
        }
        // The package key stores this app's record. The shared default key is written only while
        // it is empty, so the first writer keeps it.
        String SETTING_KEY_FOR_PACKAGE = ".device.idv3";
        String SETTING_KEY_DEFAULT = "com.velreren.video.device.idv3";
        // 2 Settings.System
        mask = 2;
        if ((flags & mask) != 0) {
            // Without WRITE_SETTINGS the Settings copies are skipped. Exceptions from the writes
            // are caught, so the external-storage step still runs.
            boolean hasWriteSettingPerm = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_SETTINGS) == PackageManager.PERMISSION_GRANTED;
            if (hasWriteSettingPerm && !TextUtils.isEmpty(input)) {
                try {
                    ContentResolver resolver = context.getContentResolver();
                    Settings.System.putString(resolver, context.getPackageName() + SETTING_KEY_FOR_PACKAGE, input);
                    String defaultValue = this.getSettingsString(SETTING_KEY_DEFAULT);
                    if (TextUtils.isEmpty(defaultValue)) {
                        Settings.System.putString(resolver, SETTING_KEY_DEFAULT, input);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }


        // 4 外部存储
        mask = 4;
        if ((flags & mask) != 0) {
            boolean hasWriteExternalStoragePerm = ContextCompat.checkSelfPermission(this.context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
            // The encoded input is only checked here for being non-empty; writeSdCard re-checks
            // the permission and writes the merged list itself.
            if (hasWriteExternalStoragePerm && !TextUtils.isEmpty(input)) {
                writeSdCard(deviceInfo);
            }
        }

    }

    /**
     * Returns null on any exception, which fromJson treats the same as no stored record.
     */
    private String getSettingsString(String key) {
        try {
            return Settings.System.getString(context.getContentResolver(), key);
        } catch (Exception e) {
            return null;
        }
    }

    @WorkerThread
    private void writeSdCard(DeviceInfo deviceInfo) {
        // Writes to the StorageUtil root when it exists and then returns. The Environment
        // directory is used only when that root is null, unlike the read path, which also falls
        // back when the file is missing.
        boolean hasWriteExternalStoragePerm = ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
        String configFilePath = Environment.DIRECTORY_DOWNLOADS + "/.config/ids.cfg";
        if (hasWriteExternalStoragePerm) {
            StorageUtil.StorageRoot firstExternalStorage = StorageUtil.getExternalStorageRoot(context);
            if (firstExternalStorage != null) {
                File configFile = new File(firstExternalStorage.path, configFilePath);
                saveToFile(configFile, deviceInfo);
                return;
            }
            boolean mounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (mounted) {
                File externalStorageDirectory = Environment.getExternalStorageDirectory();
                if (externalStorageDirectory != null && externalStorageDirectory.isDirectory()) {
                    File configFile = new File(externalStorageDirectory, configFilePath);
                    saveToFile(configFile, deviceInfo);
                }
            }
        }
    }

    private DeviceInfo collectDeviceInfo() {
        // A refresh skips all three reads and always generates a new record.
        boolean isRefresh = shouldRefresh(this.context);
        if (DebugLog.isDebug()) {
            DebugLog.log("QyContext_DeviceId", "collectDeviceInfo_isRefresh:", isRefresh);
        }
        DeviceInfo deviceInfo = null;
        File deviceInfoFile = new File(context.getFilesDir(), FILE_PATH);
        // fromJson returns null when the decoded text lacks pkgName, deviceId or deviceIdBase,
        // which sends collection on to the next source.
        if (!isRefresh && deviceInfoFile.exists()) {
            String content = FileIoUtil.read(context, deviceInfoFile);
            deviceInfo = DeviceInfo.fromJson(StringCodec.decode(content));
            if (DebugLog.isDebug()) {
                DebugLog.log("QyContext_DeviceId", "collectDeviceInfo_1pri:", content);
            }
        }
        // The internal copy missed, so bit 1 is set. The package key is read first, then the
        // shared default key, unless this app is the default package itself.
        if (!isRefresh && deviceInfo == null) {
            this.collectFlags |= 1;
            String settingsInfoStr = this.getSettingsString(context.getPackageName() + ".device.idv3");
            if (TextUtils.isEmpty(settingsInfoStr) && !TextUtils.equals("com.velreren.video", context.getPackageName())) {
                settingsInfoStr = this.getSettingsString("com.velreren.video.device.idv3");
            }
            deviceInfo = DeviceInfo.fromJson(StringCodec.decode(settingsInfoStr));
            if (DebugLog.isDebug()) {
                DebugLog.log("QyContext_DeviceId", "collectDeviceInfo_2sys:", settingsInfoStr);
            }
        }
        // Settings also missed, so bit 2 is set before the external file is tried.
        if (!isRefresh && deviceInfo == null) {
            this.collectFlags |= 2;
            deviceInfo = this.readSdCardIds();
            if (DebugLog.isDebug()) {
                DebugLog.log("QyContext_DeviceId", "collectDeviceInfo_3sd:", deviceInfo);
            }
        }
        if (deviceInfo == null) {
            // Without a refresh this adds 4 to the 1|2 already set, so 7 writes all three places.
            // With a refresh it is 1|4, and saveInfo stops after the internal file.
            this.collectFlags |= isRefresh ? (1 | 4) : 4;
            deviceInfo = this.buildDeviceInfo();
            if (DebugLog.isDebug()) {
                DebugLog.log("QyContext_DeviceId", "collectDeviceInfo_4gen:", deviceInfo);
            }
        } else {
            // A stored record gets its empty fields filled, and cloudId is always replaced from
            // the store, even with an empty value.
            this.fillDefaults(deviceInfo);
            deviceInfo.cloudId = DeviceIdStore.getIqid(context);
        }
        // Overwritten with the current package, since the record may have come from the shared
        // Settings key or from another app's entry in the external file.
        deviceInfo.pkgName = context.getPackageName();
        this.persistInfo(context, deviceInfo, this.collectFlags, isRefresh);
        // When the flag is true, an IQID request runs once on a Timer thread 120000 ms (two
        // minutes) later.
        if (this.isLimitTrackingEnabled()) {
            this.scheduleRefresh(120000L);// 2分钟后再运行
        }
        if (sReportEnabled) {
            this.warmUpAsync(context);
        }
        return deviceInfo;

    }

    @WorkerThread
    private DeviceInfo readDeviceInfo(File idFile) {
        // Prefers this package's entry. Otherwise it takes the first entry of the list, which
        // readIdList sorted by ascending timestamp, so it is the oldest. An empty list gives null.
        List<DeviceInfo> ids = this.readIdList(idFile);
        if (ids != null && !ids.isEmpty()) {
            String pkg = context.getPackageName();
            for (DeviceInfo info : ids) {
                if (TextUtils.equals(pkg, info.pkgName)) {
                    return info;
                }
            }
            return ids.get(0);
        }
        return null;
    }

    private void scheduleRefresh(long delayTime) {
        // Creates a new Timer for each call and runs the task once after delayTime milliseconds.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                DeviceIdProvider.initNetwork(DeviceIdProvider.this.context);
            }
        }, delayTime);
    }


    private static boolean isInvalidValue(String value) {
        // Treats empty, "0" or values longer than 32 characters as invalid; for example, a
        // 33-character MAC counts as missing.
        return TextUtils.isEmpty(value) || TextUtils.equals(value, "0") || value.length() > 32;
    }


    /**
     * Bits 4, 2 and 1 mark a valid IMEI, MAC and Android ID. Invalid values become "0" in the
     * hashed text. buildDeviceInfo passes an empty IMEI and MAC, so from there the mask is 1 or 0;
     * with a valid Android ID the raw text is "0_0_<androidId>". The result is the hash, then
     * toHex(mask), then "10", then the checksum of the hash.
     */
    private static String generateIdWithChecksum(String imei, String mac, String androidId) {
        String safeImei = imei;
        String safeMac = mac;
        String safeAndroidId = androidId;
        int validityMask = 7; // 0b111 表示三个字段都有效

        // 替换无效字段为占位符，并更新有效性掩码
        if (isInvalidValue(imei)) {
            safeImei = "0";
            validityMask &= ~4; // 关闭第1位
        }
        if (isInvalidValue(mac)) {
            safeMac = "0";
            validityMask &= ~2; // 关闭第2位
        }
        if (isInvalidValue(androidId)) {
            safeAndroidId = "0";
            validityMask &= ~1; // 关闭第3位
        }

        // 对标识符数据进行哈希处理
        String rawData = safeImei + "_" + safeMac + "_" + safeAndroidId;
        String hashPart = StringHasher.hash(rawData);
        String checksumPart = computeChecksum(hashPart);

        // 构建元数据段：有效性掩码 + 固定的 "10" + 校验和
        int maskValue = (validityMask % 8);
        String maskHex = StringHasher.toHex(maskValue);
        String metadata = maskHex + "10" + checksumPart;

        return hashPart + metadata;
    }


    /**
     * Cycles the weights 2, 7, 1 over the characters, takes the sum modulo 16 and returns toHex of
     * 15 minus that remainder, a value in 0..15. Example: "ab" gives 97*2 + 98*7 = 880; 880 % 16 =
     * 0, so toHex(15). An empty input also gives 15. Products of at most 7*65535 fit in an int,
     * and the sum is kept as a long.
     */
    private static String computeChecksum(String input) {
        int[] weights = {2, 7, 1};
        long weightedSum = 0L;

        int weightIndex = 0;
        for (int i = 0; i < input.length(); ++i) {
            char currentChar = input.charAt(i);
            int currentWeight = weights[weightIndex];
            ++weightIndex;
            if (weightIndex >= weights.length) {
                weightIndex = 0;
            }
            weightedSum += (long) (currentWeight * currentChar);
        }

        long remainder = weightedSum % 16L;
        int checksumValue = (int) (15L - remainder);
        return StringHasher.toHex(checksumValue);
    }

    /**
     * IMEI and MAC are left empty, so both ids treat them as "0". deviceIdBase is the encoded
     * "imei_mac_androidId" text. cloudId may be empty if no IQID is stored yet.
     */
    private DeviceInfo buildDeviceInfo() {
        String androidId = DeviceSupport.getAndroidId(context);
        String serial = DeviceSupport.getSerial(context);
        String cuid = DeviceSupport.getCuid(context);

        DeviceInfo info = new DeviceInfo();
        info.imei = "";//固定为 “”
        info.macAddr = "";
        info.androidId = androidId;
        info.serial = serial;
        info.cuid = cuid;
        info.deviceId = generateIdWithChecksum(info.imei, info.macAddr, info.androidId);
        info.deviceIdBase = buildIdString(info.imei, info.macAddr, info.androidId);
        info.cloudId = DeviceIdStore.getIqid(context);
        info.timestamp = System.currentTimeMillis();
        return info;
    }

    /**
     * 生成 deviceIdBase
     */
    private static String buildIdString(String imei, String macAddr, String androidId) {
        // Uses the same "0" substitution as generateIdWithChecksum, so the base text matches the
        // hashed input.
        if (isInvalidValue(imei)) {
            imei = "0";
        }
        if (isInvalidValue(macAddr)) {
            macAddr = "0";
        }
        if (isInvalidValue(androidId)) {
            androidId = "0";
        }
        String raw = imei + "_" + macAddr + "_" + androidId;
        return StringCodec.encode(raw);
    }


    /**
     * 获取 deviceId
     *
     * @param context
     * @return deviceId
     * @deprecated 已过时
     */
    @Deprecated
    public static String generateLegacyId(Context context) {
        // The current time is part of the input, so each call returns a different id. The result
        // is not stored.
        String androidId = DeviceSupport.getAndroidId(context);
        String rawId = androidId + System.currentTimeMillis();

        String hashPart = StringHasher.hash(rawId);
        String checksumPart = computeChecksum(hashPart);
        return hashPart + "1zr" + checksumPart;
    }


    private List<DeviceInfo> readIdList(File file) {
        // The file holds an encoded JSON array of objects, each with pkgName and deviceInfo, where
        // deviceInfo is a JSON string. An entry is kept only if the outer pkgName equals the inner
        // one and the record is valid. On a parse error, entries read before it are kept.
        String text = FileIoUtil.read(context, file);
        String decoded = StringCodec.decode(text);
        List<DeviceInfo> inner = new ArrayList<>();
        if (TextUtils.isEmpty(decoded)) {
            return inner;
        }
        try {
            JSONArray array = new JSONArray(decoded);
            for (int i = 0; i < array.length(); ++i) {
                JSONObject object = array.optJSONObject(i);
                String pkg = object.optString("pkgName");
                String infoStr = object.optString("deviceInfo");
                DeviceInfo info = DeviceInfo.fromJson(infoStr);
                if (info != null && TextUtils.equals(pkg, info.pkgName) && info.isValid()) {
                    inner.add(info);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        if (inner.size() > 0) {
            // Sorts by ascending timestamp using DeviceInfo.compareTo.
            Collections.sort(inner);
        }
        return inner;

    }

    private void saveToFile(File file, DeviceInfo deviceInfo) {
        // Read-modify-write: entries of other packages are kept, an entry of this package is
        // merged with the new record, and if none exists the new record is appended.
        List<DeviceInfo> inner = this.readIdList(file);
        if (inner == null) {
            inner = new ArrayList<>();
        }
        boolean match = false;
        for (DeviceInfo info : inner) {
            if (TextUtils.equals(info.pkgName, deviceInfo.pkgName)) {
                match = true;
                info.merge(deviceInfo);
            }
        }
        if (!match) {
            inner.add(deviceInfo);
        }
        JSONArray array = new JSONArray();
        for (DeviceInfo info : inner) {
            JSONObject object = new JSONObject();
            try {
                object.put("pkgName", info.pkgName);
                object.put("deviceInfo", info.toJson());
                array.put(object);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        String encoded = StringCodec.encode(array.toString());
        // Writes only when the encoding is non-empty, so an existing file is not replaced with
        // nothing.
        if (!TextUtils.isEmpty(encoded)) {
            FileIoUtil.write(context, file, encoded);
        }
    }

    /**
     * 补充 deviceInfo 中为空的字段值
     */
    private DeviceInfo fillDefaults(DeviceInfo deviceInfo) {
        // Fills only empty fields. A stored record that already has IMEI or MAC keeps them, and a
        // missing or zero timestamp becomes the current time.
        if (TextUtils.isEmpty(deviceInfo.imei)) {
            deviceInfo.imei = DeviceSupport.getImei(context);
        }
        if (TextUtils.isEmpty(deviceInfo.macAddr)) {
            deviceInfo.macAddr = DeviceSupport.getMacAddress(context);
        }
        if (TextUtils.isEmpty(deviceInfo.androidId)) {
            deviceInfo.androidId = DeviceSupport.getAndroidId(context);
        }
        if (TextUtils.isEmpty(deviceInfo.serial)) {
            deviceInfo.serial = DeviceSupport.getSerial(context);
        }
        if (TextUtils.isEmpty(deviceInfo.cuid)) {
            deviceInfo.cuid = DeviceSupport.getCuid(context);
        }
        if (deviceInfo.timestamp <= 0) {
            deviceInfo.timestamp = System.currentTimeMillis();
        }
        return deviceInfo;
    }

    public static void clearCache(Context context) {
        // Clears only the memory and stored ids used by getStoredDeviceId and generateDeviceId.
        // The cached sDeviceInfo, and so getDeviceId with the privacy API available, are not
        // affected.
        sDeviceId = "";
        DeviceIdStore.saveDeviceId(context, "");
    }


    /**
     * 应用配置
     *
     * @param options DeviceIdOptions
     */
    public static void applyOptions(DeviceIdOptions options) {
        // Options left null keep the current client, store, storage info or parameter provider.
        if (options.netConfig != null) {
            IqidManager.getInstance().setClient(options.netConfig);
        }
        if (options.idStore != null) {
            DeviceIdStore.setIdStore(options.idStore);
        }
        if (options.storageInfo != null) {
            IdStoreWriter.setStorageInfo(options.storageInfo);
        }
        if (options.paramProvider != null) {
            IdStoreWriter.setParamProvider(options.paramProvider);
        }
        // Always overwrites the flag, so isLimitTrackingEnabled no longer reads the file. The flag
        // only matters if this runs before the first collection.
        limitTrackingCache = options.cacheEnabled;
    }


    /**
     * 先读取缓存的 deviceId，没有则重新生成并保存
     * 生成规则
     * 1. 拼接 “timestamp_packageName_IMEI_MAC_Serial”
     * 2. 计算其哈希值
     * 3. 计算哈希值的校验码 crc
     * 4. 最后，deviceId 格式为 “哈希值+"0xf"+crc”
     *
     * @param context
     * @return deviceId
     */
    public static synchronized String generateDeviceId(Context context) {
        // Active only when the privacy API is unavailable; otherwise it returns "". The class lock
        // keeps two callers from generating and saving different ids.
        if (PrivacyApi.isAvailable()) {
            return "";
        }
        if (!TextUtils.isEmpty(sDeviceId)) {
            return sDeviceId;
        }
        String storedId = DeviceIdStore.getDeviceId(context);
        if (!TextUtils.isEmpty(storedId)) {
            sDeviceId = storedId;
            return sDeviceId;
        }

        // 手机序列号
        String serial = DeviceSupport.getSerialNumber();
        String packageName = context.getPackageName();
        String imei = DeviceSupport.getImei(context);
        String mac = DeviceSupport.getMacAddress(context);

        // The timestamp makes each generated id unique, and because the result is saved, later
        // calls reuse it instead of generating again.
        String rawId = System.currentTimeMillis() + "_" + packageName + "_" + imei + "_" + mac + "_" + serial;

        String hashPart = StringHasher.hash(rawId);
        String checksum = computeChecksum(hashPart);

        // The format is hash, then the literal "0xf", then the checksum of the hash.
        String finalId = hashPart + "0xf" + checksum;
        DeviceIdStore.saveDeviceId(context, finalId);
        sDeviceId = finalId;
        return sDeviceId;
    }

    public static String getVersion() {
        return "2.9.4";
    }


    /**
     * Ordered by timestamp, so sorting puts the oldest record first.
     */
    private static class DeviceInfo implements Comparable<DeviceInfo> {
        private String imei;
        /**
         * 设备MAC地址（WLAN MAC地址）
         */
        private String macAddr;
        /**
         * 安卓ID：是设备首次启动系统时，系统会随机生成的一个数字，并把这个数字以16进制字符串形式保存下来，
         * 这个16进制字符串就是ANDROID_ID
         */
        private String androidId;
        /**
         * 获取用来识别设备的唯一序列号
         */
        private String serial;
        /**
         * cuid
         */
        private String cuid;
        /**
         * build deviceId
         */
        private String deviceId;
        /**
         * build deviceId 2
         */
        private String deviceIdBase;
        /**
         * 云端ID
         */
        private String cloudId;
        /**
         * info version,default 3
         */
        private int version = 3;
        /**
         * 项目包名
         */
        private String pkgName;
        /**
         * 时间戳
         */
        private long timestamp;

        /**
         * The parameter is the incoming record. IMEI, MAC, Android ID and serial are copied only
         * when non-empty; every other field is copied as is, even when empty.
         */
        private DeviceInfo merge(DeviceInfo prev) {
            if (!TextUtils.isEmpty(prev.imei)) {
                this.imei = prev.imei;
            }
            if (!TextUtils.isEmpty(prev.macAddr)) {
                this.macAddr = prev.macAddr;
            }
            if (!TextUtils.isEmpty(prev.androidId)) {
                this.androidId = prev.androidId;
            }
            if (!TextUtils.isEmpty(prev.serial)) {
                this.serial = prev.serial;
            }
            this.cuid = prev.cuid;
            this.deviceId = prev.deviceId;
            this.deviceIdBase = prev.deviceIdBase;
            this.cloudId = prev.cloudId;
            this.version = prev.version;
            this.pkgName = prev.pkgName;
            this.timestamp = prev.timestamp;
            return this;
        }

        public String toString() {
            StringBuilder sb = new StringBuilder();
            sb.append("[");
            sb.append("imei: ");
            sb.append(this.imei);
            sb.append(", mac_addr: ");
            sb.append(this.macAddr);
            sb.append(", androidId: ");
            sb.append(this.androidId);
            sb.append(", serial: ");
            sb.append(this.serial);
            sb.append(", cuid: ");
            sb.append(this.cuid);
            sb.append(", deviceId: ");
            sb.append(this.deviceId);
            sb.append(", base64 deviceId: ");
            sb.append(this.deviceIdBase);
            sb.append(", cloudId: ");
            sb.append(this.cloudId);
            sb.append(", version: ");
            sb.append(this.version);
            sb.append(", pkgName: ");
            sb.append(this.pkgName);
            sb.append(", timestamp: ");
            sb.append(this.timestamp);
            sb.append("]");
            return sb.toString();
        }

        /**
         * The keys must match those read in fromJson. A JSONException is caught, so the result may
         * lack the fields after the failing one.
         */
        public String toJson() {
            JSONObject jSONObj = new JSONObject();
            try {
                jSONObj.put("deviceId", this.deviceId);
                jSONObj.put("deviceId_base", this.deviceIdBase);
                jSONObj.put("cloudId", this.cloudId);
                jSONObj.put("imei", this.imei);
                jSONObj.put("mac_addr", this.macAddr);
                jSONObj.put("androidId", this.androidId);
                jSONObj.put("serial", this.serial);
                jSONObj.put("cuid", this.cuid);
                jSONObj.put("ver", this.version);
                jSONObj.put("pkgName", this.pkgName);
                jSONObj.put("timestamp", this.timestamp);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return jSONObj.toString();
        }

        /**
         * Returns null for empty text, invalid JSON, or a missing pkgName, deviceId or
         * deviceIdBase. A missing "ver" reads as 0, not the field default of 3.
         */
        static DeviceInfo fromJson(String json) {
            if (TextUtils.isEmpty(json)) {
                return null;
            }
            try {
                JSONObject jSONObj = new JSONObject(json);
                String deviceId = jSONObj.optString("deviceId");
                String deviceIdBase = jSONObj.optString("deviceId_base");
                String cloudId = jSONObj.optString("cloudId");
                String imei = jSONObj.optString("imei");
                String macAddr = jSONObj.optString("mac_addr");
                String androidId = jSONObj.optString("androidId");
                String serial = jSONObj.optString("serial");
                String cuid = jSONObj.optString("cuid");
                int version = jSONObj.optInt("ver");

                String pkgName = jSONObj.optString("pkgName");
                long timestamp = jSONObj.optLong("timestamp");
                if (TextUtils.isEmpty(pkgName) || TextUtils.isEmpty(deviceId) || TextUtils.isEmpty(deviceIdBase)) {
                    return null;
                }
                DeviceInfo ret = new DeviceInfo();
                ret.deviceId = deviceId;
                ret.deviceIdBase = deviceIdBase;
                ret.cloudId = cloudId;
                ret.imei = imei;
                ret.macAddr = macAddr;
                ret.androidId = androidId;
                ret.serial = serial;
                ret.cuid = cuid;
                ret.version = version;
                ret.pkgName = pkgName;
                ret.timestamp = timestamp;
                return ret;
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Checks the same three fields that fromJson requires.
         */
        public boolean isValid() {
            return !TextUtils.isEmpty(this.pkgName)
                    && !TextUtils.isEmpty(this.deviceId)
                    && !TextUtils.isEmpty(this.deviceIdBase);
        }

        /**
         * 按时间戳升序排列
         */
        @Override
        public int compareTo(DeviceInfo another) {
            return Long.compare(this.timestamp, another.timestamp);
        }
    }

}
