/*
 * Models a plugin APK found on device storage. It inherits the built-in state behaviour and pairs
 * itself with a plain OnLineInstance made from the same data. The constructor overwrites the asset
 * path set by the parent with a storage lookup. Uninstall and update are mirrored onto the paired
 * instance, and unloadSdcardInstance puts that instance into the group's list in this one's place.
 */
package org.velreren.video.module.plugincenter.exbean;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;

import org.velreren.basecore.storage.StorageUtils;
import org.velreren.context.QyContext;

public class SdcardInstance extends BuiltInInstance {
    OnLineInstance mOnLineInstance;

    public SdcardInstance(CertainPlugin certainPlugin, Object obj) {
        super(certainPlugin, obj);
        pluginPath = getSdcardApk(packageName);
        mOnLineInstance = new OnLineInstance(certainPlugin, obj);
    }

    /**
     * With scoped storage on Android Q and above, only the app-specific directory is tried.
     * Otherwise the storage root copy is tried first, then the app-specific copy. If neither
     * exists, the root path is still returned when storage is mounted, and "" when it is not.
     */
    private static String getSdcardApk(String packageName) {
        String targetFilePath = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && StorageUtils.isScopedStorage()) {
            return getInternalApk(packageName);
        } else {
            boolean isExternalMounted = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
            if (isExternalMounted) {
                File externalStorageDir = Environment.getExternalStorageDirectory();
                if (externalStorageDir != null) {
                    targetFilePath = externalStorageDir.getPath() + File.separator + packageName + ".apk";
                }
                if (TextUtils.isEmpty(targetFilePath) || !new File(targetFilePath).exists()) {
                    String internalPath = getInternalApk(packageName);
                    if (!TextUtils.isEmpty(internalPath)) {
                        targetFilePath = internalPath;
                    }
                }
            } else {
                targetFilePath = getInternalApk(packageName);
            }
            return targetFilePath;
        }
    }

    /**
     * getExternalFilesDir may return null. The path is returned only when the file exists,
     * otherwise "".
     */
    private static String getInternalApk(String packageName) {
        String targetFilePath = "";
        File dir = QyContext.getAppContext().getExternalFilesDir(null);
        if (dir != null) {
            targetFilePath = dir.getPath() + File.separator + packageName + ".apk";
        }
        if (!TextUtils.isEmpty(targetFilePath) && new File(targetFilePath).exists()) {
            return targetFilePath;
        }
        return "";
    }

    @Override
    public boolean isFromSdcard() {
        return true;
    }

    @Override
    public void switchToUninstalledState(String tag) {
        super.switchToUninstalledState(tag);
        mOnLineInstance.switchToUninstalledState(tag);
    }

    /**
     * This instance loses its observer inside replaceOnlineInstance, and the paired instance takes
     * its index.
     */
    @Override
    public OnLineInstance unloadSdcardInstance() {
        this.certainPlugin.replaceOnlineInstance(this, mOnLineInstance);
        return mOnLineInstance;
    }

    /**
     * Only the parent's result is returned; the paired instance is updated for its side effects.
     */
    @Override
    public OnLineInstance update(OnLineInstance instance) {
        OnLineInstance beanAfter = super.update(instance);
        mOnLineInstance.update(instance);
        return beanAfter;
    }
}
