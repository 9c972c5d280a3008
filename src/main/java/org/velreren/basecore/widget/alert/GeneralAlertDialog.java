/*
 * Builds and shows an alert dialog. The nested Builder collects a title, message, icon, up to
 * three button texts with listeners, an option row, colors and window settings. create() picks one
 * of five layouts, inflates it, binds every view in that tree, and only then hands it to the
 * dialog with setContentView. The dialog looks its views up again in onCreate, so its getters and
 * the titleView branch of setTitle only reach views once the dialog has been created. Button and
 * close clicks call the caller's listener first and then dismiss unless autoDismiss is off, while
 * two posted Runnables adjust the message text and cap the content height after layout.
 */
package org.velreren.basecore.widget.alert;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;

import com.velreren.baselib.utils.display.DensityUtils;
import com.velreren.qyui.style.render.cache.StyleManager;
import com.velreren.qyui.style.theme.ThemeStyleMap;

import java.lang.reflect.Field;

import org.velreren.android.corejar.debug.ExceptionUtils;
import org.velreren.context.theme.ThemeUtils;
import org.velreren.widget.R;

/**
 * 通用提示对话框，支持图标、标题、正文、最多三个按钮以及可选的选项行。
 */

public class GeneralAlertDialog extends Dialog {
    /**
     * Filled by bindViews from the content view that create() set. Each stays null until onCreate
     * runs, and stays null if the chosen layout has no view with that id.
     */
    protected ImageView iconImage, closeImage;// 标题上方的图标和关闭按钮
    protected TextView titleView, messageView;
    protected Button confirmButton, cancelButton, neutralButton;
    protected View optionLayout;// 可理解为checkbox的区域
    protected CheckBox optionCheckBox;// CheckBox显示选中状态
    protected TextView optionButton;
    protected ImageView optionArrow;
    protected View divider, singleLine, secondLine;// 分割线
    /**
     * Copied from Builder.darkMode at the end of create().
     */
    protected boolean darkMode = false;

    /**
     * theme is a style resource; Builder.create passes R.style.standard_dialog_style through
     * createDialog.
     */
    public GeneralAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    /**
     * These color helpers read the resource again on every call, so the comparisons in
     * bindOptionRow and applyButtonColors use the activity's current resources. getLevel1Color and
     * getLevel1TextColor read the same resource.
     */
    private static int getLevel1Color(Context context) {
        return ContextCompat.getColor(context, R.color.base_level1_CLR);
    }

    private static int getVipGoldenTextColor(Context context) {
        return ContextCompat.getColor(context, R.color.vip_golden_text3_CLR);
    }

    private static int getLevel2Color(Context context) {
        return ContextCompat.getColor(context, R.color.base_level2_CLR);
    }

    private static int getGreen2Color(Context context) {
        return ContextCompat.getColor(context, R.color.base_green2_CLR);
    }

    private static int getLevel1TextColor(Context context) {
        return ContextCompat.getColor(context, R.color.base_level1_CLR);
    }

    private static int getLevel3Color(Context context) {
        return ContextCompat.getColor(context, R.color.base_level3_CLR);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Dialog runs onCreate when it is first created or shown. By then create() has already
        // called setContentView, so bindViews finds the inflated views.
        super.onCreate(savedInstanceState);
        bindViews();
    }

