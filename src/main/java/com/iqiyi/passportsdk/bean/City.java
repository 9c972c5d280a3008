package com.iqiyi.passportsdk.bean;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A city of the profile's city picker. cityList holds every city of the city-list answer
 * (data.city: [{code, name, province}], province being the province's code); cities holds those of
 * the selected province, which the picker shows.
 */
public class City {
    public static final List<City> cityList = new ArrayList<>();
    public static final List<City> cities = new ArrayList<>();
    public static City selectedCity;

    public String code;
    public String name;
    public String provinceCode;
    public boolean selected;

    /** Reads data.city of the city-list answer in place of the cities held. */
    public static void parse(JSONObject data) {
        JSONArray array = data == null ? null : data.optJSONArray("city");
        if (array == null) {
            return;
        }
        cityList.clear();
        cities.clear();
        selectedCity = null;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                City c = new City();
                c.code = item.optString("code");
                c.name = item.optString("name");
                c.provinceCode = item.optString("province");
                cityList.add(c);
            }
        }
        showCitiesOf(Province.selectedProvince);
    }

    /** Lists the cities of province p (none for null), none of them selected. */
    static void showCitiesOf(Province p) {
        cities.clear();
        selectedCity = null;
        for (City c : cityList) {
            c.selected = false;
            if (p != null && p.code != null && p.code.equals(c.provinceCode)) {
                cities.add(c);
            }
        }
    }

    /** Selects the city of the signed-in user's profile, if the selected province lists it. */
    public static void initSelected() {
        UserInfo user = AppContext.getUserInfo();
        String code = user == null || user.getLoginResponse() == null ? null : user.getLoginResponse().city;
        for (City c : cities) {
            if (c.code != null && c.code.equals(code)) {
                select(c);
                return;
            }
        }
    }

    public static void select(City c) {
        for (City each : cities) {
            each.selected = each == c;
        }
        selectedCity = c;
    }

    /** Index of the selected city in the shown list, 0 when none is selected. */
    public static int getSelectedPosition() {
        int index = cities.indexOf(selectedCity);
        return Math.max(index, 0);
    }
}
