/*
 * Holds, in one static field, the LazyInit that PassportBootstrap creates and then initializes.
 */
package com.iqiyi.passportsdk;

public class LazyInitHolder {
    /**
     * 当前使用的延迟初始化实例
     */
    public static LazyInit instance;
}
