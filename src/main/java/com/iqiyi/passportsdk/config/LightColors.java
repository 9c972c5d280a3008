package com.iqiyi.passportsdk.config;

/**
 * The passport screens' light theme colours.
 */
public class LightColors {
}
