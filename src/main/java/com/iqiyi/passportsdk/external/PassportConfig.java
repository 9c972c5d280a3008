package com.iqiyi.passportsdk.external;

/**
 * What the app hands the passport SDK at init: the app-side configuration objects.
 */
public class PassportConfig {
}
