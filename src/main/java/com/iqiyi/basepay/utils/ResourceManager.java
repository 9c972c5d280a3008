package com.iqiyi.basepay.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * The cashier's current theme: colours and pictures by name, set by ThemeManager from the light or
 * dark set. A name the set lacks gives 0.
 */
public class ResourceManager {

    private static final ResourceManager INSTANCE = new ResourceManager();

    private Map<String, Integer> colors = new HashMap<>();
    private Map<String, Integer> pics = new HashMap<>();
    private Map<String, Object> extras = new HashMap<>();

    public static ResourceManager getInstance() {
        return INSTANCE;
    }

    @SuppressWarnings("unchecked")
    public void setResources(Map colors, Map pics, Map extras) {
        this.colors = colors != null ? colors : new HashMap<String, Integer>();
        this.pics = pics != null ? pics : new HashMap<String, Integer>();
        this.extras = extras != null ? extras : new HashMap<String, Object>();
    }

    public int getColor(String name) {
        Integer color = colors.get(name);
        return color != null ? color : 0;
    }

    public int getDrawableId(String name) {
        Integer id = pics.get(name);
        return id != null ? id : 0;
    }
}
