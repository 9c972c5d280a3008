package com.iqiyi.qyverificationcenter.clound;

import com.google.gson.JsonObject;

import java.util.List;

/**
 * The collection switches: all on or off, SDK versions switched off, and per scene the versions
 * whose collection is off.
 */
public class SwitchConfigBean {
    private int all_switch;
    private List<String> switch_off;
    private JsonObject collect_off;

    public int getAll_switch() {
        return all_switch;
    }

    public List<String> getSwitch_off() {
        return switch_off;
    }

    public JsonObject getCollect_off() {
        return collect_off;
    }
}
