/*
 * Dark-theme helpers built on FDarkThemeAdapter. The static block registers light-to-night
 * resource id pairs into maps inherited from that adapter. getColor, getDrawable and
 * getColorStateList pass each light id to the adapter's method of the same name. The remaining
 * methods style backgrounds, divider lines, password boxes and text through those getters. The
 * static block runs once, when ThemeUtils is first loaded, so the pairs exist before any
 * ThemeUtils method runs.
 */
package com.velreren.financesdk.forpay.util;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.iqiyi.finance.commonforpay.utils.FDarkThemeAdapter;
import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.util.keyboard.CursorTextView;

/**
 * @Description: 主题切换适配集合工具类
 */

public class ThemeUtils extends FDarkThemeAdapter {
    static {

        // 图片资源添加深浅色适配
        drawableMap.put(R.drawable.p_arrow_1, R.drawable.p_arrow_1_night);
        // Each key is a light drawable id and each value its night variant. For example,
        // p_w_password_shape, used by the password-input methods below, pairs with
        // p_w_password_shape_night.
        drawableMap.put(R.drawable.p_w_draw_set_pay_pwd_btn_bg, R.drawable.p_w_draw_set_pay_pwd_btn_bg_night);
        drawableMap.put(R.drawable.p_w_password_shape, R.drawable.p_w_password_shape_night);
        drawableMap.put(R.drawable.f_ic_pay_bank_card_return, R.drawable.f_ic_pay_bank_card_return_night);
        drawableMap.put(R.drawable.p_draw_10dp_rb_ff7e00, R.drawable.p_draw_10dp_rb_ff7e00_night);
        drawableMap.put(R.drawable.p_draw_10dp_white, R.drawable.p_draw_10dp_white_night);
        drawableMap.put(R.drawable.p_draw_10dp_rb_white, R.drawable.p_draw_10dp_rb_white_night);
        drawableMap.put(R.drawable.p_draw_10dp_lb_white, R.drawable.p_draw_10dp_lb_white_night);
        drawableMap.put(R.drawable.p_draw_10dp_ff7e00, R.drawable.p_draw_10dp_ff7e00_night);
        drawableMap.put(R.drawable.p_w_draw_45dp_ff7e00_ffd8b2_selector, R.drawable.p_w_draw_45dp_ff7e00_ffd8b2_selector_night);
        drawableMap.put(R.drawable.p_w_draw_radius45_ff7e00_ffd8b2, R.drawable.p_w_draw_radius45_ff7e00_ffd8b2_night);
        drawableMap.put(R.drawable.p_w_default_bank_card_icon, R.drawable.p_w_default_bank_card_icon_night);
        drawableMap.put(R.drawable.p_w_protocol_check_bg, R.drawable.p_w_protocol_check_bg_night);
        drawableMap.put(R.drawable.p_w_draw_3dp_right_selector, R.drawable.p_w_draw_3dp_right_selector_night);
        drawableMap.put(R.drawable.p_w_draw_oval_radius_19dp_selector, R.drawable.p_w_draw_oval_radius_19dp_selector_night);
        drawableMap.put(R.drawable.p_w_draw_3dp_left_selector, R.drawable.p_w_draw_3dp_left_selector_night);
        drawableMap.put(R.drawable.p_w_draw_3dp_selector, R.drawable.p_w_draw_3dp_selector_night);
        drawableMap.put(R.drawable.p_arrow_11, R.drawable.p_arrow_11_night);
        drawableMap.put(R.drawable.p_w_check_2, R.drawable.p_w_check_2_night);
        drawableMap.put(R.drawable.p_add_2, R.drawable.p_add_2_night);
        drawableMap.put(R.drawable.f_p_toast_bg, R.drawable.f_p_toast_bg_night);
        drawableMap.put(R.drawable.p_w_draw_circle_dot_d7d7d7, R.drawable.p_w_draw_circle_dot_d7d7d7_night);

        // 颜色资源添加深浅色适配
        colorMap.put(R.color.p_color_3a3a3a, R.color.p_color_333333_night);
        // Two light colors, p_color_3a3a3a and black_for_keyboard, share the night color
        // p_color_333333_night.
        colorMap.put(R.color.p_color_ffffff, R.color.white_night);
        colorMap.put(R.color.f_color_sms_tip_color, R.color.f_color_sms_tip_color_night);
        colorMap.put(R.color.black, R.color.p_color_202D3D);
        colorMap.put(R.color.black_for_keyboard, R.color.p_color_333333_night);
        colorMap.put(R.color.f_p_dialog_right_color, R.color.f_p_dialog_right_night_color);
        colorMap.put(R.color.p_color_333333_for_bottom_line, R.color.p_color_333333_for_bottom_line_night);

        // 颜色状态资源添加深浅色适配
        colorStateMap.put(R.color.p_w_text_ff7e00_999999_selector, R.color.p_w_text_ff7e00_999999_selector_night);
        colorStateMap.put(R.color.p_draw_ff7e00_999999_selector, R.color.p_draw_ff7e00_999999_selector_night);
    }

