/*
 * Contract for third-party login entries that expose a display name.
 */
package com.iqiyi.passportsdk.config;

/**
 * 第三方登录Wrapper
 */

public interface IThirds {
    String getName();
}
