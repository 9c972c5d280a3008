/*
 * Base skin mapping names to color strings and drawables, with a SkinType that orders skins;
 * subclasses supply the id.
 */
package org.velreren.video.qyskin.model;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.velreren.video.qyskin.config.SkinScope;
import org.velreren.video.qyskin.config.SkinType;

public abstract class Skin implements Comparable<Skin> {
    protected Map<String, String> colors = new ConcurrentHashMap<>(8);
    protected Map<String, Drawable> drawables = new ConcurrentHashMap<>(8);
    protected SkinType type;

    public Skin(SkinType type, SkinScope scope) {
        this.type = type;
    }

    /**
     * return skin id or null
     *
     * @return skin id or null
     */
    public String getSkinId() {
        return null;
    }

    public String getColor(String string) {
        // A null or empty key returns "" before the lookup, because ConcurrentHashMap.get throws
        // on null. getRawColor and getDrawable lack this guard.
        if (TextUtils.isEmpty(string)) {
            return "";
        }
        String color = colors.get(string);
        // Adds a missing '#', so a stored "FF0000" returns "#FF0000". A missing key gives null and
        // an empty value gives "".
        if (!TextUtils.isEmpty(color) && !color.startsWith("#")) {
            color = "#" + color;
        }
        return color;
    }

    public String getRawColor(String string) {
        return colors.get(string);
    }

    public Drawable getDrawable(String string) {
        return drawables.get(string);
    }

    public SkinType getType() {
        return type;
    }

    @Override
    public int compareTo(Skin o) {
        int result = 0;
        // Orders by ordinal difference: ordinals 0 and 2 give -2, so the ordinal-0 skin heads
        // SkinStore's queue. Typed skins sort before untyped ones.
        if (type != null && o != null && o.getType() != null) {
            result = type.ordinal() - o.getType().ordinal();
        } else if (type != null) {
            result = -1;
        } else if (o != null && o.getType() != null) {
            result = 1;
        }
        return result;
    }
}
