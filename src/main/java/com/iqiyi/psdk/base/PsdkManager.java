package com.iqiyi.psdk.base;

/**
 * The same settings as ConfigManager, under the name some login pages use.
 */
public class PsdkManager extends ConfigManager {
}
