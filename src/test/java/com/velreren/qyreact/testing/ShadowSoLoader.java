package com.velreren.qyreact.testing;

import android.content.Context;

import com.facebook.soloader.SoLoader;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Test stand-in for the device's native library loader (registered in robolectric.properties): the
 * Robolectric host has no native library directory and no RN native libraries, so SoLoader's
 * start-up (ReactNativeBootstrap.init, run by the app's Application) loads nothing. Fresco, which starts it
 * too, is told the host has no native code, so it resizes a JPEG with its Java transcoder, not its native one.
 */
@Implements(SoLoader.class)
public class ShadowSoLoader {

    @Implementation
    public static void init(Context context, int flags) {
        com.facebook.imagepipeline.core.NativeCodeSetup.setUseNativeCode(false);
    }
}
