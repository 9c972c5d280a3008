/*
 * Holds a single fixed ptid string constant for player configuration.
 */
package com.iqiyi.mall.player;

public class FFPlayerConfig {

    public static final String  ptid = "02023731010000000000";
}
