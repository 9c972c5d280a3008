/*
 * Applies the cashier theme to views in two ways: a light and dark pair, chosen by one
 * process-wide flag, or a name looked up in the current ResourceManager set. An unknown colour
 * name still sets colour 0, which is transparent, while an unknown picture name leaves the view as
 * it was. Many public methods are aliases that only forward to one of the base setters, so a
 * change to a base setter reaches all of them.
 */
package com.iqiyi.basepay.utils;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

/**
 * Themes the cashier's views: a light and a dark value each (dark when ThemeManager set dark
 * mode), or a key of the current ResourceManager set. A null view or an empty key changes nothing.
 */
public class ViewUtils2 {

    /**
     * Shared by every caller in the process; changing it does not repaint views already set, they
     * must be set again.
     */
    private static boolean darkMode;

    public static void setDarkMode(boolean dark) {
        darkMode = dark;
    }

    /**
     * context is not read; the answer is the value last passed to setDarkMode, false until it is
     * first called.
     */
    public static boolean isDarkMode(Context context) {
        return darkMode;
    }

    /**
     * Gives light while the flag is false, which is also its starting value.
     */
    private static int pick(int light, int dark) {
        return darkMode ? dark : light;
    }

    // colours given as values

    public static void setTextColor(TextView view, int lightColor, int darkColor) {
        if (view != null) {
            view.setTextColor(pick(lightColor, darkColor));
        }
    }

    /**
     * Same as setTextColor with a colour pair; the other pair aliases below forward the same way
     * to their base setter.
     */
    public static void setTextColorByTheme(TextView view, int lightColor, int darkColor) {
        setTextColor(view, lightColor, darkColor);
    }

    public static void setThemeTextColor(TextView view, int lightColor, int darkColor) {
        setTextColor(view, lightColor, darkColor);
    }

    public static void setTextColors(TextView view, int lightColor, int darkColor) {
        setTextColor(view, lightColor, darkColor);
    }

    // colours given as resources

    public static void setTextColorRes(TextView view, int lightRes, int darkRes) {
        if (view != null) {
            // Here the ints must be colour resource ids, resolved through the view's context; a
            // plain colour value is not a valid id for this lookup.
            view.setTextColor(ContextCompat.getColor(view.getContext(), pick(lightRes, darkRes)));
        }
    }

    public static void setThemedTextColor(TextView view, int lightRes, int darkRes) {
        setTextColorRes(view, lightRes, darkRes);
    }

    public static void setBackgroundColorRes(View view, int lightRes, int darkRes) {
        if (view != null) {
            view.setBackgroundColor(ContextCompat.getColor(view.getContext(), pick(lightRes, darkRes)));
        }
    }

    public static void setThemedBackgroundColor(View view, int lightRes, int darkRes) {
        setBackgroundColorRes(view, lightRes, darkRes);
    }

    // drawables given as resources

    public static void setBackgroundRes(View view, int lightRes, int darkRes) {
        if (view != null) {
            // Takes drawable resource ids; an id of 0 removes the background.
            view.setBackgroundResource(pick(lightRes, darkRes));
        }
    }

    public static void setImageRes(ImageView view, int lightRes, int darkRes) {
        if (view != null) {
            view.setImageResource(pick(lightRes, darkRes));
        }
    }

    public static void setImageByTheme(ImageView view, int lightRes, int darkRes) {
        setImageRes(view, lightRes, darkRes);
    }

    public static void setThemedImageDrawable(ImageView view, int lightRes, int darkRes) {
        setImageRes(view, lightRes, darkRes);
    }

    /**
     * An ImageView gets the image, any other view the background.
     */
    public static void setThemedDrawable(View view, int lightRes, int darkRes) {
        // A null view is not an ImageView, so it goes to setBackgroundRes, which ignores it.
        if (view instanceof ImageView) {
            setImageRes((ImageView) view, lightRes, darkRes);
        } else {
            setBackgroundRes(view, lightRes, darkRes);
        }
    }

    // keys of the current theme

    public static void setTextColor(TextView view, String colorKey) {
        // The colour is set even when the theme lacks the key, as 0, which draws the text
        // transparent.
        if (view != null && !CommonUtils.isEmpty(colorKey)) {
            view.setTextColor(ResourceManager.getInstance().getColor(colorKey));
        }
    }

    public static void setTextColorByKey(TextView view, String colorKey) {
        setTextColor(view, colorKey);
    }

    public static void setThemeText(TextView view, String colorKey) {
        setTextColor(view, colorKey);
    }

    public static void setBackgroundColor(View view, String colorKey) {
        // Same rule as the text colour: an unknown key paints the background with colour 0,
        // transparent.
        if (view != null && !CommonUtils.isEmpty(colorKey)) {
            view.setBackgroundColor(ResourceManager.getInstance().getColor(colorKey));
        }
    }

    public static void setThemeBackgroundColor(View view, String colorKey) {
        setBackgroundColor(view, colorKey);
    }

    public static void setBackgroundByKey(View view, String picKey) {
        // An id of 0 means the theme has no picture of that name (or the key is null), and the
        // view keeps its current background.
        int id = ResourceManager.getInstance().getDrawableId(picKey);
        if (view != null && id != 0) {
            view.setBackgroundResource(id);
        }
    }

    public static void setThemeBackground(View view, String picKey) {
        setBackgroundByKey(view, picKey);
    }

    public static void setBackgroundDrawable(View view, String picKey) {
        setBackgroundByKey(view, picKey);
    }

    public static void setBackgroundByName(View view, String picKey) {
        setBackgroundByKey(view, picKey);
    }

    public static void setImage(ImageView view, String picKey) {
        // As for backgrounds, an unknown name gives id 0 and the current image is kept.
        int id = ResourceManager.getInstance().getDrawableId(picKey);
        if (view != null && id != 0) {
            view.setImageResource(id);
        }
    }

    public static void setThemeImage(ImageView view, String picKey) {
        setImage(view, picKey);
    }

    public static void setImageByKey(ImageView view, String picKey) {
        setImage(view, picKey);
    }

    public static void setDrawableByKey(ImageView view, String picKey) {
        setImage(view, picKey);
    }

    /**
     * An ImageView gets the image, any other view the background.
     */
    public static void setDrawable(View view, String picKey) {
        // A null view falls through to setBackgroundByKey, which ignores it.
        if (view instanceof ImageView) {
            setImage((ImageView) view, picKey);
        } else {
            setBackgroundByKey(view, picKey);
        }
    }
}
