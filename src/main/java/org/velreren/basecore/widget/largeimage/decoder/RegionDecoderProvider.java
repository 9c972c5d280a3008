/*
 * Declares a source of BitmapRegionDecoder instances, created on request; creating one may fail
 * with an IOException.
 */
package org.velreren.basecore.widget.largeimage.decoder;

import android.graphics.BitmapRegionDecoder;

import java.io.IOException;

/**
 * 基础区域解码器
 */
public interface RegionDecoderProvider {
    BitmapRegionDecoder createDecoder() throws IOException;
}
