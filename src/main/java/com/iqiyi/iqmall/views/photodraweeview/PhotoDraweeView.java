/*
 * Zoomable image view that keeps its zoom and pan in one matrix, which onDraw applies to the
 * canvas before the drawee draws. Every touch event goes through a pinch detector and then a tap,
 * scroll and fling detector. Both feed zoomBy or a translation, and each change then passes
 * through keepInside so the image still covers the view. The scale field mirrors the matrix's
 * zoom, and the gesture callbacks read it to decide whether to pan or to pass taps and flings to
 * the listeners.
 */
package com.iqiyi.iqmall.views.photodraweeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * A drawee that the user can zoom (pinch, double tap) and pan; taps and flings go to listeners.
 */
public class PhotoDraweeView extends SimpleDraweeView {

    /**
     * Zoom is held between 1 (the fitted image) and 3. The double tap toggles between these two
     * ends.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    /**
     * Post-multiplied by every gesture and reset by update. It only changes how the drawee is
     * drawn, not the drawable's own bounds.
     */
    private final Matrix matrix = new Matrix();
    /**
     * Kept equal to the matrix's zoom by zoomBy, so callbacks can check it without reading the
     * matrix values.
     */
    private float scale = 1f;
    private OnViewTapListener onViewTapListener;
    private OnFlingListener onFlingListener;
    private final ScaleGestureDetector scaleDetector;
    private final GestureDetector gestureDetector;

    public PhotoDraweeView(Context context) {
        this(context, null);
    }

    public PhotoDraweeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                zoomBy(detector.getScaleFactor(), detector.getFocusX(), detector.getFocusY());
                return true;
            }
        });
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (onViewTapListener != null) {
                    onViewTapListener.onViewTap(PhotoDraweeView.this, e.getX(), e.getY());
                }
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // If zoomed in at all, the factor 1/scale returns to 1, so at scale 2 the factor
                // is 0.5. At scale 1 the factor is 3, giving full zoom around the tapped point.
                zoomBy((scale > MIN_SCALE ? MIN_SCALE : MAX_SCALE) / scale, e.getX(), e.getY());
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
                // Returning false at scale 1 leaves the drag unhandled, so it can reach the view's
                // parent, such as a pager.
                if (scale <= MIN_SCALE) return false;
                matrix.postTranslate(-dx, -dy);
                keepInside();
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // A fling counts as handled only at scale 1 and only when the listener says so.
                // While zoomed it is never consumed here.
                return scale <= MIN_SCALE && onFlingListener != null && onFlingListener.onFling(e1, e2, velocityX, velocityY);
            }
        });
    }

    /** A new image (of this size) is shown: the view starts again from the whole image, fitted. */
    public void update(int imageWidth, int imageHeight) {
        // Drops any zoom and pan so the new image starts fitted. The size arguments are not read.
        matrix.reset();
        scale = 1f;
        invalidate();
    }

    public float getScale() {
        return scale;
    }

    public void setOnViewTapListener(OnViewTapListener listener) {
        onViewTapListener = listener;
    }

    public void setOnFlingListener(OnFlingListener listener) {
        onFlingListener = listener;
    }

    private void zoomBy(float factor, float focusX, float focusY) {
        // The requested product is clamped first and the factor recomputed from it. For example,
        // scale 2.5 times 1.5 gives 3.75, which is clamped to 3, so the real factor is 3 / 2.5 =
        // 1.2.
        float target = Math.max(MIN_SCALE, Math.min(MAX_SCALE, scale * factor));
        factor = target / scale;
        scale = target;
        matrix.postScale(factor, factor, focusX, focusY);
        keepInside();
        invalidate();
    }

    /** The zoomed image keeps covering the view: no empty band opens at an edge. */
    private void keepInside() {
        float[] v = new float[9];
        matrix.getValues(v);
        float minX = getWidth() - getWidth() * v[Matrix.MSCALE_X];
        float minY = getHeight() - getHeight() * v[Matrix.MSCALE_Y];
        // Translation is clamped to [minX, 0]. With a view width of 1000 at scale 2, minX is
        // -1000, so a translation of 50 becomes 0 (dx -50). At scale 1, minX is 0, which pins the
        // image in place.
        float dx = Math.min(0, Math.max(minX, v[Matrix.MTRANS_X])) - v[Matrix.MTRANS_X];
        float dy = Math.min(0, Math.max(minY, v[Matrix.MTRANS_Y])) - v[Matrix.MTRANS_Y];
        matrix.postTranslate(dx, dy);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, and |= keeps the second call from being skipped when the
        // first already handled it.
        boolean handled = scaleDetector.onTouchEvent(event);
        handled |= gestureDetector.onTouchEvent(event);
        if (scale > MIN_SCALE && getParent() != null) {
            // A zoomed photo keeps the drag: the pager around it must not page away.
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The save and restore keep the matrix from leaking into whatever is drawn on the canvas
        // after this view.
        int saved = canvas.save();
        canvas.concat(matrix);
        super.onDraw(canvas);
        canvas.restoreToCount(saved);
    }
}
