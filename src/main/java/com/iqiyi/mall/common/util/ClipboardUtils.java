/*
 * Copies plain text to the system clipboard under a fixed label, replacing whatever clip is
 * currently primary.
 */
package com.iqiyi.mall.common.util;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;

public class ClipboardUtils {
    public static void copyText(Context context, String text) {
        ClipboardManager manager = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        ClipData mClipData = ClipData.newPlainText("Label", text);
        manager.setPrimaryClip(mClipData);
    }
}
