/*
 * Sets up MMKV storage under the app's files directory in a "mmkv" folder and records whether
 * native loading or initialization failed. init must run before a MmkvPingbackStore is built,
 * because the store reads isLoadFailed once in its constructor and stays without storage if the
 * flag is set.
 */
package org.velreren.android.pingback.internal.file;

import android.content.Context;

import com.tencent.mmkv.MMKV;

public class MmkvInitializer {

    private static boolean loadFailed = false;

    private static void loadNativeLibrary(Context context, String libName) {
        try {
            // Fallback that loads by absolute path. For libName "mmkv" the path is
            // nativeLibraryDir + "/libmmkv.so".
            System.load(context.getApplicationInfo().nativeLibraryDir + "/lib" + libName + ".so");
        }  catch (UnsatisfiedLinkError e) {
            loadFailed = true;
        }
    }

    public static void init(final Context context) {
        MMKV.LibLoader loader = new MMKV.LibLoader() {
            @Override
            public void loadLibrary(String libName) {
                try {
                    System.loadLibrary(libName);
                } catch (Throwable t) {
                    loadNativeLibrary(context, libName);
                }
            }
        };
        try {
            String rootDir = context.getFilesDir().getAbsolutePath() + "/mmkv";
            MMKV.initialize(rootDir, loader);
        } catch (Throwable t) {
            // so load 处理
            loadFailed = true;
        }
    }

    public static boolean isLoadFailed() {
        return loadFailed;
    }
}
