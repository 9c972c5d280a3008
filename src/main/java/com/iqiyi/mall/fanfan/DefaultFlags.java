package com.iqiyi.mall.fanfan;

/**
 * Default Values For Flags
 */
public final class DefaultFlags {

    /**
     * This is a boxed Boolean, so reading it unboxes. Its value is false.
     */
    public final static Boolean debugEnabled = false;
}
