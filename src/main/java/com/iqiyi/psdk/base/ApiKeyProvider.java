package com.iqiyi.psdk.base;

/**
 * The same settings as ConfigManager, under the name the one-key login helper uses.
 */
public class ApiKeyProvider extends ConfigManager {
}