    @Override
    public void setTitle(CharSequence title) {
        super.setTitle(title);
        // titleView is null before onCreate, and then only the window title is updated.
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    /**
     * Uses the same ids that Builder.create looks up. Any id missing from the chosen layout leaves
     * its field null.
     */
    protected void bindViews() {
        iconImage = findViewById(R.id.icon_img);
        titleView = findViewById(R.id.title);
        messageView = findViewById(R.id.message);

        confirmButton = findViewById(R.id.confirm_btn);
        cancelButton = findViewById(R.id.cancel_btn);
        neutralButton = findViewById(R.id.neutral_btn);

        divider = findViewById(R.id.divider);
        singleLine = findViewById(R.id.single_line);
        secondLine = findViewById(R.id.second_line);

        closeImage = findViewById(R.id.close_img);
        optionCheckBox = findViewById(R.id.option_checkbox);
        optionButton = findViewById(R.id.option_btn);
        optionArrow = findViewById(R.id.option_arrow);
        optionLayout = findViewById(R.id.option_ll);
    }

    /**
     * Like the other getters, this returns null until the dialog has been created.
     */
    public ImageView getIconImage() {
        return iconImage;
    }

    public TextView getMessageView() {
        return messageView;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public Button getNeutralButton() {
        return neutralButton;
    }

    public Button getConfirmButton() {
        return confirmButton;
    }

    @Override
    public void setTitle(int resId) {
        super.setTitle(resId);
        if (titleView != null) {
            titleView.setText(resId);
        }
    }

    /**
     * Generic Builder for creating an alert dialog.
     */
    public static class Builder<T extends GeneralAlertDialog, V extends Builder<T, V>> {
        /**
         * Each listener may be null. When non-null it receives the dialog and the matching
         * DialogInterface.BUTTON_* constant, and then dismissSafely runs.
         */
        private DialogInterface.OnClickListener positiveListener, negativeListener, neutralListener;
        /**
         * Set in create() from emojiStyle, mode and closeable.
         */
        private int layoutRes;
        private CharSequence title, positiveText, negativeText, neutralText, message;
        private View contentView;
        private View customView;
        private Drawable icon;
        private Activity activity;
        /**
         * Style keys looked up through StyleManager, and only inside applyNightTheme.
         */
        private String titleStyle = "", messageStyle = "", dividerStyle = "";
        /**
         * The value 1 selects the vertical layouts; any other value gives the horizontal ones.
         */
        private int mode = 0;
        // Use the emoji dialog layouts
        private boolean emojiStyle = false;
        /**
         * Held in pixels and computed once by the constructor from 25dp. create() applies it only
         * in emoji style.
         */
        private int topMargin;
        /**
         * Stays null until create() first needs it for customView. It then becomes wrap_content in
         * both directions and is kept for later create() calls.
         */
        private ViewGroup.LayoutParams contentParams = null;
        private DialogInterface.OnDismissListener dismissListener;
        private int messageGravity = Gravity.CENTER;
        private boolean closeable = false;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = false;
        /**
         * Checked by dismissSafely, which every button handler and the close image call after
         * their listener.
         */
        private boolean autoDismiss = true;
        // 选项行（CheckBox 与文字）
        private CharSequence optionText;
        private View.OnClickListener optionClickListener;
        /**
         * Applies only when no optionIcon is set; a custom icon always shows the arrow view.
         */
        private boolean arrowVisible = true;
        private boolean checkboxVisible = true;
        private CompoundButton.OnCheckedChangeListener optionCheckedListener;
        private Drawable optionIcon;
        private Typeface optionTypeface = null;
        private Typeface positiveTypeface = null;
        private Typeface negativeTypeface = null;
        private Typeface neutralTypeface = null;
        /**
         * Window dim behind the dialog, applied in create() when the window exists.
         */
        private float dimAmount = 0.6f;
        private int windowGravity = Gravity.CENTER;
        // 关闭按钮点击监听
        private View.OnClickListener closeListener;
        /**
         * All four default to base_level1_CLR. applyButtonColors treats that value as "leave the
         * layout's color".
         */
        private int optionTextColor, positiveColor, negativeColor, neutralColor;

        /**
         * Used in two places: applyNightTheme reads it, and create() copies it to the dialog.
         */
        protected boolean darkMode = false;//是否黑色模式
        private DialogInterface.OnCancelListener cancelListener;

        /**
         * Same as mode 0 without emoji layouts, so you get the horizontal notification layout.
         */
        public Builder(Activity context) {
            this(context, 0);
        }

        /**
         * TextUtils.isEmpty treats both null and zero length as empty. For example, positive "OK"
         * plus negative "Cancel" with no neutral text gives false, so create() hides the neutral
         * button.
         */
        private boolean hasAllButtonTexts() {//判断文字信息是否为空
            return !TextUtils.isEmpty(positiveText) && !TextUtils.isEmpty(negativeText) && !TextUtils.isEmpty(neutralText);
        }

        public Builder(Activity context, int mode) {
            this(context, mode, false);//默认不使用表情布局
        }

        /**
         * Every setter returns this cast to V, so a chain started on a subclass builder keeps the
         * subclass type.
         */
        public V setTitle(CharSequence text) {
            title = text;
            return (V) this;
        }

        public V setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return (V) this;
        }

        public V setTitle(int textId) {
            // Resolves text through the activity given to the constructor, so styled resource text
            // keeps its spans.
            title = activity.getText(textId);
            return (V) this;
        }

        public Builder(Activity context, int mode, boolean emojiStyle) {
            activity = context;
            this.mode = mode;// 0 default 1 vertical
            this.emojiStyle = emojiStyle;
            // dpToPx rounds to the nearest pixel. At density 2.75, 25dp gives 25*2.75+0.5 = 69.25,
            // which becomes 69px.
            topMargin = dpToPx(activity, 25f);
            // Option and button colors start at base_level1_CLR, which bindOptionRow and
            // applyButtonColors compare against.
            optionTextColor = ContextCompat.getColor(context, R.color.base_level1_CLR);
            positiveColor = ContextCompat.getColor(context, R.color.base_level1_CLR);
            negativeColor = ContextCompat.getColor(context, R.color.base_level1_CLR);
            neutralColor = ContextCompat.getColor(context, R.color.base_level1_CLR);
        }

        public V setMessage(CharSequence text) {
            message = text;
            return (V) this;
        }

        public V setMessage(int textId) {
            message = activity.getText(textId);
            return (V) this;
        }

        public V setPositiveButton(CharSequence text, DialogInterface.OnClickListener listener) {
            positiveText = text;
            positiveListener = listener;
            return (V) this;
        }

        /**
         * A BadTokenException from show() is logged and swallowed, so the returned dialog may not
         * be showing.
         */
        public T show() {
            T dialog = create();
            try {
                dialog.show();
            } catch (WindowManager.BadTokenException e) {
                ExceptionUtils.printStackTrace("GeneralAlertDialog", e);
            }
            return dialog;
        }

        public V setIcon(int resId) {//添加icon资源方法
            // Context.getDrawable exists from Lollipop on; older versions fall back to
            // Resources.getDrawable.
            icon = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? activity.getDrawable(resId) : activity.getResources().getDrawable(resId);
            return (V) this;
        }

        /**
         * Passed to Dialog.setCancelable in create(). When false, back presses do not cancel the
         * dialog.
         */
        public V setCancelable(boolean cancelable) {//决定是否响应返回键事件
            this.cancelable = cancelable;
            return (V) this;
        }

        public V setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            setPositiveButton(activity.getText(textId), listener);
            return (V) this;
        }

        public V setPositiveColor(int color) {
            positiveColor = color;
            return (V) this;
        }

        /**
         * With false, button and close clicks still call their listeners, but the caller must
         * dismiss the dialog.
         */
        public V setAutoDismiss(boolean dismiss) {
            autoDismiss = dismiss;
            return (V) this;
        }

        public V setNeutralButton(CharSequence text, DialogInterface.OnClickListener listener) {
            neutralText = text;
            neutralListener = listener;
            return (V) this;
        }

        protected boolean isVerticalLayout() {
            return mode == 1;
        }

        /**
         * Used only when no message is set; a non-empty message takes the content area instead.
         */
        public V setCustomView(View view) {
            customView = view;
            return (V) this;
        }

        public V setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            return setNegativeButton(activity.getText(textId), listener);
        }

