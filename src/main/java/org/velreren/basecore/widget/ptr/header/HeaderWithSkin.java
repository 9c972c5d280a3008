/*
 * While pulled, this header paints an optional solid band and then a skin drawable whose bottom
 * edge sits on the edge of the exposed strip. A per-instance local drawable wins over the static
 * skinBg shared by all instances. The skin is scaled to the view's measured width at its own
 * aspect ratio, and sizedSkin records which drawable the size was computed for. The "applied"
 * flags are static, so clearing one through a setter forces the next instance that draws to
 * re-measure.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

public class HeaderWithSkin extends HeaderNewView {
    protected Drawable localSiteDrawable;
    /**
     * Static: one global skin shared by every instance. Each instance computes its own size.
     */
    protected static Drawable skinBg;
    protected int localBackgroundColor = Color.WHITE;

    private int skinWidth;
    private int skinHeight;
    // Drawable that skinWidth and skinHeight were last computed for
    private Drawable sizedSkin;

    // Whether the skin size has been computed for the current drawable
    private static boolean localSkinApplied;
    private static boolean skinApplied;

    public HeaderWithSkin(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderWithSkin(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * If the view is not yet measured (width 0), the height and sizedSkin stay unchanged, so the
     * sizedSkin check in drawSkin retries on a later draw. With width 1080 and a 540 by 200 skin,
     * f is 2 and skinHeight is 400.
     */
    private void updateSkinSize(Drawable skinBg) {
        if (skinBg == null)
            return;
        skinWidth = getMeasuredWidth();
        if (skinWidth > 0) {
            float f = (float) (skinWidth) / (float) skinBg.getIntrinsicWidth();
            skinHeight = (int) (skinBg.getIntrinsicHeight() * f);
            sizedSkin = skinBg;
        }
    }

    private void drawLocalBackground(Canvas canvas, int localHeight) {
        if (localBackgroundColor != Color.WHITE) {
            ColorDrawable colorDrawable = new ColorDrawable(localBackgroundColor);
            colorDrawable.setBounds(0, 0, canvas.getWidth(), localHeight);
            colorDrawable.draw(canvas);
        }
    }

    private void drawSkin(Canvas canvas, int localHeight) {
        if (localSiteDrawable != null) {
            if (!localSkinApplied || sizedSkin != localSiteDrawable) updateSkinSize(localSiteDrawable);
            // Set even when sizing was skipped; the sizedSkin comparison still triggers a retry.
            localSkinApplied = true;

            // The top sits skinHeight above the pull edge. At a 150px pull with a 400px skin, the
            // top is at -250 and only the lower 150px survive the clip.
            this.localSiteDrawable.setBounds(getLeft(), localHeight - skinHeight, getLeft() + skinWidth, localHeight);
            localSiteDrawable.draw(canvas);
        } else if (skinBg != null) {
            if (!skinApplied || sizedSkin != skinBg) updateSkinSize(skinBg);
            skinApplied = true;

            HeaderWithSkin.skinBg.setBounds(getLeft(), localHeight - skinHeight, getLeft() + skinWidth, localHeight);
            skinBg.draw(canvas);
        }
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        // Needed so onDraw runs for this ViewGroup.
        setWillNotDraw(false);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if(indicator != null && indicator.getCurrentPos() > 0) {
            canvas.save();
            int localHeight = indicator.getCurrentPos();
            if (localHeight < 0)
                localHeight = 0;
            canvas.clipRect(0, 0, canvas.getWidth(), localHeight);
            // Band first, then skin, so the skin is painted over the band.
            drawLocalBackground(canvas, localHeight);
            drawSkin(canvas, localHeight);
            canvas.restore();
        }
        super.onDraw(canvas);
    }

    public void setLocalBackgroundColor(int localBackgroundColor) {
        this.localBackgroundColor = localBackgroundColor;
    }


    public void setLocalSiteDrawable(Drawable localSiteDrawable) {
        this.localSiteDrawable = localSiteDrawable;
        // Only the flag is cleared; the new drawable is sized on the next draw.
        localSkinApplied = false;
    }
    /**
     * Static, so every instance uses the new skin on its next draw unless it has a local drawable.
     */
    public static void setSkinBg(Drawable bg) {
        HeaderWithSkin.skinBg = bg;
        skinApplied = false;
    }
}
