/*
 * Static helpers that turn color strings and drawables into view state: backgrounds, text colors,
 * tints, gradients and shape fills. Color strings go to ColorUtil.parseColor with a fallback
 * color, white by default. Most setters skip null views. applyImageSkin and isLightSkin read a
 * Skin to choose the image and a light or dark title bar background.
 */
package org.velreren.video.qyskin.view2;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.graphics.drawable.DrawableCompat;

import com.velreren.baselib.utils.ui.ColorUtil;

import org.velreren.video.qyskin.R;
import org.velreren.video.qyskin.model.Skin;

/**
 * for skin UI
 */
public class SkinViewHelper {
    public static ColorStateList createColorStateList(int normal, int selected) {
        // ColorStateList uses the first state set that matches, so the empty set must stay last as
        // the fallback. A checked or selected view gets the selected color, and any other view
        // gets normal.
        final int[][] states = new int[][]{
                new int[]{android.R.attr.state_checked},
                new int[]{android.R.attr.state_selected},
                new int[]{}
        };

        final int[] colors = new int[]{
                selected, selected, normal
        };
        return new ColorStateList(states, colors);
    }

    public static GradientDrawable createGradientDrawable(int startColor,
                                                          int endColor,
                                                          GradientDrawable.Orientation orientation) {
        int[] gradientColors = new int[]{startColor, endColor};
        GradientDrawable gd = new GradientDrawable(orientation, gradientColors);
        gd.setGradientType(GradientDrawable.LINEAR_GRADIENT);
        return gd;
    }

    public static void setViewBackground(View view, String colorStr, int defaultColor) {
        setViewBackgroundColor(view, ColorUtil.parseColor(colorStr, defaultColor));
    }

    public static void setViewBackground(View view, String colorStr) {
        setViewBackground(view, colorStr, Color.WHITE);
    }

    public static void setViewBackgroundColor(View view, int defaultColor) {
        if (view != null) {
            view.setBackgroundColor(defaultColor);
        }
    }

    public static void setTextColor(TextView textView, String colorStr, int defaultColor) {
        if (textView != null) {
            textView.setTextColor(ColorUtil.parseColor(colorStr, defaultColor));
        }
    }

    public static void setTextColor(TextView textView, String colorStr) {
        // -1 is 0xFFFFFFFF, opaque white, the same fallback as Color.WHITE in setViewBackground.
        setTextColor(textView, colorStr, -1);
    }

    public static void setImageDrawable(ImageView imageView, Drawable drawable) {
        // A null drawable leaves the current image in place instead of clearing it.
        if (imageView != null && drawable != null) {
            imageView.setImageDrawable(drawable);
        }
    }

    public static void setDrawableColor(View view, Drawable drawable, String colorStr, int defaultColor) {
        GradientDrawable shapeDrawable = null;
        // mutate keeps the color change off the constant state shared with other drawables from
        // the same resource. Drawables that are neither a LayerDrawable nor a GradientDrawable are
        // left unchanged.
        if (drawable instanceof LayerDrawable) {
            LayerDrawable layerDrawable = (LayerDrawable) drawable.mutate();
            Drawable d = layerDrawable.getDrawable(0);
            // only the first layer is recolored
            if (d instanceof GradientDrawable) {
                shapeDrawable = (GradientDrawable) layerDrawable.getDrawable(0);
            }
        } else if (drawable instanceof GradientDrawable) {
            shapeDrawable = (GradientDrawable) drawable.mutate();
        }
        if (shapeDrawable != null) {
            shapeDrawable.setColor(ColorUtil.parseColor(colorStr, defaultColor));
        }
    }

    public static void setDrawableColor(View view, Drawable drawable, String colorStr) {
        setDrawableColor(view, drawable, colorStr, -1);
    }

    public static Drawable tintDrawable(Drawable drawable, ColorStateList colors) {
        // wrap may return a different object, so callers must use the returned drawable for the
        // tint to show.
        final Drawable wrappedDrawable = DrawableCompat.wrap(drawable);
        DrawableCompat.setTintList(wrappedDrawable, colors);
        return wrappedDrawable;
    }

    public static void applyImageSkin(ImageView imageView, Skin skin, String key) {
        Drawable drawable = skin.getDrawable(key);
        setImageDrawable(imageView, drawable);
        // The background is set even when the skin has no drawable for key.
        int bgRes = isLightSkin(skin) ? R.drawable.title_bar_back_bg_light : R.drawable.title_bar_back_bg_dark;
        imageView.setBackgroundResource(bgRes);
    }

    /**
     * Check Skin is light Skin
     *
     * @param skin current skin
     * @return light skin
     */
    public static boolean isLightSkin(Skin skin) {
        // A null skin counts as dark. Otherwise a match on the skin id or a raw "1" under
        // "isLightSkin" makes it light, so DefaultSkin, with id "-1", depends on the raw value
        // alone.
        return skin != null &&
                ("jingdianban_update".equals(skin.getSkinId())
                        || "1".equals(skin.getRawColor("isLightSkin")));
    }
}
