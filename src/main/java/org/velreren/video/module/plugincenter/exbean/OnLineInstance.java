/*
 * Holds the description of one plugin package version, built from JSON that comes either from the
 * network or from a local cache, and written back under the same keys by toQson so it can be
 * rebuilt later. The static create reads a class-name entry and picks which subclass to construct.
 * The constructor then fills the fields, picks ABI-specific download keys for network data, and
 * restores a saved state and download progress. At runtime the switchTo* methods replace
 * mPluginState and notify the one registered observer. The version lookups walk the owning
 * CertainPlugin's instance list, ordered through PluginVersionComparator, and the download checks
 * combine network type, server flags and a stored timestamp.
 */
package org.velreren.video.module.plugincenter.exbean;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.velreren.baselib.net.NetworkStatus;
import com.velreren.baselib.net.NetworkUtils2;
import com.velreren.qson.assist.QSONException;
import com.velreren.qson.assist.QsonObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.velreren.pluginlibrary.pm.PluginLiteInfo;
import org.velreren.pluginlibrary.utils.PluginLog;
import org.velreren.video.module.plugin.policy.PluginLocalPolicy;
import org.velreren.video.module.plugin.policy.PluginVersionComparator;
import org.velreren.video.module.plugincenter.exbean.download.PluginDownloadObject;
import org.velreren.video.module.plugincenter.exbean.state.BasePluginState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadFailedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadPausedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadedState;
import org.velreren.video.module.plugincenter.exbean.state.DownloadingState;
import org.velreren.video.module.plugincenter.exbean.state.InstallFailedState;
import org.velreren.video.module.plugincenter.exbean.state.InstalledState;
import org.velreren.video.module.plugincenter.exbean.state.InstallingState;
import org.velreren.video.module.plugincenter.exbean.state.OffLineState;
import org.velreren.video.module.plugincenter.exbean.state.OriginalState;
import org.velreren.video.module.plugincenter.exbean.state.UninstallFailedState;
import org.velreren.video.module.plugincenter.exbean.state.UninstalledState;
import org.velreren.video.module.plugincenter.exbean.state.UninstallingState;
import org.velreren.video.module.plugincenter.exbean.util.ClassNameUtils;

/**
 * compareTo is delegated to PluginVersionComparator, and that ordering drives the upgrade and
 * installed-version lookups below. Java serialization skips the transient observer and app proxy,
 * so both must be set again after an instance is deserialized that way.
 */
public class OnLineInstance implements Serializable, Comparable<OnLineInstance> {

    private static final String TAG = "OnLineInstance";
    /**
     * Milliseconds in one day, 86,400,000; the L on the last factor makes the product a long, and
     * allowedDownloadNotUnderWifi multiplies updateFrequency days by it.
     */
    private static final long ONE_DAY = 1000 * 60 * 60 * 24L;
    private static final String KEY_LOCAL = "local";
    private static final String KEY_UNINSTALL_FLAG = "remove";

    /**
     * These keys are shared by the constructor and toQson; renaming one stops cached JSON written
     * under the old key from being read back.
     */
    private static final String KEY_ID = "plugin_id";
    private static final String KEY_NAME = "plugin_name";
    private static final String KEY_DESC = "desc";
    private static final String KEY_PLUGIN_TYPE = "plugin_type";
    private static final String KEY_URL = "url";
    private static final String KEY_MD5 = "md5";
    private static final String KEY_CRC = "crc";
    private static final String KEY_SCRC = "scrc";
    /**
     * The *_64 keys are read only from network data on a 64-bit plugin; toQson writes the selected
     * values back under the plain keys, which is why the cache path reads only those.
     */
    private static final String KEY_URL_64 = "url_64";
    private static final String KEY_MD5_64 = "md5_64";
    private static final String KEY_CRC_64 = "crc_64";
    private static final String KEY_SCRC_64 = "scrc_64";
    private static final String KEY_TYPE = "type";
    private static final String KEY_PLUGIN_TOTAL_SIZE = "size";
    private static final String KEY_PLUGIN_TOTAL_SIZE_64 = "size_64";
    private static final String KEY_VER = "ver";
    private static final String KEY_ICON_URL = "icon_url";
    private static final String KEY_PLUGIN_ICON_URL = "plugin_icon_url";
    private static final String KEY_START_ICON = "start_icon";
    private static final String KEY_H5_URL = "h5_url";
    private static final String KEY_IS_DELIEVE_STARTUP = "s_pingback";
    private static final String KEY_PLUGIN_VER = "plugin_ver";
    private static final String KEY_PLUGIN_REFS = "baseplugins";
    private static final String KEY_GRAY_VER = "plugin_gray_ver";
    private static final String KEY_UPGRADE_TYPE = "upgrade_type";
    private static final String KEY_IS_BASE = "is_base";
    private static final String KEY_SUPPORT_MIN_VERSION = "l_ver";

    private static final String KEY_PATCHES = "patch";
    private static final String KEY_PATCH_MERGE_BASE_VER = "patch_base_ver";

    private static final String KEY_PRIORITY = "priority";
    private static final String KEY_LOCAL_PRIORITY = "local_priority";
    private static final String KEY_ERRORCODE = "errorcode";

    private static final String KEY_RECOVERY_MODE = "p_r";
    private static final String KEY_AUTOUNINSTALL = "uninstall";
    /**
     * create dispatches on the value under class.name by default; toQson fills it from its class
     * argument, while self_class.name is written from the runtime class on every call.
     */
    private static final String KEY_CLASS_NAME = "class.name";
    protected static final String KEY_PAK_NAME = "pak_name";
    protected static final String KEY_SELF_CLASS_NAME = "self_class.name";

    private static final String KEY_PLUGIN_VISIBLE = "invisible";
    private static final String KEY_SUFFIX_TYPE = "suffix_type";

    private static final String KEY_PATCH_URL = "patch_url";
    private static final String KEY_PATCH_MD5 = "patch_md5";
    private static final String KEY_PATCH_URL_64 = "patch_url_64";
    private static final String KEY_PATCH_MD5_64 = "patch_md5_64";

