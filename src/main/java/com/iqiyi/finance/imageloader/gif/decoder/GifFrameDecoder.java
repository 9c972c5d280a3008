package com.iqiyi.finance.imageloader.gif.decoder;

import android.graphics.Bitmap;

import com.bumptech.glide.gifdecoder.GifDecoder.BitmapProvider;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.StandardGifDecoder;

/**
 * Decodes the frames of one GIF for GifDrawable and GifDecoder, handing the work to Glide's
 * StandardGifDecoder; it keeps the GIF's bytes so the drawable can give them back.
 */
public class GifFrameDecoder {

    private final StandardGifDecoder decoder = new StandardGifDecoder(new BitmapProvider() {
        @Override
        public Bitmap obtain(int width, int height, Bitmap.Config config) {
            return Bitmap.createBitmap(width, height, config);
        }

        @Override
        public void release(Bitmap bitmap) {
        }

        @Override
        public byte[] obtainByteArray(int size) {
            return new byte[size];
        }

        @Override
        public void release(byte[] bytes) {
        }

        @Override
        public int[] obtainIntArray(int size) {
            return new int[size];
        }

        @Override
        public void release(int[] array) {
        }
    });
    private byte[] data;

    public void setData(GifHeader header, byte[] data) {
        this.data = data;
        decoder.setData(header, data);
    }

    public byte[] getData() {
        return data;
    }

    public void advance() {
        decoder.advance();
    }

    public Bitmap getNextFrame() {
        return decoder.getNextFrame();
    }

    public int getFrameCount() {
        return decoder.getFrameCount();
    }

    public int getCurrentFrameIndex() {
        return decoder.getCurrentFrameIndex();
    }

    public int getDelay(int frameIndex) {
        return decoder.getDelay(frameIndex);
    }

    /** Drops the GIF so the decoder can be pooled for the next one. */
    public void clear() {
        data = null;
        decoder.clear();
    }

    public void resetFrameIndex() {
        decoder.resetFrameIndex();
    }
}