    /**
     * 设置白色背景
     */
    public static void setWhiteBackgrounds(Context context, View... view) {
        // Returns early on a null context or an empty array. A null element inside the array still
        // throws at the call below.
        if (context == null || view == null || view.length == 0) return;

        for (View v : view) {
            // The color is resolved through the adapter on every pass through the loop.
            v.setBackgroundColor(getColor(context, R.color.white));
        }
    }

    /**
     * 设置白色的背景
     */
    public static void setWhiteBackground(Context context, View view) {
        if (context == null || view == null) return;

        view.setBackgroundColor(getColor(context, R.color.white));
    }

    /**
     * 列表item项设置黑暗背景
     */
    public static void setDarkItemTheme(Context context, View view) {
        // Exceptions are swallowed. If the view has no phoneRightTxt child, findViewById returns
        // null and setTextColor throws, leaving the background changed but the text color
        // unchanged.
        try {
            view.setBackgroundColor(getColor(context, R.color.p_color_191919));
            TextView itemDes = view.findViewById(R.id.phoneRightTxt);
            itemDes.setTextColor(getColor(context, R.color.p_color_cccccc));
        } catch (Exception e) {
        }
    }

    /**
     * The view must contain p_security_iv and p_security_tv. A missing child throws after the
     * background is already set, and that exception is silently dropped.
     */
    public static void setSecurityTheme(Context context, View util) {
        try {
            util.setBackgroundColor(getColor(context, R.color.white));
            ImageView securityIcon = util.findViewById(R.id.p_security_iv);
            securityIcon.setImageDrawable(getDrawable(context, R.drawable.f_c_ic_security));
            TextView securityText = util.findViewById(R.id.p_security_tv);
            securityText.setTextColor(getColor(context, R.color.f_plus_security_text_color));
        } catch (Exception e) {
        }
    }

    /**
     * Sets the rounded button drawable, then applies the secondary text color only to TextViews.
     * Other views are replaced by null, which applyTextColor ignores. A null view throws at the
     * first line.
     */
    public static void setButtonTheme(Context context, View view) {

        view.setBackground(getDrawable(context, R.drawable.p_w_draw_radius45_ff7e00_ffd8b2));
        if (!(view instanceof TextView)) {
            view = null;
        }
        // The cast of null is allowed, and applyTextColor's null guard returns early for it.
        ThemeUtils.applyTextColor((TextView) view, context);
    }

