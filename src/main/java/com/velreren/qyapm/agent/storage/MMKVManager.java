/*
 * Initializes MMKV for the process and opens named stores for the storage singletons. init roots
 * all stores under the app's files directory, loads the native library by name with a fallback to
 * its full path, and records the result in loaded. initialized is set even when loading fails, so
 * storage constructors that check it do not call init again. openStore returns null unless loaded
 * is true.
 */
package com.velreren.qyapm.agent.storage;

import android.annotation.SuppressLint;
import android.content.Context;

import com.tencent.mmkv.MMKV;
import com.tencent.mmkv.MMKVHandler;
import com.tencent.mmkv.MMKVLogLevel;
import com.tencent.mmkv.MMKVRecoverStrategic;

import java.io.File;

import com.velreren.qyapm.agent.logging.ApmLog;

public class MMKVManager {

    /**
     * Set by init; openStore adds each store's subdirectory to it.
     */
    private static String rootDir;
    public volatile static boolean loaded = false;
    public volatile static boolean initialized = false;

    // Fallback: load the library directly from the app's native library directory
    @SuppressLint("UnsafeDynamicallyLoadedCode")
    private static void loadLibraryFromPath(String library, Context context) {
        try {
            // Builds the path as nativeLibraryDir/lib<name>.so, the standard Android file name for
            // a packaged native library.
            String path = context.getApplicationInfo().nativeLibraryDir + "/lib" + library + ".so";
            ApmLog.logVerbose("MMKV, loadFromFilePath:" + path);
            System.load(path);
            loaded = true;
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            loaded = false;
        }
    }

    public synchronized static void init(Context context) {
        // Returns early without setting initialized, so a later call can still succeed.
        if (context == null) {
            return;
        }

        File filesDir = context.getFilesDir();
        if (filesDir == null) {
            return;
        }
        rootDir = filesDir.getAbsolutePath() + "/mmkv";
        try {
            MMKV.initialize(rootDir, new MMKV.LibLoader() {
                @Override
                public void loadLibrary(String libraryName) {
                    try {
                        System.loadLibrary(libraryName);
                        loaded = true;
                    } catch (UnsatisfiedLinkError e) {
                        MMKVManager.loadLibraryFromPath(libraryName, context);
                    }
                }
            });
            MMKV.registerHandler(new MMKVHandler() {
                @Override
                public MMKVRecoverStrategic onMMKVCRCCheckFail(String s) {
                    // Corrupted or truncated files are discarded rather than recovered, which
                    // loses their records but keeps the store readable.
                    return MMKVRecoverStrategic.OnErrorDiscard;
                }

                @Override
                public MMKVRecoverStrategic onMMKVFileLengthError(String s) {
                    return MMKVRecoverStrategic.OnErrorDiscard;
                }

                @Override
                public void mmkvLog(MMKVLogLevel logLevel, String file, int line, String function, String message) {
                    ApmLog.logVerbose("MMKV, " + message);
                }

                @Override
                public boolean wantLogRedirecting() {
                    return true;
                }
            });
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
            loaded = false;
        }
         catch (Exception e) {
            e.printStackTrace();
            loaded = false;
        }
        initialized = true;
        ApmLog.logVerbose("MMKV,mmkv enable=" + loaded);
    }

    public synchronized static MMKV openStore(String name, String path) {
        if (loaded) {
            // Opens the store with a null crypt key under rootDir plus the given subdirectory; the
            // ID keeps apart stores that share a directory.
            return MMKV.mmkvWithID(name, 2, null, rootDir + path);
        }
        return null;
    }

}
