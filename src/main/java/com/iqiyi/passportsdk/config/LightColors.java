/*
 * Colour strings, one per screen role, in public mutable fields that start at the light defaults.
 * DarkColors subclasses this and reassigns twelve of the fields in its constructor, so every field
 * it leaves alone is shared by both themes. ThemeManager hands out one instance of it.
 */
package com.iqiyi.passportsdk.config;

/**
 * The passport screens' light theme colours, as colour strings ("#RRGGBB") the screens parse.
 */
public class LightColors {
    public String primaryTextColor = "#333333";
    public String bodyTextColor = "#666666";
    public String captionTextColor = "#999999";
    public String hintTextColor = "#BBBBBB";
    public String headlineColor = "#222222";
    public String labelColor = "#666666";
    public String linkTextColor = "#1A7BD6";
    /**
     * The same orange is used by accentColor, buttonColor, focusColor and loadingColor, and
     * DarkColors overrides none of them.
     */
    public String accentColor = "#FF6A39";
    public String buttonColor = "#FF6A39";
    public String buttonTextColor = "#FFFFFF";
    public String focusColor = "#FF6A39";
    public String focusRingColor = "#FFB199";
    public String highlightColor = "#FFF1EB";
    public String loadingColor = "#FF6A39";
    public String successColor = "#22B14C";
    public String successGradientEndColor = "#5CD17A";
    public String statusBarColor = "#FFFFFF";
    public String toolbarSubtitleColor = "#999999";
    public String windowBackground = "#FFFFFF";
    public String cardBorderColor = "#E5E5E5";
    public String tagBackgroundColor = "#EEEEEE";
    public String warningColor = "#FF6600";
    public String errorColor = "#FF3B30";
}
