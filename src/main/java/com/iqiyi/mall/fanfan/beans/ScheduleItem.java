/*
 * Holds one schedule entry and derives display strings from it. City names fall back from city to
 * state to country. The location and title combine those names. The date is formatted as
 * zero-padded year-month-day. String codes in transport, type and canDelete are mapped to labels
 * or booleans by exact string match.
 */
package com.iqiyi.mall.fanfan.beans;

import android.text.TextUtils;

import com.iqiyi.mall.common.util.CalendarUtil;
import com.iqiyi.mall.common.util.NumberUtils;

import java.io.Serializable;
import java.util.List;

public class ScheduleItem implements Serializable {

    public static final String[] transportArr = new String[]{"飞机", "火车", "汽车", "其它"};
    public static final String locationOther = "其它";

    public static class Banner {

        public String url;
        public String type;
        public String width;
        public String height;
    }

    /**
     * city : {"country":"中国","state":"上海","city":"上海"}
     * check : 1
     * prize :
     * award : 专属身份
     */

    public City city;
    public String check;
    public String prize;
    public String award;
    public String starId;
    public String name;
    public String type; //1：上通告；2：星行程
    public String location; //具体上下通告的位置/星的具体行程位置
    public String date; //上下通告日期/星行程日期
    public String dateTime;
    public String id;
    public String transport; //（1：飞机；2：火车；3：汽车；4：其他）
    public City toCity;
    public List<ScheduleItem.Banner> banner;
    public boolean isLoading;
    public List<Card> card;
    private String canDelete;

    /**
     * Returns the most specific non-empty part of city, checked in the order city, state, country,
     * else an empty string; city itself must not be null.
     */
    public String getCityName() {
        if (TextUtils.isEmpty(city.city)) {
            if (TextUtils.isEmpty(city.state)) {
                if (TextUtils.isEmpty(city.country)) {
                    return "";
                }
                return city.country;
            }
            return city.state;
        }
        return city.city;
    }

    /**
     * Same fallback as getCityName but over toCity, which must not be null.
     */
    public String getToCityName() {
        if (TextUtils.isEmpty(toCity.city)) {
            if (TextUtils.isEmpty(toCity.state)) {
                if (TextUtils.isEmpty(toCity.country)) {
                    return "";
                }
                return toCity.country;
            }
            return toCity.state;
        }
        return toCity.city;
    }

    public String getLocation() {
        // When the resolved city name equals locationOther, only the location text is shown;
        // otherwise the city name is prefixed, so city 上海 and location 体育馆 give 上海•体育馆, and an
        // empty location gives just 上海.
        if (locationOther.equals(getCityName())) {
            return TextUtils.isEmpty(location) ? "" : location;
        }
        return TextUtils.isEmpty(location) ? getCityName() : getCityName() + "•" + location;
    }

    public String getDate() {
        // Prefers dateTime over date, and reads year, month and day from indexes 0, 1 and 2 of the
        // array CalendarUtil returns.
        int[] yearMonthDay = CalendarUtil.getYearMonthDay(TextUtils.isEmpty(dateTime) ? date : dateTime);
        String theDate = yearMonthDay[0] + "";
        // Month and day are padded to two digits, so year 2020, month 3, day 7 gives 2020-03-07.
        theDate = yearMonthDay[1] <= 9 ? theDate + "-" + "0" + yearMonthDay[1] + "-" : theDate + "-" + yearMonthDay[1] + "-";
        theDate += yearMonthDay[2] <= 9 ? "0" + yearMonthDay[2] : yearMonthDay[2] + "";
        return theDate;
    }

    public boolean canDelete() {
        return "1".equals(canDelete);
    }

    public boolean isCar() {
        return "3".equals(transport);
    }

    public boolean isPlane() {
        return "1".equals(transport);
    }

    public boolean isTrain() {
        return "2".equals(transport);
    }

    public String getTransportName() {
        // The parsed code minus one indexes transportArr, so 1 gives 飞机 and 4 gives 其它; any parsed
        // value outside 1 to 4 yields an empty string.
        if (NumberUtils.parseInt(transport) - 1 >= 0 && NumberUtils.parseInt(transport) - 1 < transportArr.length)
            return transportArr[NumberUtils.parseInt(transport) - 1];
        return "";
    }

    public boolean isSGType() {
        return "2".equals(type);
    }

    public String getTime() {
        // Without dateTime there is no time part, so an empty string is returned rather than
        // falling back to date.
        if (TextUtils.isEmpty(dateTime)) return "";
        return CalendarUtil.getHourMinute(dateTime);
    }

    public String getTitle() {
        // Type 2 entries show their own name; all others show the from and to city names joined by
        // 一.
        if (isSGType()) {
            return name;
        }
        return getCityName() + "一" + getToCityName();
    }
}
