/*
 * Declares a shutter hook and a hook that receives the taken picture as a Bitmap.
 */
package org.velreren.basecore.widget.customcamera.callback;

import android.graphics.Bitmap;

public interface PictureCallback {
    void onShutter();

    void onPictureTaken(Bitmap bitmap);
}
