/*
 * Stores a theme-to-style name mapping in a ConcurrentHashMap behind the Cache interface, logging
 * each accepted put and returning the style it replaced.
 */
package com.velreren.qyui.style.theme;

import com.velreren.qyui.core.Cache;
import com.velreren.qyui.util.Logger;

import java.util.concurrent.ConcurrentHashMap;

public class ThemeStyleMap implements Cache<String, String> {

    public static String defaultTheme = "dark";

    private ConcurrentHashMap<String, String> styles;

    public ThemeStyleMap() {
        styles = new ConcurrentHashMap<>(1);
    }

    @Override
    public String put(String themeName, String styleName) {
        // ConcurrentHashMap throws on null keys or values, so null input returns null instead.
        if (null != themeName && null != styleName) {
            Logger.log("QyUi", "set themeName:", themeName, ",styleName:",
                    styleName);
            return styles.put(themeName, styleName);
        }
        return null;
    }

    @Override
    public String get(String themeName) {
        if (null != themeName) {
            return styles.get(themeName);
        }
        return null;
    }
}
