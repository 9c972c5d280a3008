package com.iqiyi.passportsdk.bean;

import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.passportsdk.model.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A province of the profile's city picker. The provinces come from the city-list answer
 * (data.province: [{code, name}]) and are kept once for every picker (provinces, also read as
 * provinceList); one of them is the selected one, whose cities City.cities then lists.
 */
public class Province {
    public static final List<Province> provinces = new ArrayList<>();
    public static final List<Province> provinceList = provinces;
    public static Province selectedProvince;

    public String code;
    public String name;
    public boolean selected;

    /** Reads data.province of the city-list answer in place of the provinces held. */
    public static void parse(JSONObject data) {
        JSONArray array = data == null ? null : data.optJSONArray("province");
        if (array == null) {
            return;
        }
        provinces.clear();
        selectedProvince = null;
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                Province p = new Province();
                p.code = item.optString("code");
                p.name = item.optString("name");
                provinces.add(p);
            }
        }
    }

    /** Selects the province of the signed-in user's profile, if it is in the list. */
    public static void initSelected() {
        UserInfo user = AppContext.getUserInfo();
        String code = user == null || user.getLoginResponse() == null ? null : user.getLoginResponse().province;
        for (Province p : provinces) {
            if (p.code != null && p.code.equals(code)) {
                select(p);
                return;
            }
        }
    }

    /** Makes p the selected province; the city list then holds its cities, none of them selected. */
    public static void select(Province p) {
        for (Province each : provinces) {
            each.selected = each == p;
        }
        selectedProvince = p;
        City.showCitiesOf(p);
    }

    /** Index of the selected province in the list, 0 when none is selected. */
    public static int getSelectedPosition() {
        int index = provinces.indexOf(selectedProvince);
        return Math.max(index, 0);
    }
}
