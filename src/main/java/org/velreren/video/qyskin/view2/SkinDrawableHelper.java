package org.velreren.video.qyskin.view2;

import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.Map;

import com.velreren.baselib.utils.ui.ColorUtil;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.imageloader.ImageLoaderManager;
import org.velreren.video.qyskin.R;
import org.velreren.video.qyskin.model.Skin;

/**
 * Helper class for skin-related drawable operations.
 */
public final class SkinDrawableHelper {

    /**
     * Get a tinted drawable for the given skin and key.
     *
     * If the key has a color, apply it as tint to the mutated drawable.
     * Otherwise, return null.
     *
     * @param skin     Current skin
     * @param srcDrawable source Drawable
     * @param key      The skin key
     * @return A tinted drawable, or null if not applicable.
     */
    public static Drawable getTintedDrawable(Skin skin, Drawable srcDrawable, String key) {
        // getColor has already added the leading '#', so the string is ready to parse.
        String colorStr = skin.getColor(key);

        if (!TextUtils.isEmpty(colorStr) && srcDrawable != null) {
            int color = ColorUtil.parseColor(colorStr);
            // mutate() keeps the tint from reaching drawables that share this one's constant
            // state. The source drawable itself is still changed.
            Drawable mutable = srcDrawable.mutate();
            return SkinViewHelper.tintDrawable(mutable, ColorStateList.valueOf(color));
        }

        // Returns null when the key has no color or no source drawable is given.
        return null;
    }

    /**
     * Get the skin drawable for the given key.
     *
     * @param skin      Current skin
     * @param drawableKey The drawable key
     * @return Drawable or null
     */
    public static Drawable getDrawableForKey(Skin skin, String drawableKey) {
        return skin.getDrawable(drawableKey);
    }

    public static void setImageWithBackground(ImageView imageView,
                                              Drawable drawable,
                                              boolean requiresBackground,
                                              boolean isLightSkin) {
        if (imageView != null) {
            // A null drawable is still set, which clears the image.
            // SkinViewHelper.setImageDrawable skips null instead.
            imageView.setImageDrawable(drawable);
            if (requiresBackground) {
                int bgRes = isLightSkin
                        ? R.drawable.title_bar_back_bg_light
                        : R.drawable.title_bar_back_bg_dark;
                imageView.setBackgroundResource(bgRes);
            }
        }
    }


    public static Drawable getDrawable(Skin skin, String key) {
        return skin.getDrawable(key);
    }

    /**
     * Set a view background asynchronously from a URL; if fails, set fallback drawable instead.
     *
     * @param skin      Current skin
     * @param view      Target view
     * @param urlKey    Key for drawable URL in skin
     * @param fallback  Fallback drawable
     * @return true if a request was made, false otherwise
     */
    public static boolean setBackgroundAsync(Skin skin,
                                             View view,
                                             String urlKey,
                                             Drawable fallback) {
        // The URL is stored among the skin's color entries and read raw, so getColor cannot prefix
        // it with '#'.
        String url = skin.getRawColor(urlKey);

        if (!TextUtils.isEmpty(url)) {
            // Snapshot of the current background. The callbacks skip their work if anything
            // replaced the background while the load ran, so a late result never overwrites a
            // newer background.
            Drawable oldBackground = view.getBackground();

            ImageLoaderManager.loadUrl(
                    view.getContext(),
                    url,
                    new AbstractImageLoader.LoadCallback() {
                        @Override
                        public void onSuccess(Bitmap resultBitmap, String bmpAddress) {

                            // The check compares references, so any background set after the
                            // request stops this result, even one equal to the old background.
                            if (oldBackground != view.getBackground()) {
                                return;
                            }
                            if (resultBitmap != null) {
                                view.setBackground(new BitmapDrawable(resultBitmap));
                            } else if (fallback != null) {
                                view.setBackground(fallback);
                            }
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            if (oldBackground != view.getBackground()) {
                                return;
                            }

                            if (fallback != null) {
                                view.setBackground(fallback);
                            }
                        }
                    }
            );

            // True only means a request was sent; the view keeps its old background until a
            // callback changes it.
            return true;
        }

        return false;
    }


    public static Drawable createGradientDrawable(Skin skin,
                                                  Map<String, Drawable> cache,
                                                  String firstColorKey,
                                                  String secondColorKey) {
        return createGradientDrawable(skin, cache, firstColorKey, secondColorKey, GradientDrawable.Orientation.TOP_BOTTOM);
    }

    /**
     * Create and cache a gradient drawable for two color keys.
     *
     * The drawable is constructed from two color values accessed via skin.getColor().
     * The gradient is cached under a key built from both colors and the orientation.
     *
     * @param skin            Current skin
     * @param cache           Drawable cache (may be null)
     * @param firstColorKey   First color key
     * @param secondColorKey  Second color key
     * @param orientation     Gradient direction
     * @return GradientDrawable or null if prerequisites not met
     */
    public static Drawable createGradientDrawable(Skin skin,
                                                  Map<String, Drawable> cache,
                                                  String firstColorKey,
                                                  String secondColorKey,
                                                  GradientDrawable.Orientation orientation) {
        // Both skin and orientation must be non-null.
        String hexFirst = skin.getColor(firstColorKey);
        String hexSecond = skin.getColor(secondColorKey);

        if (!TextUtils.isEmpty(hexFirst) && !TextUtils.isEmpty(hexSecond)) {
            // The key is built from the resolved color strings rather than the key names, e.g.
            // "#ffffff#000000#0" for TOP_BOTTOM, so different keys with the same colors share one
            // drawable.
            final String cacheKey = hexFirst + "#" + hexSecond + "#" + orientation.ordinal();

            if (cache != null && cache.containsKey(cacheKey)) {
                // A cached drawable is one shared instance, so changing it changes every view that
                // uses it.
                return cache.get(cacheKey);
            }

            int c1 = ColorUtil.parseColor(hexFirst);
            int c2 = ColorUtil.parseColor(hexSecond);

            GradientDrawable dr = SkinViewHelper.createGradientDrawable(c1, c2, orientation);
            if (cache != null && dr != null) {
                cache.put(cacheKey, dr);
            }
            return dr;
        }

        return null;
    }

    /**
     * Applies a color to the drawable's shape and sets it as the view's background.
     * Returns true if color was successfully applied.
     */
    public static boolean setViewBackground(Skin skin,
                                            View view,
                                            Drawable drawable,
                                            String colorKey) {

        // Skin and view must be non-null.
        if (drawable == null) {
            return false;
        }

        String colorHex = skin.getColor(colorKey);
        if (TextUtils.isEmpty(colorHex)) {
            return false;
        }

        // A GradientDrawable or LayerDrawable passed in is recolored in place. Any other type is
        // set as the background without a new color, yet the method still returns true.
        SkinViewHelper.setDrawableColor(view, drawable, colorHex);
        view.setBackgroundDrawable(drawable);
        return true;
    }

    /**
     * Applies a solid background color directly (no tinting).
     * Returns true if operation succeeded.
     */
    public static boolean setViewBackgroundColor(Skin skin,
                                                 View view,
                                                 String colorKey) {

        String colorHex = skin.getColor(colorKey);
        if (TextUtils.isEmpty(colorHex)) {
            return false;
        }

        // SkinViewHelper passes -1, opaque white, as the default color.
        SkinViewHelper.setViewBackground(view, colorHex);
        return true;
    }
}