    private static final String KEY_ALLOW_DOWNLOAD_MOBILE = "c_dl_mn";
    private static final String KEY_ALLOWED_DOWNLOAD_AUTO = "c_dl_at";
    private static final String KEY_UPDATE_FREQUENCY = "dl_mn_step";
    /**
     * Key for the epoch-millisecond timestamp that throttles mobile-network downloads; it survives
     * reloads because toQson writes it and the constructor reads it back.
     */
    private static final String KEY_PREVIOUS_ALLOWED_DOWNLOAD_MOBILE = "PREVIOUS_ALLOWED_DOWNLOAD_NOT_UNDER_WIFI";

    private static final String KEY_APK_PATH = "apk_path";
    private static final String KEY_APK_PKG_NAME = "apk_pkg_name";
    private static final String KEY_APK_VERSION = "apk_version";
    private static final String KEY_PLUGIN_PATH = "plugin_path";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_FROM_SOURCE = "from_source";

    public static final int FROM_CACHE = 1;
    public static final int FROM_ASSET = 2;
    public static final int FROM_SDCARD = 3;
    public static final int FROM_NETWORK = 4;

    /**
     * Accepted values of allowedDownloadMobile; allowedDownloadNotUnderWifi refuses any other
     * value, and refuses ALL unless the package is a system package.
     */
    private static final int ALLOWED_MOBILE_NET_TYPE_ALL = 0;
    private static final int ALLOWED_MOBILE_NET_TYPE_NONE = 1;
    private static final int ALLOWED_MOBILE_NET_TYPE_4G = 2;
    private static final int ALLOWED_MOBILE_NET_TYPE_4G_3G = 3;

    public String id = "";
    public String name = "";
    public String desc = "";
    public int plugin_type = 0;
    public String packageName = "";
    public String plugin_ver = "";
    public String plugin_gray_ver = "";
    public String url = "";
    public String md5 = "";
    public String crc = "";
    public String scrc = "";
    public String icon_url = "";
    public String plugin_icon_url = "";
    public String h5_url = "";
    public int is_base = 0;

    /**
     * 插件依赖关系，逗号分隔
     */
    public String plugin_refs = null;
    public int invisible = 0;
    public int isAllowUninstall = 0;
    public int autoUninstall = 0;
    public int start_icon = 0;
    public int type = 0;
    public int upgrade_type = 0;
    public int priority = 1;
    public int local_priority = 1;
    public int recoveryMode = 0;
    /**
     * 是否允许移动网络下载更新，3G还是4G，0代表都允许
     */
    public int allowedDownloadMobile = ALLOWED_MOBILE_NET_TYPE_ALL;
    /**
     * 是否允许静默安装，1代表允许
     */
    public int allowedDownloadAuto = 1;
    /**
     * 移动网络下载策略，N天更新一次
     */
    protected double updateFrequency = 3D;
    public int is_deliver_startup = 0;
    public String patches = "";
    public String patch_url = "";
    public String patch_md5 = "";
    public String mergeBaseVer = "";
    public String mSuffixType = "";

    public int ver = 0;
    public int local = 0;
    /**
     * Stays -1 until a failed state parses a code out of its reason in mappingErrorCode; it is
     * persisted and restored with -1 as the fallback.
     */
    public int errorCode = -1;

    /**
     * Owning plugin group: it supplies the ABI choice, the host's minimum version and the sibling
     * instance list used by the version lookups, and it receives the reuse flag computed from
     * network data.
     */
    public CertainPlugin certainPlugin;
    public String srcApkPath;
    public String srcApkPkgName;
    public String srcApkVersion;
    public String app_ver;
    public int fromSource;
    public String pluginPath;
    public String support_min_version;

    /**
     * Filled from the ABI-specific size key; a zero here makes the constructor restore the state
     * with a file-validation reason, and getDownloadTotalBytes falls back to it.
     */
    public long pluginTotalSize;

    /**
     * Epoch milliseconds of the last time a mobile-network download was allowed; it keeps its
     * initial 0 when the JSON lacks the key, so the first check passes once enough time has
     * elapsed.
     */
    protected long previousAllowedDownloadMobile;

    /**
     * Holds one observer at a time; registering another replaces it.
     */
    public transient PluginObserver mPluginObserver;
    /**
     * The base constructor sets an OriginalState before anything else, and later assignments only
     * put new objects here, so toQson can dereference it without a null check.
     */
    public BasePluginState mPluginState;
    public PluginDownloadObject mPluginDownloadObject;
    protected transient AppProxy mAppProxy;

    public static final int TYPE_APK = 0;
    public static final int TYPE_SO = 1;
    public static final int TYPE_DEX = 2;

    /**
     * Dispatches on the class.name entry that toQson writes.
     */
    public static OnLineInstance create(CertainPlugin certainPlugin, Object element) {
        return create(certainPlugin, element, KEY_CLASS_NAME);
    }

    /**
     * Returns null when the class name is missing, legacy or unknown outside debug builds, so
     * callers must handle a null result. The field argument lets the caller choose a different
     * entry, such as the self_class.name value that toQson also writes.
     */
    public static OnLineInstance create(CertainPlugin certainPlugin, Object element, String classNameField) {
        JsonWrapper el = new JsonWrapper(element);
        OnLineInstance mInstance = null;
        String localName = el.getString(classNameField);
        // The compat lookup maps the stored name to a current class name; a null result is treated
        // below as an unusable legacy name rather than an unknown class.
        String className = ClassNameUtils.getCompatClassName(localName);
        if (TextUtils.equals(className, OnLineInstance.class.getName())) {
            // 在线过来的插件信息
            mInstance = new OnLineInstance(certainPlugin, el);
            PluginLog.log(TAG, "OnLineInstance create online :" + mInstance.packageName);
        } else if (TextUtils.equals(className, BuiltInInstance.class.getName())) {
            // 内置过来的插件信息
            mInstance = new BuiltInInstance(certainPlugin, el);
            PluginLog.log(TAG, "OnLineInstance create Builtin :" + mInstance.packageName);
        } else if (TextUtils.equals(className, RelyOnInstance.class.getName())) {
            mInstance = new RelyOnInstance(certainPlugin, el);
            PluginLog.log(TAG, "OnLineInstance create RelyOnInstance :" + mInstance.packageName);
        } else if (TextUtils.equals(className, SdcardInstance.class.getName())) {
            // sdcard上的插件信息
            mInstance = new SdcardInstance(certainPlugin, el);
            PluginLog.log(TAG, "OnLineInstance create SdcardInstance :" + mInstance.packageName);
        } else {
            // unsupported OnLineInstance type
            if (className == null) {
                PluginLog.log(TAG, "unable create from legacy class name " + localName);
            } else {
                // In debug builds an unexpected class name fails fast with an exception; release
                // builds only log it and fall through to return null.
                if (PluginLog.isDebug()) {
                    throw new IllegalArgumentException("unknown OnLineInstance class: " + className);
                } else {
                    // 非调试模式不抛异常，只打印日志
                    PluginLog.log(TAG, String.format("unknown OnlineInstance class %s from %s", className, localName));
                }
            }
        }

        return mInstance;
    }