        protected boolean isEmojiStyle() {
            return emojiStyle;
        }

        /**
         * Shows the row only when optionText is non-empty; otherwise it hides the whole row. The
         * arrow and checkbox icons are picked by level or tinted according to which preset color
         * optionTextColor equals.
         */
        private void bindOptionRow(View optionLayout) {
            CheckBox checkbox = optionLayout.findViewById(R.id.option_checkbox);
            TextView optionButton = optionLayout.findViewById(R.id.option_btn);
            ImageView optionArrow = optionLayout.findViewById(R.id.option_arrow);
            if (!TextUtils.isEmpty(optionText)) {
                optionLayout.setVisibility(View.VISIBLE);
                optionButton.setText(optionText);
                optionLayout.setOnClickListener(optionClickListener);
                optionButton.setTextColor(optionTextColor);
                if (optionTypeface != null) {
                    optionButton.setTypeface(optionTypeface);
                }

                // A caller icon is always tinted with optionTextColor. The wrapped drawable must
                // be set back on the view for the tint to show.
                if (optionIcon != null) {
                    optionArrow.setVisibility(View.VISIBLE);
                    Drawable drawable = tintDrawable(optionIcon);
                    optionArrow.setImageDrawable(drawable);
                } else {
                    optionArrow.setVisibility(arrowVisible ? View.VISIBLE : View.GONE);
                    Drawable drawable = optionArrow.getDrawable();
                    // Mapping for the arrow: green2 gives level 1, golden gives level 2, and
                    // level2 or level1 give level 0. Any other color gives level 1 and is also
                    // tinted with optionTextColor.
                    if (optionTextColor == getGreen2Color(activity)) {
                        drawable.setLevel(1);
                    } else if (optionTextColor == getVipGoldenTextColor(activity)) {
                        drawable.setLevel(2);
                    } else if (optionTextColor == getLevel2Color(activity)) {
                        drawable.setLevel(0);
                    } else if (optionTextColor == getLevel1Color(activity)) {
                        drawable.setLevel(0);
                    } else {
                        drawable.setLevel(1);
                        drawable = tintDrawable(drawable);
                        optionArrow.setImageDrawable(drawable);
                    }
                }

                // A null listener leaves any listener already on the checkbox in place.
                if (optionCheckedListener != null) {
                    checkbox.setOnCheckedChangeListener(optionCheckedListener);
                }

                checkbox.setVisibility(checkboxVisible ? View.VISIBLE : View.GONE);
                // May be null when reflection fails on older versions, and then the checkbox keeps
                // its icon unchanged.
                Drawable buttonDrawable = getCheckButtonDrawable(checkbox);
                if (buttonDrawable != null) {
                    // Mapping for the checkbox: green2, level2 or level3 give level 1, and golden
                    // gives level 2. Any other color, base_level1 included, gives level 0 and a
                    // tint with optionTextColor.
                    if (optionTextColor == getGreen2Color(activity) || optionTextColor == getLevel2Color(activity) || optionTextColor == getLevel3Color(activity)) {
                        buttonDrawable.setLevel(1);
                    } else if (optionTextColor == getVipGoldenTextColor(activity)) {
                        buttonDrawable.setLevel(2);
                    } else {
                        buttonDrawable.setLevel(0);
                        checkbox.setButtonDrawable(tintDrawable(buttonDrawable));
                    }
                }
            } else {
                optionLayout.setVisibility(View.GONE);
            }
        }

