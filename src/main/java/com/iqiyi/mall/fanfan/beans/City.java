/*
 * A location made of country, state and city, with a helper that builds a display name.
 */
package com.iqiyi.mall.fanfan.beans;

import android.text.TextUtils;

import java.io.Serializable;

public class City implements Serializable {
    public String country;
    public String state;
    public String city;

    /**
     * With the flag set, an empty city yields just the country; otherwise country and city are
     * joined with no separator. Without the flag, the city is returned as it is, possibly null.
     */
    public String getCityName(boolean isShowCountry) {
        if (isShowCountry) {
            return TextUtils.isEmpty(city) ? country : country + city;
        } else {
            return city;
        }
    }
}
