package com.iqiyi.passportsdk;

import com.iqiyi.passportsdk.config.LightColors;

/**
 * The light colours the app hands the passport screens: the SDK's defaults.
 */
public class DefaultLightColors extends LightColors {
}
