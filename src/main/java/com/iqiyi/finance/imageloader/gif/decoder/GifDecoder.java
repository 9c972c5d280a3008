/*
 * Reads a GIF stream fully into memory, parses its header and decodes the first frame, then wraps
 * all three in an autoplaying GifDrawable. Header parsers and frame decoders are borrowed from
 * pools shared by every GifDecoder instance and are handed back in a finally block, whether
 * creation succeeds, returns null or throws. A null result means the header reported no frames or
 * a nonzero status, or no first frame came back.
 */
package com.iqiyi.finance.imageloader.gif.decoder;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;

import com.iqiyi.finance.imageloader.gif.GifDrawable;
import com.bumptech.glide.gifdecoder.GifHeader;
import com.bumptech.glide.gifdecoder.GifHeaderParser;
import com.bumptech.glide.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Queue;

public class GifDecoder {

    public static final String TAG = GifDecoder.class.toString();

    private final Context context;
    private final HeaderPool headerPool;
    private final DecoderPool decoderPool;
    /**
     * Static, so every instance reuses the same parsers and decoders; the synchronized obtain and
     * release guard each pool across threads.
     */
    private static final HeaderPool sharedHeaderPool = new HeaderPool();
    private static final DecoderPool sharedDecoderPool = new DecoderPool();

    public GifDecoder(Context context) {
        this.context = context;
        headerPool = sharedHeaderPool;
        decoderPool = sharedDecoderPool;
    }

    /**
     * @param is     gif流
     * @param width  期望的宽
     * @param height 期望的高
     */
    public GifDrawable decode(InputStream is, int width, int height) {
        // On a read error this holds whatever bytes were read before it, possibly none, and
        // parsing proceeds on that.
        byte[] data = readStream(is);
        final GifHeaderParser parser = headerPool.obtain(data);
        // Used only to produce the first frame; the drawable creates its own decoder for playback.
        final GifFrameDecoder frameDecoder = decoderPool.obtain();
        try {
            return createDrawable(data, width, height, parser, frameDecoder);
        } finally {
            headerPool.release(parser);
            decoderPool.release(frameDecoder);
        }
    }

    private static byte[] readStream(InputStream source) {
        final ByteArrayOutputStream os = new ByteArrayOutputStream(16 * 1024);
        try {
            // 16K bytes
            byte[] buffer = new byte[16 * 1024];
            int len;
            // -1 means the end of the stream has been reached.
            while ((len = source.read(buffer)) != -1) {
                os.write(buffer, 0, len);
            }
            os.flush();
        } catch (IOException e) {
            Log.w(GifDrawable.TAG + TAG, "Error reading data from stream", e);
        }
        return os.toByteArray();
    }

    private GifDrawable createDrawable(byte[] data, int width, int height,
                                       GifHeaderParser parser, GifFrameDecoder frameDecoder) {
        final GifHeader header = parser.parseHeader();
        if (header.getNumFrames() <= 0 || header.getStatus() != 0) {
            // no frames, or the image can't be read
            return null;
        }
        final boolean autoplay = true;
        final Bitmap firstFrame = decodeFirstFrame(frameDecoder, header, data);
        if (firstFrame == null) {
            return null;
        } else {
            return new GifDrawable(context, width, height, header, data, firstFrame, autoplay);
        }
    }

    private Bitmap decodeFirstFrame(GifFrameDecoder frameDecoder, GifHeader header, byte[] data) {
        frameDecoder.setData(header, data);
        // One advance followed by getNextFrame yields the first frame, the same order
        // GifDrawable.draw uses.
        frameDecoder.advance();
        return frameDecoder.getNextFrame();
    }

    static class HeaderPool {

        private final Queue<GifHeaderParser> pool = Util.createQueue(0);

        /**
         * Reuses a queued parser or creates one; clearing before setData drops state left from its
         * previous parse.
         */
        public synchronized GifHeaderParser obtain(byte[] data) {
            GifHeaderParser result = pool.poll();
            if (result == null) {
                result = new GifHeaderParser();
            }
            result.clear();
            result.setData(data);
            return result;
        }

        public synchronized void release(GifHeaderParser parser) {
            // Cleared on release as well, so a queued parser keeps no state from the data it last
            // parsed.
            parser.clear();
            pool.offer(parser);
        }
    }

    static class DecoderPool {

        private final Queue<GifFrameDecoder> pool = Util.createQueue(0);

        public synchronized GifFrameDecoder obtain() {
            GifFrameDecoder result = pool.poll();
            if (result == null) {
                result = new GifFrameDecoder();
            }
            // Returned as is, since release already cleared it before queuing.
            return result;
        }

        public synchronized void release(GifFrameDecoder decoder) {
            decoder.clear();
            pool.offer(decoder);
        }
    }
}
