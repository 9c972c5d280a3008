/*
 * Resolves color and drawable resource ids to night variants while a process-wide flag is on, and
 * applies the resolved resources to the pay widgets. getColor and getDrawable look the id up in
 * their map and fall back to the original id when the id is unmapped or the flag is off. The apply
 * methods find child views by id and set colors and backgrounds on them. Most apply methods
 * swallow exceptions, so a missing or unexpected view leaves theming partly applied.
 * applyTitleTheme rethrows, and its callers catch the exception. The flag is read at each lookup,
 * so it must be set before the apply methods run.
 */
package com.iqiyi.finance.commonforpay.utils;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.iqiyi.finance.commonforpay.R;
import com.iqiyi.finance.commonforpay.state.loading.LoadingStateView;
import com.iqiyi.finance.commonforpay.widget.CodeInputItemView;
import com.iqiyi.finance.commonforpay.widget.CodeInputLayout;
import com.iqiyi.finance.commonforpay.widget.PasswordLayout;
import com.iqiyi.finance.commonforpay.widget.SmsLayout;
import com.iqiyi.finance.commonforpay.widget.keyboard.FinanceKeyboard;

import java.util.HashMap;
import java.util.Map;

/**
 * 夜间主题适配，开启后按映射表替换颜色与图片资源
 */
public class FDarkThemeAdapter {

    /**
     * Maps a day resource id to the night id used in its place. Several keys can share one target:
     * p_color_FE7E00 and p_color_FF7E00 both resolve to p_color_FF7E00_night. p_color_000000 maps
     * to f_color_trans_86_ffffff rather than to a _night resource. The maps are built with
     * double-brace initialization, which makes an anonymous HashMap subclass.
     */
    protected static final Map<Integer, Integer> colorMap = new HashMap<Integer, Integer>(){
        {
            put(R.color.p_color_333333, R.color.p_color_333333_night);
            put(R.color.p_color_666666, R.color.p_color_666666_night);
            put(R.color.p_color_e6e6e6, R.color.p_color_e6e6e6_night);
            put(R.color.p_color_999999, R.color.p_color_999999_night);
            put(R.color.p_color_000000, R.color.f_color_trans_86_ffffff);
            put(R.color.p_color_FF7E00, R.color.p_color_FF7E00_night);
            put(R.color.f_title_color, R.color.f_title_color_night);
            put(R.color.p_color_ebebeb, R.color.p_color_ebebeb_night);
            put(R.color.p_color_f9f9f9, R.color.p_color_f9f9f9_night);
            put(R.color.f_assist_text_color_primary, R.color.f_assist_text_color_primary_night);
            put(R.color.white, R.color.white_night);
            put(R.color.f_divider_line_color, R.color.f_divider_line_color_night);
            put(R.color.f_code_input_bottom_line_active_color, R.color.f_code_input_bottom_line_active_color_night);
            put(R.color.f_hint_color_grey, R.color.f_hint_color_grey_night);
            put(R.color.f_color_sms_resend, R.color.f_color_sms_resend_night);
            put(R.color.f_assist_text_color_secondary, R.color.f_assist_text_color_secondary_night);
            put(R.color.f_color_default_loading_color, R.color.f_color_default_loading_color_night);
            put(R.color.p_color_cccccc, R.color.p_color_cccccc_night);
            put(R.color.p_color_EDEDED, R.color.p_color_EDEDED_night);
            put(R.color.f_plus_security_text_color, R.color.f_plus_security_text_color_night);
            put(R.color.p_color_191919, R.color.p_color_191919_night);
            put(R.color.p_color_FF6100, R.color.p_color_FF6100_night);
            put(R.color.black, R.color.black_night);
            put(R.color.f_w_black, R.color.f_w_black_night);
            put(R.color.p_color_8b8b8b, R.color.p_color_8b8b8b_night);
            put(R.color.p_color_d7d7d7, R.color.p_color_d7d7d7_night);
            put(R.color.f_p_common_divider_view, R.color.f_p_common_divider_view_night);
            put(R.color.p_color_FE7E00, R.color.p_color_FF7E00_night);
        }
    };

