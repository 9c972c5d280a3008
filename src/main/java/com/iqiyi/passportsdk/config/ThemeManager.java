package com.iqiyi.passportsdk.config;

/**
 * The colours the passport screens are drawn in: the light defaults until the app hands its own
 * (setColors).
 */
public class ThemeManager {

    private static final ThemeManager INSTANCE = new ThemeManager();

    private volatile LightColors colors = new LightColors();

    public static ThemeManager getInstance() {
        return INSTANCE;
    }

    public LightColors getColors() {
        return colors;
    }

    public LightColors getTheme() {
        return colors;
    }

    public void setColors(LightColors colors) {
        if (colors != null) {
            this.colors = colors;
        }
    }
}
