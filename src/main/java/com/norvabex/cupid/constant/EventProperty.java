/*
 * Holds string constants for ad event properties: two keys, one for the click area and one for
 * play duration, and seven short value strings.
 */
package com.norvabex.cupid.constant;

public class EventProperty {
    /**
     * Key for the click area of the ad.
     */
    public static final String CEVENT_PROPERTY_KEY_CLICK_AREA = "cla";

    public static final String CEVENT_PROPERTY_KEY_PLAY_DURATION = "playDuration";

    /**
     * Value strings named for clicks; graphic and button each appear bare and with play_ and ext_
     * prefixes, and guide appears once.
     */
    public static final String CEVENT_PROPERTY_VAL_CLICK_GRAPHIC = "graphic";
    public static final String CEVENT_PROPERTY_VAL_CLICK_PLAY_GRAPHIC = "play_graphic";
    public static final String CEVENT_PROPERTY_VAL_CLICK_EXT_GRAPHIC = "ext_graphic";
    public static final String CEVENT_PROPERTY_VAL_CLICK_BUTTON = "button";
    public static final String CEVENT_PROPERTY_VAL_CLICK_PLAY_BUTTON = "play_button";
    public static final String CEVENT_PROPERTY_VAL_CLICK_EXT_BUTTON = "ext_button";
    public static final String CEVENT_PROPERTY_VAL_CLICK_GUIDE = "guide";
}
