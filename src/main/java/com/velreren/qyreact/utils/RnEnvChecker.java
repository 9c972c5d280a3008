package com.velreren.qyreact.utils;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.facebook.soloader.SoLoader;
import com.velreren.qyreact.base.HostParamsParcel;
import com.velreren.qyreact.exception.ExceptionReporter;
import com.velreren.qyreact.modules.ModuleRegistry;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import org.velreren.android.corejar.debug.DebugConfig;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.context.QyContext;

public class RnEnvChecker {

    /**
     * Global kill switch. When it is false, isGlobalEnabled short-circuits before the API-level
     * check and the library load.
     */
    private static boolean globalEnabled = true;

    /**
     * A business id with no entry here counts as enabled.
     */
    private static HashMap<String, Boolean> bizSwitches = new HashMap<>(); // biz switch

    public static boolean isEnabledFor(Context context, HostParamsParcel params) {
        return checkEnvironment(context, params.getAppId(), params.getBundleName(), params.isCacheEnabled());
    }

    private static boolean isGlobalEnabled() {
        // Short-circuit order means the native library is only loaded when the flag is set and the
        // API level passes.
        return globalEnabled && isApiSupported() && loadNativeLibrary();
    }

    public static boolean isRnBaseInstalled() {
        // Unlike prepareBundle in RnBundleManager, this checks only the index file and ignores the
        // "rnbase" preference flag.
        String rnBaseIndexPath = BundleManager.getInstance(QyContext.getAppContext()).getIndexPath("rnbase", QyContext.getAppContext());
        return new File(rnBaseIndexPath).exists();
    }

    /**
     * Any load failure is logged, reported with the "react_so_load_fail" tag, and turned into
     * false instead of propagating.
     */
    private static boolean loadNativeLibrary() {
        try {
            SoLoader.loadLibrary("reactnativejni");
            return true;
        } catch (UnsatisfiedLinkError e) {
            RnLogger.error("SoLoader loadLibrary fail", e.getMessage());
            ExceptionReporter.reportReactError("react_so_load_fail", null, e, true);
        } catch(RuntimeException re) {
            ExceptionUtils.logException(re);
            RnLogger.error("SoLoader loadLibrary fail", re.getMessage());
            ExceptionReporter.reportReactError("react_so_load_fail", null, re, true);
        }
        return false;
    }

    public static boolean isBundleExist(Context context, String pathOrigin) {
        if (TextUtils.isEmpty(pathOrigin)) {
            return false;
        }
        if (pathOrigin.startsWith("assets://")) {
            return assetExists(context, pathOrigin.substring(9));

        } else if(pathOrigin.startsWith("file://")) {
            return new File(pathOrigin.substring(7)).exists();
        } else {
            RnLogger.error("File format error.Should start with assets:// or file://, but it is ", pathOrigin);
            return false;
        }
    }

    public static boolean isEnabled(Context context, String bizId, String path) {
        return checkEnvironment(context, bizId, path, false);
    }

    /**
     * All three checks always run and are logged, even when an earlier one has already failed.
     */
    public static boolean checkEnvironment(Context context, String bizId, String path, boolean enableCache) {
        // Runs ModuleRegistry.init on every check, before anything else is evaluated.
        ModuleRegistry.init();
        boolean isGlobalEnable = isGlobalEnabled();
        boolean isBizEnable = isBizEnabled(bizId);
        boolean isBundleExist = isBundleExist(context, path);
        RnLogger.info("checker result: ", "isGlobalEnable = ", isGlobalEnable, ". if it return false, Maybe the device is in the blackdevice list or the api is under 16");
        RnLogger.info("checker result: ", "isBizEnable = ", isBizEnable, ". if it return false, Please check your biz switch");
        RnLogger.info("checker result: ", "isBundleExist = ", isBundleExist, ". if it return false, the file path your pass is ", path, ", please check your download path in your device. ");
        if ((enableCache && DebugConfig.isDebug()) || TextUtils.isEmpty(path)) {
            // 接入方传递的path为空的情况下并不会用到本地的bundle文件，所以不需要check是否存在
            QosReporter.reportLoadStatus(context, bizId, isGlobalEnable, isBizEnable, true, true);
            // In the debug-cache case or with an empty path, bundle existence is reported to
            // QosReporter as true whatever was actually found.
            return isGlobalEnable && isBizEnable;
        } else {
            QosReporter.reportLoadStatus(context, bizId, isGlobalEnable, isBizEnable, isBundleExist, true);
            return isGlobalEnable && isBizEnable && isBundleExist;
        }
    }

    private static boolean isApiSupported() {
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            return true;
        }
        return false;
    }

    private static boolean isBizEnabled(String bizId) {
        if (bizSwitches.containsKey(bizId)) {
            return bizSwitches.get(bizId);
        }
        return true;
    }

    /**
     * Existence is tested by opening the asset and closing it at once. Any IOException counts as
     * absent.
     */
    public static boolean assetExists(Context javaContext, String assetName) {
        try {
            InputStream e = javaContext.getAssets().open(assetName);
            e.close();
            return true;
        } catch (FileNotFoundException fileNotFoundException) {
            RnLogger.error("assetExists error:", fileNotFoundException.getMessage());
        } catch (IOException e) {
            RnLogger.error("assetExists error:", e.getMessage());
        }
        return false;
    }

}
