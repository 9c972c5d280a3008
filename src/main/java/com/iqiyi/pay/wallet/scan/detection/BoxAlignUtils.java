/*
 * Asks a native library, loaded when the class is initialised, whether a box is found in a raw YUV
 * frame. detectBox passes the frame, its size and a region of interest to detectBoxLine. The
 * native call writes per-side line flags into edges and the found box into bounds, and its return
 * value becomes aligned.
 */
package com.iqiyi.pay.wallet.scan.detection;

import android.graphics.Bitmap;
import android.graphics.Rect;

public class BoxAlignUtils {
    private static native boolean detectBoxLine(byte[] yuvData, int width, int height, int left, int top, int right, int bottom, boolean[] hasLine, Rect bound);

    public static DetectionResult detectBox(byte[] yuvData, int width, int height, Rect roi) {
        // A null region becomes a rectangle with all four coordinates at -1, which is passed on to
        // the native side.
        Rect roiRect = (roi == null) ? new Rect(-1, -1, -1, -1) : roi;
        DetectionResult result = new DetectionResult();
        result.aligned = detectBoxLine(yuvData, width, height, roiRect.left, roiRect.top, roiRect.right, roiRect.bottom, result.edges, result.bounds);
        return result;
    }

    public static class DetectionResult {
        public Bitmap bitmap = null;

        public boolean aligned = false;

        /**
         * Indexed left, top, right, bottom, matching toString; the native call fills it.
         */
        public boolean[] edges = new boolean[4];

        public Rect bounds = new Rect();

        @Override
        public String toString() {
            String s = "Result: aligned: " + aligned;
            s += "\n\tLeft: " + edges[0] + ", " + bounds.left;
            s += "\n\tTop: " + edges[1] + ", " + bounds.top;
            s += "\n\tRight: " + edges[2] + ", " + bounds.right;
            s += "\n\tBottom: " + edges[3] + ", " + bounds.bottom;
            return s;
        }
    }
    static {
        System.loadLibrary("qyboxalign");
    }
}