    /**
     * Setting OriginalState first guarantees mPluginState is non-null even if the JSON-driven
     * restore in the other constructor yields nothing. No observer can be registered yet, so no
     * notification is sent.
     */
    protected OnLineInstance(CertainPlugin certainPlugin) {
        this.certainPlugin = certainPlugin;
        switchToOriginalState("initialize");
    }

    public OnLineInstance(CertainPlugin certainPlugin, Object element) {
        // The base constructor runs first, so this instance already has a state when the restore
        // near the end decides whether to replace it.
        this(certainPlugin);

        JsonWrapper mJsonWrapper = new JsonWrapper(element);
        this.id = mJsonWrapper.getString(KEY_ID);
        this.name = mJsonWrapper.getString(KEY_NAME);
        this.plugin_type = mJsonWrapper.getInt(KEY_PLUGIN_TYPE);
        this.type = mJsonWrapper.getInt(KEY_TYPE);
        this.ver = mJsonWrapper.getInt(KEY_VER);
        this.desc = mJsonWrapper.getString(KEY_DESC);
        this.icon_url = mJsonWrapper.getString(KEY_ICON_URL);
        this.plugin_icon_url = mJsonWrapper.getString(KEY_PLUGIN_ICON_URL);
        this.h5_url = mJsonWrapper.getString(KEY_H5_URL);

        this.isAllowUninstall = mJsonWrapper.getInt(KEY_UNINSTALL_FLAG);
        this.autoUninstall = mJsonWrapper.getInt(KEY_AUTOUNINSTALL);
        this.local = mJsonWrapper.getInt(KEY_LOCAL);
        this.start_icon = mJsonWrapper.getInt(KEY_START_ICON);
        this.upgrade_type = mJsonWrapper.getInt(KEY_UPGRADE_TYPE);

        // Passing the current field value as the default keeps the field initializer when the key
        // is absent; the same pattern is used for is_base, the download flags, updateFrequency and
        // the timestamp.
        this.invisible = mJsonWrapper.getInt(KEY_PLUGIN_VISIBLE, this.invisible);
        this.mSuffixType = mJsonWrapper.getString(KEY_SUFFIX_TYPE);
        this.packageName = mJsonWrapper.getString(KEY_PAK_NAME);
        this.plugin_gray_ver = mJsonWrapper.getString(KEY_GRAY_VER);
        this.plugin_ver = mJsonWrapper.getString(KEY_PLUGIN_VER);
        this.plugin_refs = mJsonWrapper.getString(KEY_PLUGIN_REFS);
        this.is_base = mJsonWrapper.getInt(KEY_IS_BASE, is_base);
        this.allowedDownloadMobile = mJsonWrapper.getInt(KEY_ALLOW_DOWNLOAD_MOBILE, allowedDownloadMobile);
        this.allowedDownloadAuto = mJsonWrapper.getInt(KEY_ALLOWED_DOWNLOAD_AUTO, allowedDownloadAuto);
        this.updateFrequency = mJsonWrapper.getDouble(KEY_UPDATE_FREQUENCY, updateFrequency);
        this.previousAllowedDownloadMobile = mJsonWrapper.getLong(KEY_PREVIOUS_ALLOWED_DOWNLOAD_MOBILE, previousAllowedDownloadMobile);

        this.srcApkPath = mJsonWrapper.getString(KEY_APK_PATH);
        this.srcApkPkgName = mJsonWrapper.getString(KEY_APK_PKG_NAME);
        this.srcApkVersion = mJsonWrapper.getString(KEY_APK_VERSION);
        this.app_ver = mJsonWrapper.getString(KEY_APP_VERSION);
        this.pluginPath = mJsonWrapper.getString(KEY_PLUGIN_PATH);
        this.support_min_version = mJsonWrapper.getString(KEY_SUPPORT_MIN_VERSION);
        this.is_deliver_startup = mJsonWrapper.getInt(KEY_IS_DELIEVE_STARTUP, is_deliver_startup);

        this.patches = mJsonWrapper.getString(KEY_PATCHES);
        this.mergeBaseVer = mJsonWrapper.getString(KEY_PATCH_MERGE_BASE_VER);
        this.priority = mJsonWrapper.getInt(KEY_PRIORITY);
        this.errorCode = mJsonWrapper.getInt(KEY_ERRORCODE, -1);
        this.recoveryMode = mJsonWrapper.getInt(KEY_RECOVERY_MODE, recoveryMode);

        // Fresh server data carries separate 32-bit and 64-bit entries, while cached data was
        // written by toQson with the selected values under the plain keys, so the two sources need
        // different readers.
        if (certainPlugin.isFromNetwork()) {
            initParamsByAbi(mJsonWrapper);
        } else {
            initParamsFromCache(mJsonWrapper);
        }

        // autoUninstall>0 时关闭自动下载
        if (this.autoUninstall > 0) {
            this.allowedDownloadAuto = 0;
        }
        //parser pluginState && FileDownloadStatus json object
        String pluginStateName = mJsonWrapper.getString("mPluginState.class_name", null);
        BasePluginState mPluginState;
        // The restored class name is kept, but the reason depends on how complete the data is. An
        // empty url or a zero size gets the file-validation reason, an empty md5 gets the
        // signature-validation reason, and only complete data reuses the saved mStateReason.
        if (TextUtils.isEmpty(url) || pluginTotalSize == 0) {
            mPluginState = BasePluginState.create(this, ClassNameUtils.getCompatClassName(pluginStateName), "downloaded_plugin_file_not_pass_validate");
        } else if (TextUtils.isEmpty(md5)) {
            mPluginState = BasePluginState.create(this, ClassNameUtils.getCompatClassName(pluginStateName), "downloaded_plugin_sign_not_pass_validate");
        } else {
            String reason = mJsonWrapper.getString("mPluginState.mStateReason");
            mPluginState = BasePluginState.create(this, ClassNameUtils.getCompatClassName(pluginStateName), reason);
        }
        // When no state can be built from the saved class name, the OriginalState from the base
        // constructor stays in place.
        if (mPluginState != null) {
            this.mPluginState = mPluginState;
        }
        // Rebuilds download progress from the flattened mFileDownloadStatus.* keys, the same keys
        // toQson writes when a download object exists.
        mPluginDownloadObject = new PluginDownloadObject();
        mPluginDownloadObject.downloadPath = mJsonWrapper.getString("mFileDownloadStatus.downloadPath");
        mPluginDownloadObject.reason = mJsonWrapper.getInt("mFileDownloadStatus.reason");
        mPluginDownloadObject.currentStatus = mJsonWrapper.getInt("mFileDownloadStatus.status");
        mPluginDownloadObject.downloadedBytes = mJsonWrapper.getLong("mFileDownloadStatus.bytes_downloaded_so_far");
        mPluginDownloadObject.totalSizeBytes = mJsonWrapper.getLong("mFileDownloadStatus.total_size_bytes");
        mPluginDownloadObject.originalUrl = mJsonWrapper.getString("mFileDownloadStatus.originalUrl");
        mPluginDownloadObject.downloadUrl = mJsonWrapper.getString("mFileDownloadStatus.downloadUrl");
        mPluginDownloadObject.errorCode = mJsonWrapper.getString("mFileDownloadStatus.errorCode");
    }

