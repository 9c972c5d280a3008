/*
 * Builds the light-mode tables that ThemeManager installs in ResourceManager when the user is not
 * a VIP login. The colour table maps the same keys as the dark one to the first, light value named
 * in most keys, and the picture table maps the same keys to light drawables. The static remote
 * overrides are copied over each freshly built map before it is returned, so one remote value
 * applies in both modes.
 */
package com.iqiyi.commoncashier.theme;

import com.iqiyi.commoncashier.R;

import java.util.HashMap;
import java.util.Map;

/**
 * Light theme resources.
 */
public class LightTheme {

    /**
     * Raw Map of String to Integer; color_ffeeeeee_26ffffff, for example, maps to 0xffeeeeee here
     * against 0x26ffffff in dark mode.
     */
    public static Map lightColors() {
        Map<String, Integer> colors = new HashMap<>();
        colors.put("color_ffffffff_ff131f30", 0xffffffff);
        colors.put("color_ff333333_dbffffff", 0xff333333);
        colors.put("color_ffe6e6e6_14ffffff", 0xffe6e6e6);
        colors.put("color_ff999999_75ffffff", 0xff999999);
        colors.put("color_ff151515_ffffffff", 0xff151515);
        // Default for the main accent colour used by the cancel dialog's continue button and
        // RetainDialog's fallback button colour.
        colors.put("color_ffff7e00_ffeb7f13", 0xffff7e00);
        colors.put("color_ffff7e00_ffeb7f13_market", 0xffff7e00);
        colors.put("color_fff7f7f7_0affffff", 0xfff7f7f7);
        colors.put("color_ffe6e7ea_14ffffff", 0xffe6e7ea);
        colors.put("color_ff333e53_dbffffff", 0xff333e53);
        colors.put("color_7f000000_cc0c0d0f", 0x7f000000);
        colors.put("color_ffadb2ba_75ffffff", 0xffadb2ba);
        colors.put("color_fff9fafa_0affffff", 0xfff9fafa);
        colors.put("color_ff333e53_ffffffff", 0xff333e53);
        colors.put("color_ff666666_75ffffff", 0xff666666);
        colors.put("color_ff666666_a9ffffff", 0xff666666);
        colors.put("color_fff0f0f0_14ffffff", 0xfff0f0f0);
        colors.put("color_ffc8c8c8_75ffffff", 0xffc8c8c8);
        colors.put("color_ff191919_ff202d3d", 0xff191919);
        colors.put("color_ffffffff_dbffffff", 0xffffffff);
        // Same white as in dark mode, so text drawn with this key does not change with the theme
        // unless a remote commonTextColor replaces it.
        colors.put("color_ffffffff_fix", 0xffffffff);
        colors.put("color_ffededed_14ffffff", 0xffededed);
        colors.put("color_ffcccccc_75ffffff", 0xffcccccc);
        colors.put("color_ffe5e5e5_26ffffff", 0xffe5e5e5);
        colors.put("color_ffd0d0d0_26ffffff", 0xffd0d0d0);
        colors.put("color_ffdddddd_26ffffff", 0xffdddddd);
        colors.put("color_ffff6201_ffeb7f13", 0xffff6201);
        colors.put("color_ffeeeeee_26ffffff", 0xffeeeeee);
        colors.put("color_fffff7e7_0affffff", 0xfffff7e7);
        colors.put("color_ff8e939e_ff686b70", 0xff8e939e);
        // Named keys like this carry no colour pair; the light value is plain white.
        colors.put("color_vip_page_back", 0xffffffff);
        colors.put("color_sub_title_2_text", 0xff666666);
        colors.put("color_sub_title_text", 0xff666666);
        colors.put("color_ff19181a_ff202d3d", 0xff19181a);
        colors.put("color_ff040f26_dbffffff", 0xff040f26);
        colors.put("color_ffeeeeee_14ffffff", 0xffeeeeee);
        colors.put("color_ff8e939e_75ffffff", 0xff8e939e);
        colors.put("color_ff6d7380_a9ffffff", 0xff6d7380);

        // Overrides are copied last; an empty remote config leaves these built-in values
        // untouched.
        colors.putAll(RemoteThemeParser.colorValues);
        return colors;
    }

    /**
     * Maps picture keys to light drawables; a key missing here yields whatever ResourceManager
     * does for unknown keys.
     */
    public static Map lightPics() {
        Map<String, Integer> pics = new HashMap<>();
        pics.put("pic_8dp_up_ffffff_131f30", R.drawable.p_draw_8dp_up_white);
        pics.put("pic_top_back", R.drawable.p_left_arrow_12);
        // Icons
        pics.put("pic_common_close", R.drawable.p_qd_half_close_light);
        pics.put("pic_common_timer", R.drawable.p_time_icon);
        pics.put("pic_common_gift_icon", R.drawable.p_draw_3dp_ff7e00_stroke);
        pics.put("pic_common_submit_loading", R.drawable.p_animation_1);
        pics.put("pic_common_pay_type_check", R.drawable.p_draw_check_paytype);
        pics.put("pic_common_pay_type_uncheck", R.drawable.p_draw_uncheck_paytype);
        pics.put("pic_qidou_icon", R.drawable.p_qidou_icon);
        // Shares p_arrow_7 with the dark table.
        pics.put("pic_qidou_arrow", R.drawable.p_arrow_7);
        pics.put("pic_qidou_recharge_success", R.drawable.p_success_2_light);
        pics.put("pic_qidou_unit_pressed", R.drawable.p_draw_qidou_unit_pressed);
        pics.put("pic_qidou_unit_normal", R.drawable.p_draw_qidou_unit_normal);
        pics.put("pic_qidou_sms_tel_x", R.drawable.p_close_1);
        pics.put("pic_qidou_check_id_no_x", R.drawable.p_close_33);
        // Selectors
        pics.put("selector_qidou_sms_code_timer", R.drawable.p_selector_999999_ff6c2b);
        // Dialog backgrounds
        pics.put("dialog_bg_20dp_corner", R.drawable.p_draw_20dp_white);
        // Backs the cancel confirmation dialog drawn by ExitDialogHelper.
        pics.put("dialog_bg_8dp_corner", R.drawable.p_draw_8dp_white);
        pics.put("dialog_bg_safe_loading", R.drawable.p_draw_18dp_transparent80);

        // Remote pictures may replace the loading, recharge success and top back entries.
        pics.putAll(RemoteThemeParser.picValues);
        return pics;
    }

    /**
     * Returns a new empty map, as the dark table does.
     */
    public static Map lightExtras() {
        return new HashMap<String, Object>();
    }
}
