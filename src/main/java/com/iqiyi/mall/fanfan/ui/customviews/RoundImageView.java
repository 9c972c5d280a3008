/*
 * Clips an image view's drawing to a rounded rectangle whose corners are 15 pixels. onLayout
 * records the view's size, and onDraw uses that size to build a clip path before letting the image
 * draw. Clipping therefore takes effect only after a layout pass has stored a large enough size.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.os.Build;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class RoundImageView extends AppCompatImageView {

    /**
     * Corner radius in raw pixels, not dp. It is also the minimum size the view must reach before
     * any clipping is applied.
     */
    int CORNER = 15;
    float width;
    float height;


    public RoundImageView(Context context) {
        this(context,null);
        init(context,null);
    }

    public RoundImageView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
        init(context,attrs);
    }


    public RoundImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context,attrs);
    }

    private void init(Context context, AttributeSet attrs){

        // Below API 18, clipPath is not supported on hardware-accelerated canvases, so the view
        // falls back to software rendering there.
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.JELLY_BEAN_MR2){
            setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {

        // width and height start at 0. A draw before the first layout, or a view narrower than
        // CORNER or no taller than CORNER, renders unclipped.
        if (width>=CORNER&&height>CORNER){
            // Each edge runs straight between points CORNER in from its ends, and each corner is a
            // quadratic curve controlled by the real corner point. For a 100 by 60 view, the top
            // edge runs from (15,0) to (85,0) and then curves to (100,15).
            Path path = new Path();
            path.moveTo(CORNER,0);
            path.lineTo(width-CORNER, 0);
            path.quadTo(width,0, width, CORNER);
            path.lineTo(width, height-CORNER);
            path.quadTo(width, height, width-CORNER, height);
            path.lineTo(CORNER,height);
            path.quadTo(0,height,0,height-CORNER);
            path.lineTo(0,CORNER);
            path.quadTo(0,0,CORNER,0);
            canvas.clipPath(path);
        }
        super.onDraw(canvas);

    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Refreshed on every layout, so a resize changes the clip on the next draw.
        width = getWidth();
        height = getHeight();
    }
}