    private void initParamsByAbi(JsonWrapper mJsonWrapper) {
        // Each download field chooses between the *_64 and plain key from the same 64-bit flag, so
        // url, md5, crc, size and patch data always come from one ABI.
        this.url = mJsonWrapper.getString(certainPlugin.getIs64Bit() ? KEY_URL_64 : KEY_URL);
        this.md5 = mJsonWrapper.getString(certainPlugin.getIs64Bit() ? KEY_MD5_64 : KEY_MD5);
        this.crc = mJsonWrapper.getString(certainPlugin.getIs64Bit() ? KEY_CRC_64 : KEY_CRC);
        this.scrc = mJsonWrapper.getString(certainPlugin.getIs64Bit() ? KEY_SCRC_64 : KEY_SCRC);
        this.pluginTotalSize = mJsonWrapper.getLong(certainPlugin.getIs64Bit() ? KEY_PLUGIN_TOTAL_SIZE_64 : KEY_PLUGIN_TOTAL_SIZE);
        this.patch_url = mJsonWrapper.getString(certainPlugin.getIs64Bit() ? KEY_PATCH_URL_64 : KEY_PATCH_URL);
        this.patch_md5 = mJsonWrapper.getString(certainPlugin.getIs64Bit() ? KEY_PATCH_MD5_64 : KEY_PATCH_MD5);
        // 32位与64位包大小和md5一致时可复用
        initPluginReuseFlag(mJsonWrapper);
    }

    private void initParamsFromCache(JsonWrapper mJsonWrapper) {
        this.url = mJsonWrapper.getString(KEY_URL);
        this.md5 = mJsonWrapper.getString(KEY_MD5);
        this.crc = mJsonWrapper.getString(KEY_CRC);
        this.scrc = mJsonWrapper.getString(KEY_SCRC);
        this.pluginTotalSize = mJsonWrapper.getLong(KEY_PLUGIN_TOTAL_SIZE);
        this.patch_url = mJsonWrapper.getString(KEY_PATCH_URL);
        this.patch_md5 = mJsonWrapper.getString(KEY_PATCH_MD5);
    }

    private void initPluginReuseFlag(JsonWrapper mJsonWrapper) {
        // Reads both ABIs' raw keys whatever the device ABI is. For example, size 1000 and size_64
        // 1000 with equal md5 strings mark the plugin reusable; any difference in size or md5
        // marks it not reusable.
        long pluginTotalSize32 = mJsonWrapper.getLong("size");
        long pluginTotalSize64 = mJsonWrapper.getLong("size_64");
        String md5 = mJsonWrapper.getString("md5");
        String md5_64 = mJsonWrapper.getString("md5_64");
        boolean canBeReused = (pluginTotalSize32 == pluginTotalSize64) && TextUtils.equals(md5, md5_64);
        this.certainPlugin.setCanBeReused(canBeReused);
    }

