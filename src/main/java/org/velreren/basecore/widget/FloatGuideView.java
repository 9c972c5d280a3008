/*
 * Draws a guide overlay that points at an anchor view: an optional translucent mask with an oval
 * hole over the anchor, and a bitmap placed above or below it. computeRects, called from onDraw,
 * converts the anchor's screen position into this view's coordinates once and can grow that
 * rectangle on each side by 20% of its size. It then centers the bitmap on the anchor, clamped to
 * this view's width. Touch handling uses the same rectangle. With the mask, every touch is
 * consumed, and lifting a finger dismisses the overlay, calling the anchor listener first if the
 * finger lifts inside the anchor rectangle. Without the mask, only touches inside that rectangle
 * are taken.
 */
package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.graphics.Xfermode;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.velreren.baselib.utils.display.DensityUtils;

public class FloatGuideView extends View {
    /**
     * While this is null, onDraw draws nothing and no rectangles are computed.
     */
    private View anchorView;
    /**
     * Cached in this view's coordinates on the first computeRects call; later movement of the
     * anchor or of this view is not picked up.
     */
    private RectF anchorRect;
    private View.OnClickListener anchorClickListener;
    private Bitmap highlightBitmap;
    /**
     * Computed once, and only when a bitmap exists, so a margin change after that does not move
     * it.
     */
    private RectF bitmapRect;
    private int margin;
    private boolean placeAbove;
    private boolean expandAnchor;
    private Paint maskPaint;
    private Xfermode clearXfermode;
    /**
     * Packed ARGB color of the mask. It is read on each masked draw, but setMaskColor does not
     * invalidate, so the change shows at the next redraw.
     */
    private int maskColor = 1711276032;
    private boolean maskEnabled = false;
    /**
     * When set, dismiss removes this view from it; otherwise from whatever ViewGroup parent holds
     * it.
     */
    private FrameLayout container;

