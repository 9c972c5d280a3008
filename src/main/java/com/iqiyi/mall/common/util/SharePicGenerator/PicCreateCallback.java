/*
 * Receives a generated bitmap and its file path; failures arrive with a null bitmap.
 */
package com.iqiyi.mall.common.util.SharePicGenerator;

import android.graphics.Bitmap;

public interface PicCreateCallback {
    void onSuccess(Bitmap bitmap, String path);
}
