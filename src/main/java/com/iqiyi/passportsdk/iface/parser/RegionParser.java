package com.iqiyi.passportsdk.iface.parser;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.request.BaseParser;
import com.iqiyi.psdk.base.prefs.PassportPrefs;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The area-code answer as the area picker lists it: "local" (the areas of data.local), "areas"
 * (data.areas, grouped by initial: {key, value: [{acode, name}]}) and "hotareas" (data.hotareas),
 * each area with its name, code and initial. A network answer (fromCache false) is kept as the
 * cache the picker reads next time; null for an answer that isn't "A00000".
 */
public class RegionParser extends BaseParser<Map<String, List<Region>>> {

    private final boolean fromCache;

    public RegionParser(boolean fromCache) {
        this.fromCache = fromCache;
    }

    @Override
    public Map<String, List<Region>> parse(JSONObject json) {
        if (json == null || !"A00000".equals(getString(json, "code"))) {
            return null;
        }
        JSONObject data = getJSONObject(json, "data");
        if (data == null) {
            return null;
        }
        Map<String, List<Region>> regions = new HashMap<>();
        regions.put("local", readAreas(readJsonArray(data, "local"), null));
        List<Region> areas = new ArrayList<>();
        JSONArray groups = readJsonArray(data, "areas");
        for (int i = 0; groups != null && i < groups.length(); i++) {
            JSONObject group = groups.optJSONObject(i);
            if (group != null) {
                areas.addAll(readAreas(group.optJSONArray("value"), group.optString("key")));
            }
        }
        regions.put("areas", areas);
        regions.put("hotareas", readAreas(readJsonArray(data, "hotareas"), null));
        if (!fromCache) {
            PassportPrefs.setAreaCodeMsg(json.toString());
            PassportPrefs.setAreaCodeMsgRecordTime(System.currentTimeMillis());
        }
        return regions;
    }

    private List<Region> readAreas(JSONArray array, String initial) {
        List<Region> list = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            JSONObject area = array.optJSONObject(i);
            if (area != null) {
                String init = area.optString("init", initial == null ? "" : initial);
                list.add(new Region(area.optString("name"), area.optString("acode"), init));
            }
        }
        return list;
    }
}