    public FloatGuideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public FloatGuideView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        // The default gap between anchor and bitmap is 5 dp; at density 3.0 that is 15 px.
        this.margin = DensityUtils.dpToPx(getContext(), 5.0f);
        this.clearXfermode = new PorterDuffXfermode(PorterDuff.Mode.CLEAR);
        this.maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        this.maskPaint.setStyle(Paint.Style.FILL);
    }

    private void computeRects() {
        if (this.anchorRect == null) {
            this.anchorRect = new RectF();
            int[] location = new int[2];
            this.anchorView.getLocationOnScreen(location);
            int startX = location[0];
            int endX = this.anchorView.getWidth() + startX;
            int startY = location[1];
            int endY = this.anchorView.getHeight() + startY;
            getLocationOnScreen(location);
            // All edges are made relative to this view's top-left corner.
            this.anchorRect.left = (float) (startX - location[0]);
            this.anchorRect.right = (float) (endX - location[0]);
            this.anchorRect.top = (float) (startY - location[1]);
            this.anchorRect.bottom = (float) (endY - location[1]);
            if (this.expandAnchor) {
                // For a 100×40 px anchor, 20 px is added on the left and on the right and 8 px on
                // the top and on the bottom, giving 140×56.
                float horizontalOffset = this.anchorRect.width() * 0.2f;
                float verticalOffset = this.anchorRect.height() * 0.2f;
                this.anchorRect.left -= horizontalOffset;
                this.anchorRect.right += horizontalOffset;
                this.anchorRect.top -= verticalOffset;
                this.anchorRect.bottom += verticalOffset;
            }
        }
        if (this.bitmapRect == null && this.highlightBitmap != null) {
            int bitmapWidth = this.highlightBitmap.getWidth();
            int bitmapHeight = this.highlightBitmap.getHeight();
            // The bitmap is centered on the anchor. Example: center 30 and bitmap width 100 give
            // left −20, which is clamped to 0..100. With a view width of 720 and center 700, right
            // would be 750, so it becomes 620..720. Only one side is clamped, and the left check
            // wins.
            int anchorCenterX = (int) this.anchorRect.centerX();
            this.bitmapRect = new RectF();
            float halfWidth = bitmapWidth / 2.0f;
            this.bitmapRect.left = anchorCenterX - halfWidth;
            this.bitmapRect.right = anchorCenterX + halfWidth;
            if (this.bitmapRect.left < 0.0f) {
                this.bitmapRect.left = 0.0f;
                this.bitmapRect.right = (float) bitmapWidth;
            } else if (this.bitmapRect.right > ((float) getWidth())) {
                this.bitmapRect.left = (float) (getWidth() - bitmapWidth);
                this.bitmapRect.right = (float) getWidth();
            }
            // Above: the bitmap's bottom sits margin px over the anchor's top. Below: its top sits
            // margin px under the anchor's bottom. There is no vertical clamping, so the bitmap
            // can extend past the view.
            if (this.placeAbove) {
                this.bitmapRect.bottom = this.anchorRect.top - ((float) this.margin);
                this.bitmapRect.top = this.bitmapRect.bottom - ((float) bitmapHeight);
                return;
            }
            this.bitmapRect.top = this.anchorRect.bottom + ((float) this.margin);
            this.bitmapRect.bottom = this.bitmapRect.top + ((float) bitmapHeight);
        }
    }

    /**
     * Pending dismissRunnable posts are cancelled before detaching, so a delayed dismiss cannot
     * fire afterwards.
     */
    public void dismiss() {
        removeCallbacks(this.dismissRunnable);
        if (this.container != null) {
            this.container.removeView(this);
        } else if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (this.anchorView != null) {
            if (this.maskEnabled) {
                int width = getWidth();
                int height = getHeight();
                // saveLayer gives an offscreen layer, so the CLEAR oval erases only what is drawn
                // in it and the content under this view shows through; restore composites the
                // layer back.
                canvas.saveLayer(0.0f, 0.0f, (float) width, (float) height, null, Canvas.ALL_SAVE_FLAG);
                this.maskPaint.setColor(this.maskColor);
                canvas.drawRect(0.0f, 0.0f, (float) width, (float) height, this.maskPaint);
                computeRects();
                if (!(this.highlightBitmap == null || this.bitmapRect == null)) {
                    canvas.drawBitmap(this.highlightBitmap, null, this.bitmapRect, null);
                }
                // Cut a transparent hole over the anchor
                if (this.anchorRect != null) {
                    this.maskPaint.setXfermode(this.clearXfermode);
                    canvas.drawOval(this.anchorRect, this.maskPaint);
                }
                // The xfermode is reset so that the next frame's mask fill draws normally.
                this.maskPaint.setXfermode(null);
                canvas.restore();
                return;
            }
            computeRects();
            if (!(this.highlightBitmap == null || this.bitmapRect == null)) {
                canvas.drawBitmap(this.highlightBitmap, null, this.bitmapRect, null);
            }
        }
    }

    /**
     * Only ACTION_UP acts. Before the first draw anchorRect is null: in mask mode events are then
     * consumed without dismissing, and in plain mode they pass through to views below.
     */
    public boolean onTouchEvent(MotionEvent event) {
        if (this.maskEnabled) {
            if (event.getAction() == MotionEvent.ACTION_UP && this.anchorRect != null) {
                if (this.anchorRect.contains(event.getX(), event.getY()) && this.anchorClickListener != null) {
                    this.anchorClickListener.onClick(this.anchorView);
                }
                dismiss();
            }
            return true;
        } else if (this.anchorRect == null || !this.anchorRect.contains(event.getX(), event.getY())) {
            return false;
        } else {
            if (event.getAction() == MotionEvent.ACTION_UP) {
                if (this.anchorClickListener != null) {
                    this.anchorClickListener.onClick(this.anchorView);
                }
                dismiss();
            }
            return true;
        }
    }

    public boolean performClick() {
        return super.performClick();
    }

    public void setAnchorViewListener(View.OnClickListener listener) {
        this.anchorClickListener = listener;
    }

    public void setDuration(int duration) {
    }

    /**
     * Invalidates, but the new margin affects the bitmap only if bitmapRect has not been computed
     * yet.
     */
    public void setMargin(int margin) {
        this.margin = margin;
        invalidate();
    }

    public void setMaskColor(int color) {
        this.maskColor = color;
    }

    public void setMaskEnable(boolean enable) {
        this.maskEnabled = enable;
        invalidate();
    }

    /**
     * Calls dismiss when run; since dismiss removes this runnable from the queue first, a posted
     * copy cannot run after a manual dismiss.
     */
    private Runnable dismissRunnable = new Runnable() {
        public void run() {
            FloatGuideView.this.dismiss();
        }
    };
}