    /**
     * 更改密码输入键盘主题
     */
    public static void applyPwdInputTheme(Context context, View root) {
        // Styles the root white, colors six bottom lines, paints five separators white and colors
        // six password boxes. A missing id throws inside the try, which silently skips every later
        // step, so the order of the steps decides what still gets styled.
        if (context == null || root == null) return;

        try {
            ThemeUtils.setWhiteBackground(context, root);

            ThemeUtils.setBottomLineColors(
                    context,
                    root.findViewById(R.id.qy_w_bottom_dividing_line1),
                    root.findViewById(R.id.qy_w_bottom_dividing_line2),
                    root.findViewById(R.id.qy_w_bottom_dividing_line3),
                    root.findViewById(R.id.qy_w_bottom_dividing_line4),
                    root.findViewById(R.id.qy_w_bottom_dividing_line5),
                    root.findViewById(R.id.qy_w_bottom_dividing_line6)
            );

            ThemeUtils.setWhiteBackgrounds(
                    context,
                    root.findViewById(R.id.splite_between1),
                    root.findViewById(R.id.splite_between2),
                    root.findViewById(R.id.splite_between3),
                    root.findViewById(R.id.splite_between4),
                    root.findViewById(R.id.splite_between5)
            );

            ThemeUtils.setPwdBoxColors(
                    context,
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t1),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t2),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t3),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t4),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t5),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t6)
            );
        } catch (Exception e) {
        }
    }

    public static void applyPwdInputThemeWithRoot(Context context, View root) {

        if (context == null || root == null) return;

        try {
            // Unlike applyPwdInputTheme, this sets the white background on the root_view child
            // rather than on root itself. It draws the password frame from p_w_password_shape and
            // gives the separators p_color_ebebeb instead of white. Failures are printed instead
            // of silently dropped.
            root.findViewById(R.id.root_view).setBackgroundColor(getColor(context, R.color.white));

            root.findViewById(R.id.pwd_wrapper_layout).setBackground(getDrawable(context, R.drawable.p_w_password_shape));

            ThemeUtils.setPwdBoxColors(
                    context,
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t1),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t2),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t3),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t4),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t5),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t6)
            );

            root.findViewById(R.id.splite_between1).setBackgroundColor(getColor(context, R.color.p_color_ebebeb));
            root.findViewById(R.id.splite_between2).setBackgroundColor(getColor(context, R.color.p_color_ebebeb));
            root.findViewById(R.id.splite_between3).setBackgroundColor(getColor(context, R.color.p_color_ebebeb));
            root.findViewById(R.id.splite_between4).setBackgroundColor(getColor(context, R.color.p_color_ebebeb));
            root.findViewById(R.id.splite_between5).setBackgroundColor(getColor(context, R.color.p_color_ebebeb));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as applyPwdInputThemeWithRoot, except that the white background goes on root
     * itself instead of its root_view child.
     */
    public static void applyPwdInputThemeWithBackground(Context context, View root) {
        if (context == null || root == null) return;

        try {
            root.setBackgroundColor(getColor(context, R.color.white));

            root.findViewById(R.id.pwd_wrapper_layout).setBackground(getDrawable(context, R.drawable.p_w_password_shape));

            setPwdBoxColors(
                    context,
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t1),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t2),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t3),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t4),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t5),
                    (CursorTextView) root.findViewById(R.id.qy_pwd_t6)
            );

            root.findViewById(R.id.splite_between1).setBackgroundColor(getColor(context, R.color.p_color_ebebeb));
            root.findViewById(R.id.splite_between2).setBackgroundColor(getColor(context, R.color.p_color_ebebeb));
            root.findViewById(R.id.splite_between3).setBackgroundColor(getColor(context, R.color.p_color_ebebeb));
            root.findViewById(R.id.splite_between4).setBackgroundColor(getColor(context, R.color.p_color_ebebeb));
            root.findViewById(R.id.splite_between5).setBackgroundColor(getColor(context, R.color.p_color_ebebeb));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void setBottomLineColors(Context context, View... view) {
        // Skips the whole loop on a null context or an empty array; a null element still throws.
        if (context != null && view != null && view.length != 0) {
            for (View v : view) {
                v.setBackgroundColor(getColor(context, R.color.p_color_333333_for_bottom_line));
            }
        }
    }

    /**
     * Chooses the color from DeviceUtils.isDarkTheme and reads it with ContextCompat directly, so
     * the adapter's maps play no part here.
     */
    public static void setTertiaryTextColor(TextView textView, Context context) {
        if (DeviceUtils.isDarkTheme(context)) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.f_color_trans_86));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.p_color_ffffff));
        }
    }

    /**
     * Each box gets a white background and the p_color_333333 cursor and text color. A box whose
     * id was not found arrives as null and throws, which the callers' try blocks catch.
     */
    private static void setPwdBoxColors(Context context, CursorTextView... cursorTextViews) {
        if (context != null && cursorTextViews != null && cursorTextViews.length != 0) {
            for (CursorTextView cursorTextView : cursorTextViews) {
                cursorTextView.setBackgroundColor(getColor(context, R.color.white));
                cursorTextView.setCursorColor(getColor(context, R.color.p_color_333333));
                cursorTextView.setTextColor(getColor(context, R.color.p_color_333333));
            }
        }
    }

    /**
     * Works like setTertiaryTextColor, but uses p_color_898f97 for dark themes and p_color_ffffff
     * otherwise.
     */
    public static void setSecondaryTextColor(TextView textView, Context context) {
        if (DeviceUtils.isDarkTheme(context)) {
            textView.setTextColor(ContextCompat.getColor(context, R.color.p_color_898f97));
        } else {
            textView.setTextColor(ContextCompat.getColor(context, R.color.p_color_ffffff));
        }
    }

    public static Drawable getDrawable(Context context, int id) {
        return FDarkThemeAdapter.getDrawable(context,id);
    }

    public static ColorStateList getColorStateList(Context context, int id) {
        return FDarkThemeAdapter.getColorStateList(context, id);
    }

    public static void applyTextColor(TextView textView, Context context) {
        // Returns early on a null view, which setButtonTheme relies on for views that are not
        // TextViews.
        if (textView == null || context == null) return;
        setSecondaryTextColor(textView, context);
    }

    public static int getColor(Context context, int id) {
        return FDarkThemeAdapter.getColor(context, id);
    }
}
