/*
 * Static switches for saving debug scan images, read by DetectionHandler, together with their
 * target directory. getSavePath returns null when no path is set, and otherwise creates the
 * directory if missing before returning it.
 */
package com.iqiyi.finance.bankcardscan.detector;

import android.text.TextUtils;

import java.io.File;

public class ScanConfig {
    private static boolean saveOriginal;
    private static boolean saveAligned;
    private static String savePath;

    public static void setSaveOriginal(final boolean originalImage) {
        ScanConfig.saveOriginal = originalImage;
    }

    public static void setSaveAligned(final boolean alignedImage) {
        ScanConfig.saveAligned = alignedImage;
    }

    public static boolean isSaveOriginal() {
        return saveOriginal;
    }

    public static boolean isSaveAligned() {
        return saveAligned;
    }

    public static void clearSavePath() {
        // An empty path is treated by getSavePath the same as no path.
        savePath = "";
    }

    public static String getSavePath() {
        if (TextUtils.isEmpty(savePath)) return null;

        String path = savePath;
        File file = new File(path);
        if (!file.exists() || !file.isDirectory()) file.mkdirs();
        return path;
    }
}
