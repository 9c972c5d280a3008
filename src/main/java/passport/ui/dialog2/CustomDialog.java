/*
 * Builds themed alert dialogs with up to three buttons, a title, and either a message or a custom
 * content view. Builder setters only record values. create() turns them into a CustomDialog: it
 * chooses a theme, inflates a plain or icon layout, then shows, hides and restyles the title,
 * buttons and content from those values. Default button colors are read from the theme once, when
 * Builder is first loaded, and create() recolors only a button whose color differs from that
 * default. A multi-line message is resized after layout by a posted LineSpacingFixer.
 */
package passport.ui.dialog2;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import passport.ui.common.util.DialogUtils;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.baseui.R;

public class CustomDialog extends Dialog {
    public CustomDialog(Activity context, int themeResId) {
        super(context, themeResId);
    }

    /**
     * Only a positive gravity is set on the window; zero or the builder's default of -1 keeps the
     * theme's gravity.
     */
    private void applyGravity(Context context, int gravityInt) {
        if (gravityInt > 0){
            Window window = getWindow();
            window.setGravity(gravityInt);
        }
    }

    public CustomDialog(Activity context, int dialogStyle, int gravityInt) {
        this(context, dialogStyle);
        applyGravity(context, gravityInt);
    }

    public static class Builder {
        private String message, title;
        private String positiveButtonText;
        private String negativeButtonText;
        private String neutralButtonText;
        private View contentView;
        private Activity context;

        private DialogInterface.OnClickListener
                positiveButtonClickListener,
                negativeButtonClickListener,
                neutralButtonClickListener;

        private int iconRes = 0;
        private boolean hasIcon = false;

        private int confirmTextColor;
        private int cancelTextColor;
        private int neutralTextColor;
        /**
         * -1 here, as in confirmBackgroundRes, gravity, topMargin and messageGravity, means unset;
         * create() tests these with > 0 or != -1.
         */
        private int buttonMarginRight = -1;
        /**
         * Pixel sizes for the root and content; 0 keeps the layout's own size, and dialogHeight is
         * applied only when dialogWidth is positive.
         */
        private int dialogWidth;
        private int dialogHeight;
        private boolean confirmWhiteText = false;
        private int confirmBackgroundRes = -1;
        private boolean removeMargins = false;

        private int gravity = -1;
        private int topMargin = -1;

        /**
         * While true, each button closes the dialog after its listener runs.
         */
        private boolean dismissOnClick = true;
        private boolean cancelableOutside = false;

        private int messageGravity = -1;

        /**
         * Every button starts at the theme default, so create() keeps the layout's colors unless a
         * setter changes them.
         */
        public Builder(Activity context) {
            this.context = context;
            confirmTextColor = confirmDefaultColor;
            cancelTextColor = cancelDefaultColor;
            neutralTextColor = neutralDefaultColor;
        }

        private static LightColors config;
        private static final int cancelDefaultColor;
        private static final int neutralDefaultColor;
        private static final int confirmDefaultColor;