        public V setNegativeButton(CharSequence text, DialogInterface.OnClickListener listener) {
            negativeText = text;
            negativeListener = listener;
            return (V) this;
        }

        public V setOnDismissListener(DialogInterface.OnDismissListener listener) {
            dismissListener = listener;
            return (V) this;
        }

        /**
         * Dismissing throws BadTokenException when the window token is no longer valid, so the
         * exception is ignored.
         */
        private void dismissSafely(Dialog dialog) {
            if (autoDismiss) {
                try {
                    dialog.dismiss();
                } catch (WindowManager.BadTokenException e) {
                    // ignore
                }
            }
        }

        private Drawable getCheckButtonDrawable(CompoundButton checkbox) {
            Drawable validBtnDrawable = null;
            // CompoundButton.getButtonDrawable is public only from API 23. Before that, the
            // private mButtonDrawable field is read by reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                validBtnDrawable = checkbox.getButtonDrawable();
            } else {
                try {
                    Field mButtonDrawableField = CompoundButton.class.getDeclaredField("mButtonDrawable");
                    mButtonDrawableField.setAccessible(true);
                    validBtnDrawable = (Drawable) mButtonDrawableField.get(checkbox);
                } catch (NoSuchFieldException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            return validBtnDrawable;
        }

        private Drawable tintDrawable(Drawable drawable) {
            // wrap makes the drawable tintable on every API level. The wrapper, not the input,
            // must be used afterwards.
            drawable = DrawableCompat.wrap(drawable);
            DrawableCompat.setTint(drawable, optionTextColor);
            return drawable;
        }

        /**
         * Order matters here. The dialog instance comes first, then the layout, then all view
         * binding on the detached tree, and setContentView comes last, so the dialog's own
         * onCreate finds fully set-up views.
         */
        public T create() {
            LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            GeneralAlertDialog dialog = createDialog(activity, R.style.standard_dialog_style);
            // Emoji and vertical uses the close variant when closeable is true. Emoji and
            // horizontal has one layout. Otherwise mode picks the vertical or plain notification
            // layout.
            if (isEmojiStyle()) {
                if (isVerticalLayout()) {
                    layoutRes = closeable ? R.layout.stand_emo_dialog_vertical_close : R.layout.stand_emo_dialog_vertical;
                } else {
                    layoutRes = R.layout.stand_emo_dialog;
                }
            } else {
                layoutRes = isVerticalLayout() ? R.layout.stand_noti_dialog_vertical : R.layout.stand_noti_dialog;
            }
            contentView = inflater.inflate(layoutRes, null);
            // getWindow can be null, so dim and gravity are skipped then.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setDimAmount(dimAmount);
                window.setGravity(windowGravity);
            }

            ImageView imgHead = contentView.findViewById(R.id.icon_img);
            TextView title = contentView.findViewById(R.id.title);
            TextView message = contentView.findViewById(R.id.message);
            LinearLayout llOption = contentView.findViewById(R.id.option_ll);
            Button btnConfirm = contentView.findViewById(R.id.confirm_btn);
            Button btnCancel = contentView.findViewById(R.id.cancel_btn);
            Button btnNeutral = contentView.findViewById(R.id.neutral_btn);
            LinearLayout llContent = contentView.findViewById(R.id.ll_content);
            ImageView closeImage = contentView.findViewById(R.id.close_img);
            View divider = contentView.findViewById(R.id.divider);
            View singleLine = contentView.findViewById(R.id.single_line);
            View secondLine = contentView.findViewById(R.id.second_line);
            View layout = contentView.findViewById(R.id.layout);

            // Casting here requires title and ll_content to sit directly inside a LinearLayout in
            // every chosen layout, or the cast throws ClassCastException.
            LinearLayout.LayoutParams paramsTitle = (LinearLayout.LayoutParams) title.getLayoutParams();
            LinearLayout.LayoutParams paramsContent = (LinearLayout.LayoutParams) llContent.getLayoutParams();
            // Emoji layouts keep the head image visible even without an icon. Other layouts show
            // it only when an icon is set.
            imgHead.setVisibility(isEmojiStyle() || (icon != null) ? View.VISIBLE : View.GONE);
            if (null != icon) {
                imgHead.setImageDrawable(icon);
                if (isEmojiStyle()) {
                    if (icon instanceof BitmapDrawable) {
                        if (((BitmapDrawable) icon).getBitmap() != null) {
                            Bitmap bitmap = ((BitmapDrawable) icon).getBitmap();
                            ViewGroup.LayoutParams layoutParams = imgHead.getLayoutParams();
                            // Keeps the bitmap's aspect ratio at the layout's width. For example,
                            // a width of 240px with a 120x60 bitmap gives 240*60/120 = 120px.
                            layoutParams.height = layoutParams.width * bitmap.getHeight() / bitmap.getWidth();
                            imgHead.setLayoutParams(layoutParams);
                        }
                    }
                }
            }
            if (isEmojiStyle()) {
                LinearLayout ll = contentView.findViewById(R.id.layout);
                ViewGroup.LayoutParams params = ll.getLayoutParams();
                if (params instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) params).topMargin = topMargin;
                    ll.setLayoutParams(params);
                }
            }
            // With no title, the content area gets weight 1 so it takes the free space instead.
            if (!TextUtils.isEmpty(this.title)) {
                title.setText(this.title);
                title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

            } else {
                title.setVisibility(View.GONE);
                paramsContent.weight = 1;
            }
            if (positiveTypeface != null) {
                btnConfirm.setTypeface(positiveTypeface);
            }
            if (negativeTypeface != null) {
                btnCancel.setTypeface(negativeTypeface);
            }
            if (neutralTypeface != null) {
                btnNeutral.setTypeface(neutralTypeface);
            }

            // Runs before the click handlers are bound. Colors equal to the default are skipped so
            // the layout's own colors stay.
            applyButtonColors(btnConfirm, btnCancel, btnNeutral);

            // The close image exists only in some layouts. Its handler calls closeListener first
            // and then dismissSafely.
            if (closeImage != null) {
                closeImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (closeListener != null) {
                            closeListener.onClick(v);
                        }
                        dismissSafely(dialog);
                    }
                });
            }
            // Only layouts with an option row are bound; others simply skip it.
            if (llOption != null) {
                bindOptionRow(llOption);
            }

            // The neutral button needs all three texts. Otherwise it is hidden along with
            // singleLine, its separator.
            if (hasAllButtonTexts()) {
                btnNeutral.setText(neutralText);

                btnNeutral.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(final View v) {
                        if (neutralListener != null) {
                            neutralListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
                        }
                        dismissSafely(dialog);
                    }
                });
            } else {
                btnNeutral.setVisibility(View.GONE);
                singleLine.setVisibility(View.GONE);
            }

            bindButtons(dialog, btnConfirm, btnCancel, secondLine);

            // Priority is message first, then customView, then neither. With neither, the content
            // area is hidden and the title takes weight 1.
            if (!TextUtils.isEmpty(this.message)) {
                message.setText(this.message);
                message.setGravity(messageGravity);
                // Posted so it runs after the message has been laid out and getLineCount is
                // meaningful. Starting at state 2 only raises the line spacing when the text
                // wraps.
                TextLineFitter fitter = new TextLineFitter(message);
                fitter.state = 2;
                message.post(fitter);
            } else if (customView != null) {
                llContent.removeAllViews();

                // A customView is added with wrap_content unless contentParams was already set,
                // which an earlier create() call also does.
                if (contentParams == null) {
                    contentParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                }
                llContent.addView(customView, contentParams);
            } else {
                llContent.setVisibility(View.GONE);
                paramsTitle.weight = 1;
            }
            // In app night mode the root always gets the dark background. applyNightTheme covers
            // the case where darkMode is set but the app is not in night mode.
            if (layout != null && ThemeUtils.isAppNightMode(activity)) {
                layout.setBackgroundResource(R.drawable.stand_dialog_bg_dark);
            }
            applyNightTheme(title, message, layout, divider, singleLine, secondLine);
            // Posted to run after layout. It caps the content at 340dp, which is 1020px at density
            // 3.
            llContent.post(new HeightLimiter(llContent, dpToPx(activity, 340f)));
            dialog.darkMode = this.darkMode;
            // Cancel and dismiss listeners are set only when given, so null never replaces one the
            // dialog already has.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(canceledOnTouchOutside);
            if (cancelListener != null) {
                dialog.setOnCancelListener(cancelListener);
            }
            if (dismissListener != null) {
                dialog.setOnDismissListener(dismissListener);
            }
            if (this.isEmojiStyle()) {
                // Runs after the message text has been set, and only in emoji style.
                adjustMessageMargin(this.title, message, this.message, llContent);
            }
            // The title and message locals here are the views; this.title and this.message are the
            // builder's texts.
            dialog.setContentView(contentView);
            return (T) dialog;
        }

        private void applyNightTheme(TextView title, TextView message, View rootView, View divider, View singleLine, View secondLine) {
            // Acts only when dark mode is requested and the app is not already in night mode. It
            // switches StyleManager to ThemeStyleMap.defaultTheme to resolve the colors, then
            // restores the previous style name. Without that restore, later lookups elsewhere
            // would keep the default theme.
            if (this.darkMode && !ThemeUtils.isAppNightMode(activity)) {
                if (rootView != null) {
                    rootView.setBackgroundResource(R.drawable.stand_dialog_bg_dark);
                }
                String currentThemeName = StyleManager.getStyleName(activity);
                StyleManager.setStyleName(activity, ThemeStyleMap.defaultTheme);
                if (title != null) {
                    title.setTextColor(StyleManager.getColor(activity, titleStyle));
                }
                if (message != null) {
                    message.setTextColor(StyleManager.getColor(activity, messageStyle));
                }
                if (divider != null) {
                    divider.setBackgroundColor(StyleManager.getColor(activity, dividerStyle));
                }
                if (singleLine != null) {
                    singleLine.setBackgroundColor(StyleManager.getColor(activity, dividerStyle));
                }
                if (secondLine != null) {
                    secondLine.setBackgroundColor(StyleManager.getColor(activity, dividerStyle));
                }
                StyleManager.setStyleName(activity, currentThemeName);
            }
        }

        /**
         * Each of the positive and negative buttons is bound with its text only when that text is
         * non-empty. Otherwise the button is hidden, and either one missing also hides secondLine.
         * A null dialog leaves the buttons without click handlers.
         */
        private void bindButtons(final GeneralAlertDialog dialog, final Button btnConfirm, Button btnCancel, View secondLine) {
            if (!TextUtils.isEmpty(positiveText)) {
                btnConfirm.setText(positiveText);
                if (dialog != null) {
                    btnConfirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (positiveListener != null) {
                                positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            }
                            dismissSafely(dialog);
                        }
                    });
                }
            } else {
                btnConfirm.setVisibility(View.GONE);
                secondLine.setVisibility(View.GONE);
            }


            if (!TextUtils.isEmpty(negativeText)) {
                btnCancel.setText(negativeText);
                if (dialog != null) {
                    btnCancel.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (negativeListener != null) {
                                negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            }
                            dismissSafely(dialog);
                        }
                    });
                }
            } else {
                btnCancel.setVisibility(View.GONE);
                secondLine.setVisibility(View.GONE);
            }
        }

        /**
         * Any color equal to base_level1_CLR is skipped, so explicitly setting that color leaves
         * the layout's text color unchanged.
         */
        private void applyButtonColors(Button btnConfirm, Button btnCancel, Button btnNeutral) {
            if (positiveColor != getLevel1TextColor(activity)) {
                btnConfirm.setTextColor(positiveColor);
            }
            if (negativeColor != getLevel1TextColor(activity)) {
                btnCancel.setTextColor(negativeColor);
            }
            if (neutralColor != getLevel1TextColor(activity)) {
                btnNeutral.setTextColor(neutralColor);
            }
        }

        /**
         * With no title, this gives the message a 9dp top margin. The params object is changed in
         * place before the view is attached, so the first layout picks it up.
         */
        private void adjustMessageMargin(CharSequence title, TextView message, CharSequence m, LinearLayout llContent) {
            if ((message != null) && TextUtils.isEmpty(title)) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) message.getLayoutParams();
                params.topMargin = DensityUtils.dpToPx(message.getContext(), 9);
            }
        }

        private int dpToPx(Context context, float dip) {
            // Adding 0.5 before the int cast rounds to nearest. For example, 340dp at density
            // 2.625 gives 892.5+0.5 = 893px.
            return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5d);
        }

        // Creates the dialog instance; the base builder does not provide one.
        GeneralAlertDialog createDialog(Activity context, int theme) {
            throw null;
        }

        /**
         * Re-posts itself to react to the TextView's measured line count. Single-line text is
         * never changed.
         */
        private static class TextLineFitter implements Runnable {
            TextView textView;
            int state = 0;

            TextLineFitter(TextView view) {
                textView = view;
            }

            @Override
            public void run() {
                if (this.textView.getLineCount() <= 1) {
                    return;
                }
                // State 1 shrinks the text to 15dp and re-posts as state 2, so the spacing step
                // sees the new line count. State 2 sets a 1.2 spacing multiplier and stops at
                // state 0.
                if (state == 1) {
                    this.textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    state = 2;
                    textView.post(this);
                } else if (state == 2) {
                    textView.setLineSpacing(0f, 1.2f);
                    state = 0;
                }
            }
        }

        /**
         * Caps a view's height after layout; views already within the limit keep their layout
         * params.
         */
        private static class HeightLimiter implements Runnable {
            private View targetView;
            private int maxHeight;

            public HeightLimiter(View v, int maxHeight) {
                targetView = v;
                this.maxHeight = maxHeight;
            }

            @Override
            public void run() {
                // getHeight is in pixels, so maxHeight must be in pixels too, as create() passes
                // it through dpToPx.
                if (targetView.getHeight() > maxHeight) {
                    ViewGroup.LayoutParams param = targetView.getLayoutParams();
                    param.height = maxHeight;
                    targetView.setLayoutParams(param);
                }
            }
        }
    }
}
