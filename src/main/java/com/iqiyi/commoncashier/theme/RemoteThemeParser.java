package com.iqiyi.commoncashier.theme;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.ResourceIdUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Parses the theme configuration JSON.
 * Supports color overrides and picture overrides from the theme config.
 */
public class RemoteThemeParser {

    // Map from config key to local color resource key
    private static final Map<String, String> colorKeyMap = new HashMap<>();
    // Map from config key to local pic resource key
    private static final Map<String, String> picKeyMap = new HashMap<>();

    static {
        // Mapping: config key -> local color resource key
        colorKeyMap.put("commonMainColor", "color_ffff7e00_ffeb7f13");
        colorKeyMap.put("commonTextColor", "color_ffffffff_fix");
        colorKeyMap.put("commonMarketColor", "color_ffff7e00_ffeb7f13_market");
        colorKeyMap.put("commonTopBackColor", "color_ff191919_ff202d3d");
        colorKeyMap.put("commonTopTextColor", "color_ffffffff_dbffffff");
        colorKeyMap.put("commonBannerBackColor", "color_ffff6201_ffeb7f13");

        // Mapping: config key -> local pic resource key
        picKeyMap.put("commonLoadingPicName", "pic_common_submit_loading");
        picKeyMap.put("commonSuccessPicName", "pic_qidou_recharge_success");
        picKeyMap.put("commonTopBackPicName", "pic_top_back");

    }

    // Parsed color values (to be merged with theme resources)
    public static final Map<String, Integer> colorValues = new HashMap<>();
    // Parsed pic values (to be merged with theme resources)
    public static final Map<String, Integer> picValues = new HashMap<>();

    /**
     * Drops the overrides of earlier loads, for a theme switch.
     */
    public static void reset() {
        colorValues.clear();
        picValues.clear();
    }

    /**
     * Load the theme config and fill the parsed color and pic values.
     */
    public static void loadRemoteConfig() {
        // When this is empty the method returns without touching overrides kept from earlier
        // calls.
        String remoteConfig = PayBaseInfoUtils.getUserToken();
        if (CommonUtils.isEmpty(remoteConfig)) {
            return;
        }

        try {
            JSONObject json = new JSONObject(remoteConfig);
            // Only keys listed in colorKeyMap or picKeyMap have an effect; all others are ignored.
            Iterator<String> keys = json.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                String value = json.optString(key);
                // Empty values are skipped, so they never clear an earlier override.
                if (CommonUtils.isEmpty(value)) {
                    continue;
                }

                // Parse color
                if (colorKeyMap.containsKey(key)) {
                    String localKey = colorKeyMap.get(key);
                    // Entries are only added or replaced, never removed, so an override from one
                    // call stays in effect for later calls.
                    colorValues.put(localKey, ParseUtils.parseColor(value));
                }
                // Parse pic
                else if (picKeyMap.containsKey(key)) {
                    String localKey = picKeyMap.get(key);
                    // Only a name that resolves to a positive drawable id is stored; otherwise the
                    // built-in picture stays.
                    if (ResourceIdUtils.getDrawableId(value) > 0) {
                        picValues.put(localKey, ResourceIdUtils.getDrawableId(value));
                    }
                }
            }
        } catch (JSONException e) {
            // Malformed JSON is only logged; values parsed on earlier calls stay in place.
            LogUtils2.logInfo(e.getMessage());
        }
    }

}
