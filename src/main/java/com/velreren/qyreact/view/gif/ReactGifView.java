/*
 * Plays a frame-by-frame animation in an ImageView by looking up drawable resources by name and
 * chaining them into a looping AnimationDrawable. setFrameNameArray and setAnimationDuration only
 * store values. applyAnimation rebuilds and installs the drawable from those values.
 * startAnimation and stopAnimation act only on the AnimationDrawable currently installed, so
 * applyAnimation has to run first. The total duration is split evenly across the frames that
 * resolve.
 */
package com.velreren.qyreact.view.gif;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class ReactGifView extends ImageView {
    private String[] frameNames;
    /**
     * Total length of one loop in milliseconds for all frames together, not per frame.
     */
    private int animationDuration = 1000;
    private Context context;

    public ReactGifView(Context context) {
        super(context);
        // Resource identifiers are looked up through this base context, so the constructor accepts
        // only a ContextWrapper.
        this.context = ((ContextWrapper)context).getBaseContext();
    }

    public ReactGifView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = ((ContextWrapper)context).getBaseContext();
    }

    private AnimationDrawable buildAnimation() {
        AnimationDrawable animationDrawable = new AnimationDrawable();
        animationDrawable.setOneShot(false);
        List<Drawable> drawables = new ArrayList<>();
        if (frameNames != null && frameNames.length > 0) {
            for (String frameName : frameNames) {
                // Empty names and names with no matching resource are skipped, so the frame count
                // can be lower than the array length.
                if (!TextUtils.isEmpty(frameName)) {
                    Drawable drawable = getFrameDrawable(frameName);
                    if (null != drawable) {
                        drawables.add(drawable);
                    }
                }
            }
        }
        if (!drawables.isEmpty()) {
            // Integer division drops the remainder: 1000 ms over 3 frames gives 333 ms each, or
            // 999 ms per loop.
            int perFrameDuration = animationDuration / drawables.size();
            for (Drawable drawable : drawables) {
                animationDrawable.addFrame(drawable, perFrameDuration);
            }
        }
        return animationDrawable;
    }

    private Drawable getFrameDrawable(String frameName) {
        Drawable drawable = null;
        // getIdentifier returns 0 when no drawable has this name in the app package, and that
        // gives a null frame.
        int id = context.getResources().getIdentifier(frameName, "drawable", context.getPackageName());
        if (id > 0) {
            drawable = getResources().getDrawable(id);
        }
        return drawable;
    }

    public void applyAnimation() {
        AnimationDrawable animationDrawable = buildAnimation();
        // When no frame resolved, the drawable already shown is left in place.
        if (animationDrawable.getNumberOfFrames() > 0) {
            setImageDrawable(animationDrawable);
        }
    }

    public void startAnimation() {
        // Does nothing until applyAnimation has installed an AnimationDrawable.
        if (getDrawable() != null && getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) getDrawable()).start();
        }
    }

    public void stopAnimation() {
        if (getDrawable() != null && getDrawable() instanceof AnimationDrawable) {
            ((AnimationDrawable) getDrawable()).stop();
            // After stopping, the view is reset to a new, unstarted animation built from the
            // current names, so it rests on the first frame.
            setImageDrawable(null);
            applyAnimation();
        }
    }

    public void setAnimationDuration(float duration) {
        if (duration > 0) {
            // The value is in seconds and is converted to milliseconds: 1.5 gives 1500. Zero or
            // negative values keep the previous duration.
            this.animationDuration = (int)(duration * 1000);
        }
    }

    public void setFrameNameArray(String[] frameNames) {
        this.frameNames = frameNames;
    }
}