        static {
            // Runs once, when Builder is first used, so later theme changes don't reach these
            // defaults.
            config = ThemeManager.getInstance().getColors();
            cancelDefaultColor = StringUtils2.parseColorOrZero(config.headlineColor);
            neutralDefaultColor = StringUtils2.parseColorOrZero(config.captionTextColor);
            confirmDefaultColor = StringUtils2.parseColorOrZero(config.bodyTextColor);
        }
        /**
         * Set the Dialog message from String
         */
        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * Set the Dialog title from String
         */
        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        /**
         * Set the positive button text and its listener
         */
        public Builder setPositiveButton(String positiveButtonText,
                                         OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        /**
         * 设置点击外部取消
         */
        public Builder setCanceledOnTouchOutside(Boolean touchOutside) {
            // touchOutside is unboxed here, so passing null throws NullPointerException.
            this.cancelableOutside = touchOutside;
            return this;
        }

        public Builder setRemoveMargins(boolean removeMargins) {
            this.removeMargins = removeMargins;
            return this;
        }

        private boolean boldConfirm;
        public Builder setBoldConfirm(boolean b) {
            this.boldConfirm = b;
            return this;
        }

        /**
         * Set the negative button text and its listener
         */
        public Builder setNegativeButton(String negativeButtonText,
                                         OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        public Builder setNeutralButton(String neutralButtonText,
                                         OnClickListener listener) {
            this.neutralButtonText = neutralButtonText;
            this.neutralButtonClickListener = listener;
            return this;
        }

        public Builder setConfirmTextColor(int confirmTextColor) {
            this.confirmTextColor = confirmTextColor;
            return this;
        }

        public Builder setCustomView(View view) {
            // Used by create() only when the message is empty.
            this.customView = view;
            return this;
        }

        public Builder setPositiveButtonRes(int resId, OnClickListener listener){
            // Styled resource text is converted to a plain String, so its styling is dropped.
            this.positiveButtonText = context.getText(resId).toString();
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setCancelTextColor(int cancelTextColor) {
            this.cancelTextColor = cancelTextColor;
            return this;
        }

        public Builder setNeutralTextColor(int neutralTextColor) {
            this.neutralTextColor = neutralTextColor;
            return this;
        }

        private DialogInterface.OnCancelListener cancelLis;

        private DialogInterface.OnDismissListener dismissLis;
        public Builder setOnDismissListener(DialogInterface.OnDismissListener lis) {
            this.dismissLis = lis;
            return this;
        }

        public Builder setIcon(boolean icon, int iconRes) {
            this.hasIcon = icon;
            this.iconRes = iconRes;
            return this;
        }

        private View customView;
        /**
         * Builds a new dialog from the current settings and shows it; the builder can be used
         * again.
         */
        public CustomDialog showDialog() {
            CustomDialog dialog = create();
            dialog.show();
            return dialog;
        }
        private boolean notCancelable;

        public CustomDialog create() {
            // Example: topMargin 24 or buttonMarginRight 16 selects the age-select style; with
            // both left at their defaults the custom style is used.
            int themeId =
                    topMargin <= 0 ? R.style.psdk_custom_dialog_style:R.style.psdk_age_select_dialog_style;
            if (buttonMarginRight > 0) themeId = R.style.psdk_age_select_dialog_style;

            final CustomDialog dialog = new CustomDialog(context, themeId, gravity);

            // contentView is replaced on each create, so it refers only to the latest dialog's
            // views.
            if (!hasIcon) {
                contentView = LayoutInflater.from(context).inflate(R.layout.dialog_psdk_custom, null);
            }else {
                contentView = LayoutInflater.from(context)
                        .inflate(R.layout.dialog_psdk_vertical_custom, null);
                ImageView imageView = contentView.findViewById(R.id.img);
                // In the icon layout, an iconRes of 0 hides the image.
                if(iconRes > 0) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setBackgroundResource(iconRes);
                }else {
                    imageView.setVisibility(View.GONE);
                }
            }
            Window window = dialog.getWindow();
            if (window != null) {
                window.setDimAmount(dimAmount);
                window.setGravity(Gravity.CENTER);
            }
            final TextView title = contentView.findViewById(R.id.title);
            final TextView confirm = contentView.findViewById(R.id.confirm_btn);
            // Pushes the confirm button and the divider in from the right by the same number of
            // pixels.
            if (buttonMarginRight > 0) {
                ((LinearLayout.LayoutParams) confirm.getLayoutParams())
                        .rightMargin = buttonMarginRight;
                ((LinearLayout.LayoutParams) contentView.findViewById(R.id.divider)
                        .getLayoutParams()).rightMargin = buttonMarginRight;
            }
            final TextView cancel = contentView.findViewById(R.id.cancel_btn);
            final TextView neutral = contentView.findViewById(R.id.neutral_btn);

            final LinearLayout contentLayout = contentView.findViewById(R.id.ll_content);
            LinearLayout rootLayout = contentView.findViewById(R.id.layout);

            // These casts require title and content to sit in a LinearLayout in both layouts.
            final LinearLayout.LayoutParams titleParams =
                    (LinearLayout.LayoutParams) title.getLayoutParams();
            final LinearLayout.LayoutParams contentParams =
                    (LinearLayout.LayoutParams) contentLayout.getLayoutParams();

            if(!TextUtils.isEmpty(this.title)) {
                title.setText(this.title);
                TextPaint tp = title.getPaint();
                tp.setFakeBoldText(true);
            }else {
                // With no title and no fixed height, the content takes the title's space through
                // weight 1.
                title.setVisibility(View.GONE);
                if (dialogHeight <= 0) {
                    contentParams.weight = 1;
                }
            }

            // The content gets an exact width and height and loses its vertical margins; a width
            // of 0 leaves all of this to the layout.
            if (dialogWidth > 0) {
                FrameLayout.LayoutParams rootLayoutParams =
                        (FrameLayout.LayoutParams) rootLayout.getLayoutParams();
                rootLayoutParams.width = dialogWidth;
                LinearLayout.LayoutParams contentParams2 = (LinearLayout.LayoutParams) contentLayout.getLayoutParams();
                contentParams2.width = this.dialogWidth;
                contentParams2.height = this.dialogHeight;
                contentParams2.bottomMargin = contentParams2.topMargin = 0;
            }

            if(boldConfirm) {
                confirm.getPaint().setFakeBoldText(true);
            }
            if (boldCancel) {
                cancel.getPaint().setFakeBoldText(true);
            }
            if (boldNeutral) {
                neutral.getPaint().setFakeBoldText(true);
            }

            // Compared with the defaults rather than always applied, so a color set equal to its
            // default keeps the layout's color.
            if (confirmTextColor != confirmDefaultColor) {
                confirm.setTextColor(confirmTextColor);
            }
            if (cancelTextColor != cancelDefaultColor) {
                cancel.setTextColor(cancelTextColor);
            }
            if (neutralTextColor != neutralDefaultColor) {
                neutral.setTextColor(neutralTextColor);
            }

            dialog.setCanceledOnTouchOutside(cancelableOutside);
            // The neutral button appears only when all three button texts are set; otherwise it
            // and its single_line separator are hidden.
            if (neutralButtonText != null && positiveButtonText != null && negativeButtonText != null) {
                neutral.setText(neutralButtonText);

                if (neutralButtonClickListener != null) {
                    neutral.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            // The listener runs before the dismiss, with BUTTON_NEUTRAL as the
                            // button passed.
                            neutralButtonClickListener.onClick(
                                    dialog,
                                    DialogInterface.BUTTON_NEUTRAL);
                            if (dismissOnClick) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    // With no listener, the button only dismisses.
                    neutral.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (dismissOnClick) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            } else {
                neutral.setVisibility(View.GONE);
                contentView.findViewById(R.id.single_line).setVisibility(View.GONE);
            }

            if (positiveButtonText != null) {
                confirm.setText(positiveButtonText);

                if (positiveButtonClickListener != null) {
                    confirm.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            positiveButtonClickListener.onClick(
                                    dialog, BUTTON_POSITIVE);
                            if (dismissOnClick) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    confirm.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (dismissOnClick) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            } else {
                // No positive text: confirm and the second_line separator are hidden, and cancel
                // takes the single-button style.
                confirm.setVisibility(View.GONE);
                contentView.findViewById(R.id.second_line).setVisibility(View.GONE);
                DialogUtils.setSingleButtonStyle(cancel);
            }

            if (negativeButtonText != null) {
                cancel.setText(negativeButtonText);
                if (negativeButtonClickListener != null) {
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            negativeButtonClickListener.onClick(
                                    dialog, BUTTON_NEGATIVE);
                            if (dismissOnClick) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    cancel.setOnClickListener(new View.OnClickListener() {
                        public void onClick(View v) {
                            if (dismissOnClick) {
                                dialog.dismiss();
                            }
                        }
                    });
                }
            } else {
                // No negative text: confirm gets, in order of precedence, the custom background,
                // white text that overrides any color set above, or the single-button style. With
                // neither text set, both buttons are hidden.
                cancel.setVisibility(View.GONE);
                contentView.findViewById(R.id.second_line).setVisibility(View.GONE);
                if (confirmBackgroundRes != -1) {
                    confirm.setBackgroundResource(confirmBackgroundRes);
                } else if (confirmWhiteText) {
                    confirm.setTextColor(Color.WHITE);
                } else {
                    DialogUtils.setSingleButtonStyle(confirm);
                }
            }

            TextView messageView = contentView.findViewById(R.id.message);
            // Content is chosen in this order: a non-empty message, then the custom view, then
            // nothing.
            if (!TextUtils.isEmpty(message)) {
                messageView.setText(message);
                if (messageGravity != -1) {
                    messageView.setGravity(messageGravity);
                }
                // Posted so it runs after layout, when getLineCount is known; state 1 starts the
                // shrink sequence.
                LineSpacingFixer spacingFixer = new LineSpacingFixer(messageView);
                spacingFixer.state = 1;
                messageView.post(spacingFixer);
            } else if (customView != null) {
                if (removeMargins) {
                    LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)
                            contentLayout.getLayoutParams();
                    lp.bottomMargin = lp.topMargin = 0;
                }
                contentLayout.removeAllViews();
                // A view that already has a parent can't be added again, so it is detached first;
                // this lets the same view be reused across create calls.
                if (customView.getParent() instanceof ViewGroup) {
                    ((ViewGroup) customView.getParent()).removeView(customView);
                }
                contentLayout.addView(customView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } else {
                contentLayout.setVisibility(View.GONE);
                // With no content, the title fills the dialog and gets equal top and bottom
                // margins.
                titleParams.weight = 1;
                titleParams.bottomMargin = titleParams.topMargin;
            }

            if(notCancelable) {
                dialog.setCancelable(false);
            }

            if (cancelLis != null) dialog.setOnCancelListener(cancelLis);
            if (dismissLis != null) dialog.setOnDismissListener(dismissLis);

            // Only the plain layout gets these margins. The 18sp message size set there can still
            // drop to 15dp, because the fixer runs later.
            if (!hasIcon)
                adjustTopMargin(this.title, messageView, message, contentLayout);

            dialog.setContentView(contentView);
            // Read after setContentView, because the view was inflated with a null root and has no
            // layout params until it is attached.
            if (topMargin > 0) {
                FrameLayout.LayoutParams frameLayoutParams =
                        (FrameLayout.LayoutParams) contentView.getLayoutParams();
                frameLayoutParams.topMargin = this.topMargin;
            }
            return dialog;
        }

        private float dimAmount = 0.6f;
        private boolean boldCancel;
        private boolean boldNeutral;

        private void adjustTopMargin(String title, TextView messageTxt, String message,
                                     LinearLayout contentLayout) {
            // Returns at once for an empty message, so custom-view and no-content dialogs keep the
            // margins set in create().
            if (TextUtils.isEmpty(message)) {
                // Empty message will be processed when creating dialog
                return;
            }
            if (!TextUtils.isEmpty(title)) {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        contentLayout.getLayoutParams();
                context.getResources().getDisplayMetrics();
                // Example at density 3: 12.4dp gives 37.2 + 0.5, truncated to 37 px.
                params.topMargin = dpToPx(context, 12.4F);
                contentLayout.setLayoutParams(params);
            } else {
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)
                        contentLayout.getLayoutParams();
                context.getResources().getDisplayMetrics();
                // Without a title the message is the headline, so it gets more space around it and
                // a larger text size.
                params.topMargin = dpToPx(context, 23f);
                params.bottomMargin = dpToPx(context, 20f);
                contentLayout.setLayoutParams(params);
                messageTxt.setTextSize(18);
            }
        }

        private int dpToPx(Context context, float dp) {
            float density = context.getResources().getDisplayMetrics().density;
            // Adding 0.5 before the int cast rounds positive values to the nearest pixel: 23dp at
            // density 1.5 is 34.5 + 0.5, giving 35 px.
            return (int) ((double) (dp * density) + 0.5);
        }
        /**
         * 多行文字时逐步调整，约定状态：
         * 0: 什么都不做
         * 1: 将文字大小设为 15
         * 2: 将行距设为 1.2
         */
        private static class LineSpacingFixer implements Runnable {
            TextView textView;
            int state = 0;

            LineSpacingFixer(TextView view) {
                textView = view;
            }

            @Override
            public void run() {
                // A message that fits on one line, at first or after shrinking, ends the sequence
                // with no further change.
                if (textView.getLineCount() <= 1) return;
                if (state == 1) {
                    // 将文字调小，重新布局
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
                    state = 2;
                    // Reposted so the line count is read again after the smaller text is laid out.
                    textView.post(this);
                } else if (state == 2) {
                    // A 1.2 multiplier with no extra spacing; state 0 makes any further run do
                    // nothing.
                    textView.setLineSpacing(0, 1.2f);
                    state = 0;
                }
            }
        }
    }
}