    /**
     * Produces the flat map the constructor reads back; the clazz argument only changes the
     * class.name entry, so create can rebuild a different subclass than the runtime one.
     */
    protected QsonObject toQson(Class clazz) {
        QsonObject json = new QsonObject();
        try {
            json.put(KEY_CLASS_NAME, (clazz == null ? getClass() : clazz).getName());
            json.put(KEY_SELF_CLASS_NAME, getClass().getName());
            json.put(KEY_ID, id);
            json.put(KEY_NAME, this.name);
            json.putInt(KEY_PLUGIN_TYPE, plugin_type);
            json.put(KEY_CRC, this.crc);
            json.put(KEY_SCRC, this.scrc);
            json.putInt(KEY_TYPE, type);

            //plugin core info
            json.putInt(KEY_VER, ver);
            json.put(KEY_DESC, desc);
            json.put(KEY_ICON_URL, icon_url);
            json.put(KEY_PLUGIN_ICON_URL, plugin_icon_url);
            json.put(KEY_H5_URL, h5_url);

            /**
             * plugin download info
             */
            json.put(KEY_URL, this.url);

            //plugin local info
            json.putInt(KEY_UNINSTALL_FLAG, isAllowUninstall);
            json.putLong(KEY_PLUGIN_TOTAL_SIZE, pluginTotalSize);
            json.putInt(KEY_LOCAL, local);
            json.putInt(KEY_START_ICON, start_icon);

            //plugin extra info
            json.putInt(KEY_UPGRADE_TYPE, upgrade_type);
            json.putInt(KEY_PLUGIN_VISIBLE, invisible);
            json.put(KEY_SUFFIX_TYPE, this.mSuffixType);
            json.put(KEY_PAK_NAME, packageName);
            json.put(KEY_GRAY_VER, plugin_gray_ver);
            json.put(KEY_PLUGIN_VER, plugin_ver);

            json.put(KEY_PLUGIN_REFS, plugin_refs);
            json.putInt(KEY_IS_BASE, is_base);
            json.putInt(KEY_ALLOW_DOWNLOAD_MOBILE, allowedDownloadMobile);
            json.putInt(KEY_ALLOWED_DOWNLOAD_AUTO, allowedDownloadAuto);
            json.putInt(KEY_AUTOUNINSTALL, autoUninstall);

            json.putDouble(KEY_UPDATE_FREQUENCY, updateFrequency);
            json.putLong(KEY_PREVIOUS_ALLOWED_DOWNLOAD_MOBILE, previousAllowedDownloadMobile);

            json.put(KEY_APK_PATH, this.srcApkPath);
            json.put(KEY_APK_PKG_NAME, this.srcApkPkgName);
            json.put(KEY_APK_VERSION, this.srcApkVersion);
            json.put(KEY_APP_VERSION, this.app_ver);
            json.put(KEY_PLUGIN_PATH, pluginPath);

            json.putInt(KEY_IS_DELIEVE_STARTUP, is_deliver_startup);
            json.put(KEY_SUPPORT_MIN_VERSION, support_min_version);

            json.put(KEY_MD5, md5);
            json.put(KEY_PATCH_URL, patch_url);
            json.put(KEY_PATCH_MD5, patch_md5);

            json.put(KEY_PATCHES, patches);
            json.put(KEY_PATCH_MERGE_BASE_VER, mergeBaseVer);

            json.putInt(KEY_PRIORITY, priority);
            json.putInt(KEY_LOCAL_PRIORITY, local_priority);
            json.putInt(KEY_ERRORCODE, errorCode);
            json.putInt(KEY_RECOVERY_MODE, recoveryMode);

            //plugin state
            json.put("mPluginState.name", mPluginState.getName());
            json.put("mPluginState.class_name", mPluginState.getClass().getName());
            json.put("mPluginState.mStateReason", mPluginState.mStateReason);
            json.putInt("mPluginState.mStateLevel", mPluginState.mStateLevel);
            json.putLong("mPluginState.mDuration", System.currentTimeMillis() - mPluginState.mTime);

            //file download state
            if (mPluginDownloadObject != null) {
                json.put("mFileDownloadStatus.downloadPath", mPluginDownloadObject.downloadPath);
                json.putInt("mFileDownloadStatus.reason", mPluginDownloadObject.reason);
                json.putInt("mFileDownloadStatus.status", mPluginDownloadObject.currentStatus);
                json.putLong("mFileDownloadStatus.bytes_downloaded_so_far", mPluginDownloadObject.downloadedBytes);
                json.putLong("mFileDownloadStatus.total_size_bytes", mPluginDownloadObject.totalSizeBytes);
                json.put("mFileDownloadStatus.originalUrl", mPluginDownloadObject.originalUrl);
                json.put("mFileDownloadStatus.downloadUrl", mPluginDownloadObject.downloadUrl);
                json.put("mFileDownloadStatus.errorCode", mPluginDownloadObject.errorCode);
            }
        } catch (QSONException e) {
            e.printStackTrace();
        }
        return json;
    }

    /**
     * 返回序列化对象的时候，使用QsonObject,而不是原生的JSONObeject
     */
    public String toJsonStr() {
        // Serializes via QsonObject and converts to a standard JSONObject before producing the
        // string.
        return toQson(null).toJSONObject().toString();
    }

    public String toJsonStr(Class clazz) {
        return toQson(clazz).toJSONObject().toString();
    }

    public String toQsonStr() {
        return toQsonStr(null);
    }

    /**
     * Uses QsonObject's own string form instead of converting to JSONObject as toJsonStr does.
     */
    public String toQsonStr(Class clazz) {
        QsonObject json = toQson(clazz);
        return json.toString();
    }

    @Override
    public String toString() {
        // Passing getClass() makes class.name equal the runtime class, so the output rebuilds the
        // same subclass through create.
        return toJsonStr(getClass());
    }

