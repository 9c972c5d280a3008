/*
 * Turns native callbacks, identified by an integer code, into calls on an IMediaOperationHandler:
 * 1 is an error with a String, 2 progress with a Float, 3 completion with a String; other codes
 * are ignored.
 */
package com.norvabex.player.playerutils;

import android.graphics.Bitmap;
import android.util.Log;

import java.nio.ByteBuffer;

public class MediaOperationHandlerBridge {
    private IMediaOperationHandler callback;

    public MediaOperationHandlerBridge(IMediaOperationHandler callback) {
        this.callback = callback;
        Log.v("CLog", "MediaOperationHandlerBridge: " + callback);
    }

    /**
     * argb must hold at least width*height*4 bytes, e.g. 16 for 2x2, or copyPixelsFromBuffer
     * throws.
     */
    protected static Object createBitmapFromByteArray(int width, int height, byte[] argb) {
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bmp.copyPixelsFromBuffer(ByteBuffer.wrap(argb));
        return (Object) bmp;
    }

    protected static Object floatToObject(float f) {
        return (Object) f;
    }

    public void OnNativeCallback(int what, Object param) {
        switch (what) {
            case 2: {
                // param must be a boxed Float, such as one from floatToObject, or the cast throws.
                callback.OnProgress((Float) param);
                break;
            }
            case 1: {
                Log.v("CLog", "OnNativeCallback(), OnError");
                callback.OnError((String) param);
                break;
            }
            case 3: {
                Log.v("CLog", "OnNativeCallback(), OnComplete: param=" + param);
                callback.OnComplete((String) param);
                break;
            }
        }
    }
};
