package com.iqiyi.passportsdk.config;

/**
 * The passport screens' colours under the system's dark theme: light text on dark surfaces, the
 * same accent.
 */
public class DarkColors extends LightColors {

    public DarkColors() {
        primaryTextColor = "#E6FFFFFF";
        bodyTextColor = "#B3FFFFFF";
        captionTextColor = "#80FFFFFF";
        hintTextColor = "#59FFFFFF";
        headlineColor = "#FFFFFF";
        labelColor = "#B3FFFFFF";
        linkTextColor = "#5AA9F0";
        highlightColor = "#33FF6A39";
        statusBarColor = "#191919";
        toolbarSubtitleColor = "#80FFFFFF";
        windowBackground = "#191919";
        cardBorderColor = "#2E2E2E";
    }
}