    /**
     * Copies selected fields from the newer description into this one and returns this if any of
     * them differed, or null when nothing changed. Fields such as ver, packageName, plugin_ver,
     * crc and the state are not compared and keep their current values.
     */
    public OnLineInstance update(OnLineInstance instance) {
        OnLineInstance upDateObj = null;
        if (!TextUtils.equals(this.name, instance.name)) {
            this.name = instance.name;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin name:%s", instance.name);
        }

        if (!TextUtils.equals(this.desc, instance.desc)) {
            this.desc = instance.desc;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin desc:%s", instance.desc);
        }

        if (this.plugin_type != instance.plugin_type) {
            this.plugin_type = instance.plugin_type;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin type:%s", instance.plugin_type);
        }

        if (!TextUtils.equals(this.support_min_version, instance.support_min_version)) {
            this.support_min_version = instance.support_min_version;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin support_min_version:%s", instance.support_min_version);
        }

        if (this.is_deliver_startup != instance.is_deliver_startup) {
            this.is_deliver_startup = instance.is_deliver_startup;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin is_deliver_startup:%d", instance.is_deliver_startup);
        }

        if (this.allowedDownloadMobile != instance.allowedDownloadMobile) {
            this.allowedDownloadMobile = instance.allowedDownloadMobile;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin allowedDownloadMobile:%d", instance.allowedDownloadMobile);
        }

        if (this.allowedDownloadAuto != instance.allowedDownloadAuto) {
            this.allowedDownloadAuto = instance.allowedDownloadAuto;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin allowedDownloadAuto: %d", instance.allowedDownloadAuto);
        }

        // updateFrequency is a double, so it is compared with a 1e-7 tolerance instead of exact
        // equality.
        if (Math.abs(updateFrequency - instance.updateFrequency) > 0.0000001) {
            this.updateFrequency = instance.updateFrequency;
            upDateObj = this;
        }

        if (this.invisible != instance.invisible) {
            this.invisible = instance.invisible;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin invisible:%d", instance.invisible);
        }

        if (this.isAllowUninstall != instance.isAllowUninstall) {
            this.isAllowUninstall = instance.isAllowUninstall;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin isAllowUninstall:%d", instance.isAllowUninstall);
        }

        if (this.autoUninstall != instance.autoUninstall) {
            this.autoUninstall = instance.autoUninstall;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin autoUninstall:%d", instance.autoUninstall);
        }

        if (this.start_icon != instance.start_icon) {
            this.start_icon = instance.start_icon;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin start_icon:%d", instance.start_icon);
        }

        if (!TextUtils.equals(this.patches, instance.patches)) {
            this.patches = instance.patches;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin patches:%s", instance.patches);
        }

        if (!TextUtils.equals(url, instance.url)) {
            this.url = instance.url;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin download url:%s", instance.url);
        }

        if (!TextUtils.equals(this.icon_url, instance.icon_url)) {
            this.icon_url = instance.icon_url;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin icon_url:%s", instance.icon_url);
        }

        if (!TextUtils.equals(this.plugin_icon_url, instance.plugin_icon_url)) {
            this.plugin_icon_url = instance.plugin_icon_url;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin plugin_icon_url:%s", instance.plugin_icon_url);
        }

        if (!TextUtils.equals(this.h5_url, instance.h5_url)) {
            this.h5_url = instance.h5_url;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin plugin_icon_url:%s", instance.h5_url);
        }

        if (!TextUtils.equals(this.plugin_refs, instance.plugin_refs)) {
            this.plugin_refs = instance.plugin_refs;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin plugin_refs:%s", instance.plugin_refs);
        }

        if (this.pluginTotalSize != instance.pluginTotalSize) {
            this.pluginTotalSize = instance.pluginTotalSize;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin totalSize:%d", instance.pluginTotalSize);
        }

        if (!TextUtils.equals(this.md5, instance.md5)) {
            this.md5 = instance.md5;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin md5:%s", instance.md5);
        }

        if (this.priority != instance.priority) {
            this.priority = instance.priority;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin priority:%d", instance.priority);
        }

        if (this.recoveryMode != instance.recoveryMode) {
            this.recoveryMode = instance.recoveryMode;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin p_r:%s", instance.recoveryMode);
        }

        // A different download object is adopted only when it carries a download path, so an
        // empty object from fresh data does not replace the current progress.
        if (this.mPluginDownloadObject != instance.mPluginDownloadObject && instance.mPluginDownloadObject != null
                && !TextUtils.isEmpty(instance.mPluginDownloadObject.downloadPath)) {
            this.mPluginDownloadObject = instance.mPluginDownloadObject;
            upDateObj = this;
            PluginLog.logFormat(TAG, "update plugin mPluginDownloadObject:%s", instance.mPluginDownloadObject);
        }

        // These two are copied unconditionally and never make the method report a change.
        this.fromSource = instance.fromSource;
        this.app_ver = instance.app_ver;
        return upDateObj;
    }


    /**
     * Asks PluginLocalPolicy whether this package's plugin_ver is supported by the host version
     * supplied by the owning CertainPlugin.
     */
    public boolean isSupportMinVersion() {
        String hostApiVersion = certainPlugin.getSupportMinVersion();
        return PluginLocalPolicy.isSupported(this.packageName, this.plugin_ver, hostApiVersion);
    }

    /**
     * Replaces this instance inside the owning CertainPlugin's list with the sdcard copy and hands
     * the new one back to the caller.
     */
    public OnLineInstance loadSdcardInstance(SdcardInstance newInstance) {
        certainPlugin.replaceOnlineInstance(this, newInstance);
        return newInstance;
    }

    public OnLineInstance unloadSdcardInstance() {
        // In this class there is nothing sdcard-loaded to unload, so the result is null.
        return null;
    }

    /**
     * Splits the comma-separated plugin_refs and drops empty pieces, so "a,,b" yields [a, b] and a
     * null or empty value yields an empty list.
     */
    public List<String> getPluginRefs() {
        List<String> list = new ArrayList<String>();
        if (!TextUtils.isEmpty(this.plugin_refs)) {
            String[] array = this.plugin_refs.split(",");
            for (String basePkg : array) {
                if (!TextUtils.isEmpty(basePkg)) {
                    list.add(basePkg);
                }
            }
        }
        return list;
    }

    public boolean isFromSdcard() {
        return false;
    }

    /**
     * 自动卸载
     *
     * @return true允许自动卸载，false 不允许
     */
    public boolean shouldAutoUninstall() {
        // Only exactly 1 counts here, whereas the constructor disables automatic download for any
        // value above 0.
        return autoUninstall == 1;
    }

    /**
     * @param isAutoMode 是否自动下载
     * @return true: 可以下载；false : 不能下载
     */
    public boolean allowedDownloadNotUnderWifi(Context context, boolean isAutoMode) {
        // 自动模式且处于计费网络时不走流量下载策略
        if (isAutoMode && underMeteredNetwork(context)) {
            return false;
        }
        boolean underStrategyAllowed = false;
        // Picks whether the server policy allows mobile downloads at all; ALL is granted only to
        // system packages, NONE and unknown values are refused, and both 4G values are allowed.
        switch (allowedDownloadMobile) {
            case ALLOWED_MOBILE_NET_TYPE_ALL:
                if (PluginLocalPolicy.isSystemPackage(this.packageName)) { //仅系统包按更新频率允许下载
                    underStrategyAllowed = true;
                }
                break;
            case ALLOWED_MOBILE_NET_TYPE_NONE:
                break;
            case ALLOWED_MOBILE_NET_TYPE_4G:
            case ALLOWED_MOBILE_NET_TYPE_4G_3G:
                underStrategyAllowed = true;
                break;
        }
        if (underStrategyAllowed) {
            long currentTime = System.currentTimeMillis();
            long allowedExtra = this.previousAllowedDownloadMobile;
            // Throttles to one allowed download per updateFrequency days. With the default 3, the
            // threshold is 3 × 86,400,000 = 259,200,000 ms; a call within that window after the
            // last success returns false.
            if (currentTime - allowedExtra > (updateFrequency * ONE_DAY)) {
                // Records the grant in memory, so a second call immediately afterwards returns
                // false; the timestamp persists only once toQson is called again.
                previousAllowedDownloadMobile = currentTime;
                return true;
            }
        }
        return false;
    }