    /**
     * Drawable substitutions: f_icon_close and p_close_3 both resolve to p_close_3_night, and
     * p_draw_10dp_one_button_white resolves to p_draw_10dp_ff7e00_night.
     */
    protected static final Map<Integer, Integer> drawableMap = new HashMap<Integer, Integer>(){
        {
            put(R.drawable.p_close_3, R.drawable.p_close_3_night);
            put(R.drawable.f_icon_close, R.drawable.p_close_3_night);
            put(R.drawable.f_bg_top_corner_dialog, R.drawable.f_bg_top_corner_dialog_night);
            put(R.drawable.f_code_input_start_bg_box, R.drawable.f_code_input_start_bg_box_night);
            put(R.drawable.f_code_input_end_bg_box, R.drawable.f_code_input_end_bg_box_night);
            put(R.drawable.f_code_input_bg_box, R.drawable.f_code_input_bg_box_night);
            put(R.drawable.f_code_input_bg_bottom_line, R.drawable.f_code_input_bg_bottom_line_night);
            put(R.drawable.w_keyboard_op_bg, R.drawable.w_keyboard_op_bg_night);
            put(R.drawable.w_keyboard_d_bg, R.drawable.w_keyboard_d_bg_night);
            put(R.drawable.p_w_kb_dele_icon, R.drawable.p_w_kb_dele_icon_night);
            put(R.drawable.c_p_close_1, R.drawable.p_close_1_night);
            put(R.drawable.f_c_ic_security, R.drawable.f_c_ic_security_night);
            put(R.drawable.p_w_bankcardscan_icon, R.drawable.p_w_bankcardscan_icon_night);
            put(R.drawable.p_w_info_1, R.drawable.p_w_info_1_night);
            put(R.drawable.p_draw_10dp_ff7e00_plus, R.drawable.p_draw_10dp_ff7e00_plus_night);
            put(R.drawable.p_draw_10dp_one_button_white, R.drawable.p_draw_10dp_ff7e00_night);
        }
    };
    /**
     * Has no entries, so no ColorStateList lookup ever finds a target.
     */
    protected static final Map<Integer, Integer> colorStateMap = new HashMap<Integer, Integer>(){


    };

    /**
     * Static and shared by every caller. Toggling the flag does not restyle views that were themed
     * earlier; the apply methods have to run again.
     */
    private static boolean darkThemeEnabled = false;

    public static void setDarkTheme(boolean flag) {
        darkThemeEnabled = flag;
    }

    /**
     * Every branch returns the list for the id that was passed in, whatever the flag or map holds.
     */
    protected static ColorStateList getColorStateList(Context context, int id) {
        if (!darkThemeEnabled) {
            return ContextCompat.getColorStateList(context, id);
        } else {
            Integer target = colorStateMap.get(id);
            if (target == null) {
                return ContextCompat.getColorStateList(context, id);
            } else {
                // 夜间模式下暂不替换 ColorStateList
                return ContextCompat.getColorStateList(context, id);
            }
        }
    }

    /**
     * 请使用此方法查看夜间的drawable
     *
     * @param context 应用Context
     * @param id      资源id
     * @return 对夜间模式使用target替换
     */
    public static Drawable getDrawable(Context context, int id) {
        if (!darkThemeEnabled) {
            return ContextCompat.getDrawable(context, id);
        } else {
            // Example: with the flag on, f_icon_close resolves to p_close_3_night, while an id
            // missing from drawableMap loads unchanged.
            Integer target = drawableMap.get(id);
            if (target == null) {
                return ContextCompat.getDrawable(context, id);
            } else {
                return ContextCompat.getDrawable(context, target);
            }
        }
    }

