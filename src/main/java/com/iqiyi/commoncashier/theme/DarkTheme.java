/*
 * Builds the dark-mode tables that ThemeManager hands to ResourceManager when a VIP login selects
 * the dark set. Colour keys hold ARGB ints and picture keys hold drawable resource ids, with the
 * same keys as the light tables. Most colour keys name a light and a dark value, and this table
 * stores the second. Each call builds fresh maps and then overlays the remote overrides parsed by
 * RemoteThemeParser, so a remote entry replaces the built-in value for its key.
 */
package com.iqiyi.commoncashier.theme;

import com.iqiyi.commoncashier.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Dark theme resources.
 */
public class DarkTheme {

    /**
     * Raw Map return; entries are String to Integer. For example color_ff333333_dbffffff maps to
     * 0xdbffffff here.
     */
    public static Map darkColors() {
        Map<String, Integer> colors = new HashMap<>();
        colors.put("color_ffffffff_ff131f30", 0xff131f30);
        colors.put("color_ff333333_dbffffff", 0xdbffffff);
        colors.put("color_ffe6e6e6_14ffffff", 0x14ffffff);
        colors.put("color_ff999999_75ffffff", 0x75ffffff);
        colors.put("color_ff151515_ffffffff", 0xffffffff);
        colors.put("color_ffff7e00_ffeb7f13", 0xffeb7f13);
        colors.put("color_ffff7e00_ffeb7f13_market", 0xffeb7f13);
        colors.put("color_fff7f7f7_0affffff", 0x0affffff);
        colors.put("color_ffe6e7ea_14ffffff", 0x14ffffff);
        colors.put("color_ff333e53_dbffffff", 0xdbffffff);
        colors.put("color_7f000000_cc0c0d0f", 0xcc0c0d0f);
        colors.put("color_ffadb2ba_75ffffff", 0x75ffffff);
        colors.put("color_fff9fafa_0affffff", 0x0affffff);
        colors.put("color_ff333e53_ffffffff", 0xffffffff);
        colors.put("color_ff666666_75ffffff", 0x75ffffff);
        colors.put("color_ff666666_a9ffffff", 0xa9ffffff);
        colors.put("color_fff0f0f0_14ffffff", 0x14ffffff);
        colors.put("color_ffc8c8c8_75ffffff", 0x75ffffff);
        colors.put("color_ff191919_ff202d3d", 0xff202d3d);
        colors.put("color_ffffffff_dbffffff", 0xdbffffff);
        // The fix key stays 0xffffffff in both modes and is the target of the remote
        // commonTextColor override.
        colors.put("color_ffffffff_fix", 0xffffffff);
        colors.put("color_ffededed_14ffffff", 0x14ffffff);
        colors.put("color_ffcccccc_75ffffff", 0x75ffffff);
        colors.put("color_ffe5e5e5_26ffffff", 0x26ffffff);
        colors.put("color_ffd0d0d0_26ffffff", 0x26ffffff);
        colors.put("color_ffdddddd_26ffffff", 0x26ffffff);
        colors.put("color_ffff6201_ffeb7f13", 0xffeb7f13);
        colors.put("color_ffeeeeee_26ffffff", 0x26ffffff);
        colors.put("color_fffff7e7_0affffff", 0x0affffff);
        colors.put("color_ff8e939e_ff686b70", 0xff686b70);
        // Keys without a colour pair in the name, such as this one, carry their dark value only in
        // the map.
        colors.put("color_vip_page_back", 0xff131f30);
        colors.put("color_sub_title_2_text", 0xff7f858e);
        colors.put("color_sub_title_text", 0xff5a626e);
        colors.put("color_ff19181a_ff202d3d", 0xff202d3d);
        colors.put("color_ff040f26_dbffffff", 0xdbffffff);
        colors.put("color_ffeeeeee_14ffffff", 0x14ffffff);
        colors.put("color_ff8e939e_75ffffff", 0x75ffffff);
        colors.put("color_ff6d7380_a9ffffff", 0xa9ffffff);

        // putAll runs last so remote values win; only six local keys can be overridden, and light
        // mode receives the same values.
        colors.putAll(RemoteThemeParser.colorValues);
        return colors;
    }

    /**
     * Values are drawable resource ids looked up by key, for example dialog_bg_8dp_corner.
     */
    public static Map darkPics() {
        Map<String, Integer> pics = new HashMap<>();
        pics.put("pic_8dp_up_ffffff_131f30", R.drawable.p_draw_8dp_up_131f30);
        pics.put("pic_top_back", R.drawable.p_left_arrow_12_dark);
        // Icons
        pics.put("pic_common_close", R.drawable.p_qd_half_close_dark);
        pics.put("pic_common_timer", R.drawable.p_time_icon_dark);
        pics.put("pic_common_gift_icon", R.drawable.p_draw_3dp_eb7f13_stroke);
        pics.put("pic_common_submit_loading", R.drawable.p_animation_1_dark);
        pics.put("pic_common_pay_type_check", R.drawable.p_draw_check_paytype_dark);
        pics.put("pic_common_pay_type_uncheck", R.drawable.p_draw_uncheck_paytype_dark);
        pics.put("pic_qidou_icon", R.drawable.p_qidou_icon_dark);
        // Same drawable as in light mode; only the arrow is shared.
        pics.put("pic_qidou_arrow", R.drawable.p_arrow_7);
        pics.put("pic_qidou_recharge_success", R.drawable.p_success_2_dark);
        pics.put("pic_qidou_unit_pressed", R.drawable.p_draw_qidou_unit_pressed_dark);
        pics.put("pic_qidou_unit_normal", R.drawable.p_draw_qidou_unit_normal_dark);
        pics.put("pic_qidou_sms_tel_x", R.drawable.p_close_1_night);
        pics.put("pic_qidou_check_id_no_x", R.drawable.p_close_33_dark);
        // Selectors
        pics.put("selector_qidou_sms_code_timer", R.drawable.p_selector_75ffffff_eb7f13);
        // Dialog backgrounds
        pics.put("dialog_bg_20dp_corner", R.drawable.p_draw_20dp_131f30);
        pics.put("dialog_bg_8dp_corner", R.drawable.p_draw_8dp_fa444d5c);
        pics.put("dialog_bg_safe_loading", R.drawable.p_draw_18dp_fa444d5c);

        // Remote pictures cover three keys, and only names that resolved to an id above zero were
        // stored.
        pics.putAll(RemoteThemeParser.picValues);
        return pics;
    }

    /**
     * No extras are defined; a new empty map is returned each call.
     */
    public static Map darkExtras() {
        return new HashMap<String, Object>();
    }
}