    private boolean underMeteredNetwork(Context mContext) {
        NetworkStatus networkStatus = NetworkUtils2.getNetworkStatus(mContext);
        // Any status other than OFF or WIFI counts as metered.
        return !(NetworkStatus.OFF == networkStatus || NetworkStatus.WIFI == networkStatus);
    }

    public boolean allowedDownloadAutomatic() {
        // Requires no auto-uninstall flag at all (0, not just "not 1") and the server's
        // automatic-download flag set to 1.
        return this.autoUninstall == 0 && allowedDownloadAuto == 1;
    }

    /**
     * update original status of plugin install/Uninstall/download ...
     *
     * @param reason : reason of why update original status
     */
    public void switchToOriginalState(String reason) {
        // Each switchTo* method builds a fresh state object and then notifies the observer if one
        // is registered, so observers always see the new state.
        mPluginState = new OriginalState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    /**
     * Uninstall plugin from manager
     *
     * @param reason UninstallingState
     */
    public void switchToUninstallingState(String reason) {
        mPluginState = new UninstallingState(this, reason);
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToUninstalledState(String reason) {
        mPluginState = new UninstalledState(this, reason);
        // Leaving an installed plugin also clears the progress count, so a later download starts
        // from 0 bytes in getDownloadedBytes.
        if (mPluginDownloadObject != null) {
            mPluginDownloadObject.downloadedBytes = 0;
        }
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToUninstallFailedState(String reason) {
        mPluginState = new UninstallFailedState(this, reason);
        if (mPluginDownloadObject != null) {
            mPluginDownloadObject.downloadedBytes = 0;
        }
        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToInstallingState(String reason) {
        mPluginState = new InstallingState(this, reason);

        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToInstalledState(String reason) {
        mPluginState = new InstalledState(this, reason);

        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToInstallFailedState(String reason) {
        mPluginState = new InstallFailedState(this, reason);
        // Runs after the new state is set; the state here is not a DownloadFailedState, so
        // mappingErrorCode parses the reason text itself.
        errorCode = mappingErrorCode(reason);

        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToDownloadingState(String reason, PluginDownloadObject mPluginDownloadObject) {
        this.mPluginDownloadObject = mPluginDownloadObject;
        BasePluginState previousState = mPluginState;
        mPluginState = new DownloadingState(this, reason);

        // Repeated downloading updates keep the first entry's mTime, so the mDuration written by
        // toQson covers the whole download rather than the latest progress tick.
        if (previousState instanceof DownloadingState) {
            mPluginState.mTime = previousState.mTime;
        }

        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToDownloadedState(String reason, PluginDownloadObject mPluginDownloadObject) {
        this.mPluginDownloadObject = mPluginDownloadObject;

        // A download object with a path wins and overwrites pluginPath; without one, the existing
        // pluginPath must already be set.
        if (mPluginDownloadObject != null && !TextUtils.isEmpty(mPluginDownloadObject.downloadPath)) {
            pluginPath = mPluginDownloadObject.downloadPath;
        } else if (TextUtils.isEmpty(pluginPath)) {
            // Thrown before the state is replaced, so the previous state remains.
            throw new IllegalStateException("pluginPath is empty and downloadObject path is null");
        }

        mPluginState = new DownloadedState(this, reason);

        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToDownloadPausedState(String reason, PluginDownloadObject mPluginDownloadObject) {
        this.mPluginDownloadObject = mPluginDownloadObject;
        mPluginState = new DownloadPausedState(this, reason);

        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToDownloadFailedState(String reason, PluginDownloadObject mPluginDownloadObject) {
        this.mPluginDownloadObject = mPluginDownloadObject;
        mPluginState = new DownloadFailedState(this, reason);
        // The state is set to DownloadFailedState first, so mappingErrorCode takes the code from
        // the download object's error reason when that object is present.
        errorCode = mappingErrorCode(reason);

        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    public void switchToOffLineState(String reason) {
        mPluginState = new OffLineState(this, reason);

        if (mPluginObserver != null) {
            mPluginObserver.onPluginStateChanged(this);
        }
    }

    /**
     * Maps a failure reason to a numeric code: fixed validation and patch reasons get fixed codes,
     * and anything else is parsed from text. Example: reason "failed code: 1005-2" gives the text
     * after "code:", "1005-2", then the part before "-", so 1005. For "x#1234#y" the second piece,
     * 1234, is used. Unparsable text leaves -1.
     */
    private int mappingErrorCode(String reason) {
        int errorCode = -1;
        if (TextUtils.isEmpty(reason) || TextUtils.equals(reason, "fallback state when restore from local")) {
            return errorCode;
        }

        if (TextUtils.equals(reason, "downloaded_plugin_file_not_pass_validate")) {
            errorCode = 2000;
        } else if (TextUtils.equals(reason, "downloaded_plugin_sign_not_pass_validate")) {
            errorCode = 2003;
        } else if (TextUtils.equals(reason, "downloaded_plugin_old_file_not_pass_validate")) {
            errorCode = 3001;
        } else if (TextUtils.equals(reason, "downloaded_plugin_patch_file_not_pass_validate")) {
            errorCode = 3000;
        } else if (TextUtils.equals(reason, "downloaded_plugin_patch_sign_not_pass_validate")) {
            errorCode = 3002;
        } else if (TextUtils.equals(reason, "plugin_patch_merge_failed")) {
            errorCode = 3003;
        } else {
            String temp;
            if (mPluginState instanceof DownloadFailedState && mPluginDownloadObject != null) {
                temp = mPluginDownloadObject.getErrorReason().trim();
            } else {
                int index = reason.indexOf("code:");
                // The "code:" marker is only honoured when it appears after the start of the
                // reason; otherwise the whole trimmed reason is parsed.
                temp = index > 0 ? reason.substring(index + "code:".length()).trim() : reason.trim();
            }

            if (temp.contains("#")) {
                String[] splits = temp.split("#");
                temp = splits.length >= 2 ? splits[1] : splits[0];
            } else if (temp.contains("-")) {
                temp = temp.split("-")[0];
            }

            try {
                // A NumberFormatException is printed and the method returns its initial -1.
                errorCode = Integer.parseInt(temp.trim());
            } catch (NumberFormatException e) {
                e.printStackTrace();

            }

        }

        return errorCode;
    }

    /**
     * Returns the owning plugin's highest version only when it is newer than this instance and not
     * yet installed; otherwise null.
     */
    public OnLineInstance getUpgradeInstance() {
        OnLineInstance instance = certainPlugin.getHighestVersionInstance();
        if (instance == null || compareTo(instance) >= 0) return null;
        // 最高版本已安装时无需升级
        return instance.mPluginState instanceof InstalledState ? null : instance;
    }

    /**
     * 获取比当前实例版本还高的可用（已安装）实例，没有的话，返回 null
     */
    public OnLineInstance getHigherVersionInstalledInstance() {
        // Scans from the end of the list down to just after this instance and overwrites the
        // result on each match, so the match closest to this instance wins. If this instance is
        // not in the list, indexOf is -1 and the whole list is scanned.
        int index = certainPlugin.mCertainInstances.indexOf(this);
        int size = certainPlugin.mCertainInstances.size();
        OnLineInstance result = null;
        for (int i = size - 1; i >= index + 1; i--) {
            OnLineInstance tmp = certainPlugin.mCertainInstances.get(i);
            if (tmp.mPluginState instanceof InstalledState && compareTo(tmp) < 0) {
                result = tmp;
            }
        }
        return result;
    }

    /**
     * 获取比当前实例版本还低的可用（已安装）实例，没有的话，返回 null
     */
    public OnLineInstance getLowerVersionInstalledInstance() {
        OnLineInstance result = null;
        // Walks downward from just before this instance and stops at the first installed,
        // lower-versioned match; if this instance is not in the list, indexOf is -1 and the loop
        // never runs, giving null.
        int index = certainPlugin.mCertainInstances.indexOf(this);
        for (int i = index - 1; i >= 0; i--) {
            OnLineInstance tmp = certainPlugin.mCertainInstances.get(i);
            if (tmp.mPluginState instanceof InstalledState && tmp.compareTo(this) < 0) {
                result = tmp;
                break;
            }
        }
        return result;
    }

    @Override
    public int compareTo(OnLineInstance another) {
        return PluginVersionComparator.compare(this, another);
    }

    /**
     * Returns 0 when no download has been attached.
     */
    public long getDownloadedBytes() {
        long bytes = 0;
        if (mPluginDownloadObject != null) {
            bytes = mPluginDownloadObject.downloadedBytes;
        }
        return bytes;
    }

    /**
     * Prefers the download's reported total when it is positive, else the declared size; for
     * example, size 5000 with totalSizeBytes 0 gives 5000.
     */
    public long getDownloadTotalBytes() {
        long bytes = pluginTotalSize;
        if (mPluginDownloadObject != null) {
            if (mPluginDownloadObject.totalSizeBytes > 0) {
                bytes = mPluginDownloadObject.totalSizeBytes;
            }
        }
        return bytes;
    }

    /**
     * Takes source-APK details only from a package whose status is "installed"; otherwise the path
     * becomes null and the name and version become empty strings.
     */
    public void combine(PluginLiteInfo packageInfo) {
        if (packageInfo == null || !TextUtils.equals(packageInfo.installStatus, "installed")) {
            srcApkPath = null;
            srcApkPkgName = "";
            srcApkVersion = "";
        } else {
            srcApkPath = packageInfo.srcApkPath;
            srcApkPkgName = packageInfo.srcApkPkgName;
            srcApkVersion = packageInfo.srcApkVersion;
        }
    }

    private String getSchemePath() {
        String schemePath = pluginPath;
        String path;
        String scheme;

        Uri uri = Uri.parse(pluginPath);
        scheme = uri.getScheme();
        path = uri.getPath();

        if (!TextUtils.isEmpty(path) && TextUtils.isEmpty(scheme)) {
            scheme = (plugin_type == TYPE_SO) ? "so://" : (plugin_type == TYPE_DEX ? "dex://" : "file://");
            schemePath = scheme + path;
        }

        return schemePath;
    }

    public PluginLiteInfo toPackageInfo() {
        PluginLiteInfo info = new PluginLiteInfo();
        info.pluginPath = getSchemePath();
        info.packageName = packageName;
        info.pluginVersion = plugin_ver;
        info.pluginGrayVersion = plugin_gray_ver;
        info.id = id;
        info.srcApkPath = srcApkPath;
        info.srcApkPkgName = srcApkPkgName;
        info.srcApkVersion = srcApkVersion;
        // Uses the same "installed" string that combine checks, so a value produced here can be
        // fed back into combine.
        info.installStatus = mPluginState instanceof InstalledState ? "installed" : "uninstall";
        info.deliverStartup = is_deliver_startup;
        info.pluginRefs = plugin_refs;
        info.enableRecovery = recoveryMode == 1;
        return info;
    }

    public boolean canOffLine(String reason) {
        // This class allows going offline for any reason.
        return true;
    }

    public boolean canKillPluginProcess() {
        // Without an app proxy the answer is false; with one, killing is allowed when the plugin
        // is not running or the proxy permits it.
        boolean canKill = mAppProxy != null && (!mAppProxy.isPluginRunning(this) || mAppProxy.canKillProcess(this));
        PluginLog.printFormat(TAG, "plugin %s canKillPluginProcess %s", packageName, canKill);
        return canKill;
    }

    public void setAppProxy(AppProxy mAppProxy) {
        this.mAppProxy = mAppProxy;
    }

    /**
     * Replaces any previously registered observer, since there is a single slot.
     */
    public void registerPluginObserver(PluginObserver mPluginObserver) {
        this.mPluginObserver = mPluginObserver;
    }

    public void unRegisterPluginObserver(PluginObserver mPluginObserver) {
        // Clears the slot only if it holds this exact observer, so an outdated caller cannot
        // remove a newer registration.
        if (this.mPluginObserver != null && this.mPluginObserver == mPluginObserver) {
            this.mPluginObserver = null;
        }
    }

    public void unRegisterPluginObserver() {
        // Clears the slot regardless of which observer holds it.
        this.mPluginObserver = null;
    }
}