    /**
     * 请使用此方法查看夜间的Color
     *
     * @param context 应用Context
     * @param id      资源id
     * @return 对夜间模式使用target替换
     */
    public static int getColor(Context context, int id) {
        // Returns the resolved color value, not a resource id, so callers pass it straight to
        // setters.
        if (!darkThemeEnabled) {
            return ContextCompat.getColor(context, id);
        } else {
            Integer target = colorMap.get(id);
            if (target == null) {
                return ContextCompat.getColor(context, id);
            } else {
                return ContextCompat.getColor(context, target);
            }
        }
    }

    /**
     * Gives each item the active text color and a box background chosen by position. With 6 items,
     * index 0 gets the start box, index 5 the end box and indexes 1 to 4 the middle box. A single
     * item takes only the start box. A child that is not a CodeInputItemView throws on the cast,
     * which ends the loop and leaves the earlier items themed.
     */
    private static void applyCodeInputTheme(Context context, CodeInputLayout codeInputLayout) {
        try {
            int childCount = codeInputLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                CodeInputItemView childAt = (CodeInputItemView) codeInputLayout.getChildAt(i);
                childAt.setTextColor(getColor(context, R.color.f_code_input_bottom_line_active_color));
                if (i == 0) {
                    childAt.setBackground(getDrawable(context, R.drawable.f_code_input_start_bg_box));
                } else if (i == childCount - 1) {
                    childAt.setBackground(getDrawable(context, R.drawable.f_code_input_end_bg_box));
                } else {
                    childAt.setBackground(getDrawable(context, R.drawable.f_code_input_bg_box));
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * errorTipColorId is a resource id. It goes through getColor, so it is replaced at night when
     * it is a colorMap key.
     */
    public static void applySmsTheme(Context context, SmsLayout smsLayout, int errorTipColorId) {
        try {
            applyTitleTheme(context, smsLayout.findViewById(R.id.title_rel));
            TextView smsTipTv = smsLayout.findViewById(R.id.sms_tip_tv);
            smsTipTv.setTextColor(getColor(context, R.color.f_title_color));
            smsLayout.setTimeTipInCountDownColor(getColor(context, R.color.f_title_color));
            // The time tip is colored by the layout's current mode: the title color during the
            // countdown, the error tip color otherwise.
            if(smsLayout.isInCountDown()){
                ((TextView) smsLayout.findViewById(R.id.time_tip_tv)).setTextColor(getColor(context,R.color.f_title_color));
            }else {
                ((TextView) smsLayout.findViewById(R.id.time_tip_tv)).setTextColor(getColor(context, errorTipColorId));
            }
            CodeInputLayout codeInputLayout = smsLayout.findViewById(R.id.sms_code_layout);
            // The SMS code input uses the bottom-line style, whereas the password input uses the
            // boxed style.
            applyCodeInputBottomLine(context, codeInputLayout);
            FinanceKeyboard keyboard = smsLayout.getKeyboard();
            applyKeyboardTheme(context, keyboard);
        } catch (Exception ignored) {
        }
    }

    /**
     * If the title, tip or forget views are missing, the exception is caught here and the code
     * input and keyboard are left unthemed.
     */
    public static void applyPasswordTheme(Context context, PasswordLayout passwordLayout) {
        try {
            applyTitleTheme(context, passwordLayout.findViewById(R.id.title_rel));
            TextView tipTv = passwordLayout.findViewById(R.id.tip_content_tv);
            tipTv.setTextColor(getColor(context, R.color.f_title_color));
            TextView forgetTv = passwordLayout.findViewById(R.id.password_forget_tv);
            forgetTv.setTextColor(getColor(context, R.color.f_title_color));
            CodeInputLayout codeInputLayout = passwordLayout.findViewById(R.id.password_layout);
            applyCodeInputTheme(context, codeInputLayout);
            FinanceKeyboard keyboard = passwordLayout.getKeyboard();
            applyKeyboardTheme(context, keyboard);
        } catch (Exception ignored) {
        }
    }

    /**
     * Every item gets the same bottom-line background regardless of its position.
     */
    private static void applyCodeInputBottomLine(Context context, CodeInputLayout codeInputLayout) {
        try {
            int childCount = codeInputLayout.getChildCount();
            for (int i = 0; i < childCount; i++) {
                CodeInputItemView childAt = (CodeInputItemView) codeInputLayout.getChildAt(i);
                childAt.setTextColor(getColor(context, R.color.f_code_input_bottom_line_active_color));
                childAt.setBackground(getDrawable(context, R.drawable.f_code_input_bg_bottom_line));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Expects the title bar to contain the close image, title text, right text and divider ids. A
     * lookup that returns null fails on the next setter.
     */
    public static void applyTitleTheme(Context context, View titleRel) {
        try {
            ImageView backImg = titleRel.findViewById(R.id.top_left_img);
            backImg.setImageDrawable(getDrawable(context, R.drawable.f_icon_close));
            TextView titleTv = titleRel.findViewById(R.id.title_tv);
            titleTv.setTextColor(getColor(context, R.color.f_title_color));
            TextView rightTv = titleRel.findViewById(R.id.top_right_tv);
            rightTv.setTextColor(getColor(context, R.color.f_hint_color_grey));
            View divider = titleRel.findViewById(R.id.title_divider);
            divider.setBackgroundColor(getColor(context, R.color.f_divider_line_color));
        } catch (Exception e) {
            // Rethrown so that the caller's own catch decides, which also skips the caller's later
            // steps.
            throw e;
        }
    }

    /**
     * Reads the keyboard's public digitViews and dividerViews lists directly. Both the first
     * divider line and every other divider use p_color_8b8b8b.
     */
    public static void applyKeyboardTheme(Context context, FinanceKeyboard keyboard) {
        try {
            keyboard.findViewById(R.id.w_keyb_layout).setBackgroundColor(getColor(context, R.color.white));
            View divider1 = keyboard.findViewById(R.id.divider_line_first_line);
            divider1.setBackgroundColor(getColor(context, R.color.p_color_8b8b8b));
            for (TextView digitView : keyboard.digitViews) {
                digitView.setTextColor(getColor(context, R.color.p_color_000000));
                digitView.setBackground(getDrawable(context, R.drawable.w_keyboard_op_bg));
            }
            for (View dividerView : keyboard.dividerViews) {
                dividerView.setBackgroundColor(getColor(context, R.color.p_color_8b8b8b));
            }
            keyboard.blankKey.setBackground(getDrawable(context, R.drawable.w_keyboard_d_bg));
            // The blank and delete keys share one background. The delete key is cast to ViewGroup,
            // and its first child takes the delete icon as its background.
            keyboard.deleteKey.setBackground(getDrawable(context, R.drawable.w_keyboard_d_bg));
            ((ViewGroup) keyboard.deleteKey).getChildAt(0).setBackground(getDrawable(context, R.drawable.p_w_kb_dele_icon));
        } catch (Exception ignored) {
        }
    }

    /**
     * loadingColor is a resource id resolved through getColor. A null root view returns before any
     * lookup is made.
     */
    public static void applyLoadingTheme(Context context, LoadingStateView loadingStateView, int loadingColor) {
        try {
            if (loadingStateView.getRootView() == null) {
                return;
            }
            FrameLayout loadingLayout = loadingStateView.getRootView();
            applyTitleTheme(context, loadingLayout.findViewById(R.id.title_rel));
            loadingStateView.setLoadingColor(getColor(context, loadingColor));
            TextView textView = loadingLayout.findViewById(R.id.tv_loading);
            textView.setTextColor(getColor(context, R.color.f_title_color));
        } catch (Exception ignored) {
        }
    }


}
