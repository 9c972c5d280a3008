/*
 * A dialog for payment screens that runs in one of two modes. Given a caller's view it is in
 * custom mode: it shows that view as it is and ignores every builder setter. Otherwise it inflates
 * p_base_pay_dialog, and chained setters fill the message, sub-message and two buttons, recording
 * their texts so show() can hide the empty parts. The loading paths swap contentView for a loading
 * layout and show it at once. Each path calls super.show() before setContentView, because
 * AlertDialog installs its own layout when first created and would replace any content set
 * earlier.
 */
package com.iqiyi.basepay.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.iqiyi.basepay.R;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.utils.CommonUtils;
import org.velreren.basecore.widget.CircleLoadingView;

import java.util.Timer;
import java.util.TimerTask;

public class PayDialog extends AlertDialog {

    /**
     * Kept for inflating loading layouts and reading resources after construction.
     */
    private Context context;
    private View contentView;
    private TextView messageView;
    private TextView subMessageView;
    private TextView positiveButton;
    private TextView negativeButton;
    private ViewGroup dialogLayout;
    /**
     * Texts recorded by the setters; show() hides any view whose text is empty.
     */
    private String messageText;
    private String subMessageText;
    private String positiveText;
    private String negativeText;

    private LinearLayout buttonLayout;
    private View divider;

    private View buttonLine;

    /**
     * True when a custom view was given; the template views then stay null, and every setter and
     * every show-time visibility step skips them.
     */
    private boolean customMode;

    public static PayDialog create(Activity context, View customView) {
        return new PayDialog(context, customView);
    }

    /**
     * Accepts any Context, so callers without an Activity can still build a custom-view dialog.
     */
    public static PayDialog create(Context context, View customView) {
        return new PayDialog(context, customView);
    }

    public static PayDialog create(Activity context) {
        return new PayDialog(context);
    }

    private PayDialog(Context context, View customView) {
        super(context);
        this.context = context;
        // Window setup runs before any content is chosen, so it applies to both modes and to the
        // loading layouts.
        initWindow();
        if (customView != null) {
            customMode = true;
            this.contentView = customView;
        } else {
            customMode = false;
            initViews(context);
        }
    }

    private PayDialog(Context context) {
        super(context);
        this.context = context;
        initWindow();
        customMode = false;
        initViews(context);
    }

    private void initWindow() {
        // Touching outside never closes it; only showCommonLoading adds back-key handling of its
        // own.
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setDimAmount(0.3f);
            window.setGravity(Gravity.CENTER);
            // The transparent background lets the inflated layout's own shape show, while the
            // screen behind is dimmed by 30%.
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public PayDialog setBackgroundResource(int resId) {
        if (!customMode) {
            if (dialogLayout != null) {
                dialogLayout.setBackgroundResource(resId);
            }
        }
        return this;
    }

    public PayDialog setDialogMessage(String text) {
        if (!customMode) {
            messageText = text;
            messageView.setText(text);
        }
        return this;
    }

    public PayDialog setMessageColor(int color) {
        if (!customMode) {
            messageView.setTextColor(color);
        }
        return this;
    }

    /**
     * The dp unit ignores the user's font-scale setting, so 16 gives 16dp on every device.
     */
    public PayDialog setMessageSize(int textSizeDp) {
        if (!customMode) {
            messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        }
        return this;
    }

    public PayDialog setSubMessage(String text) {
        if (!customMode) {
            subMessageText = text;
            subMessageView.setText(text);
        }
        return this;
    }

    public PayDialog setPositiveButton(String text, OnClickListener listener) {
        if (!customMode) {
            positiveText = text;
            positiveButton.setText(text);
            // The listener receives this dialog and BUTTON_POSITIVE; a click does not dismiss the
            // dialog by itself.
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(PayDialog.this, DialogInterface.BUTTON_POSITIVE);
                }
            });
        }
        return this;
    }

    public PayDialog setNegativeButton(String text, OnClickListener listener) {
        if (!customMode) {
            negativeText = text;
            negativeButton.setText(text);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onClick(PayDialog.this, DialogInterface.BUTTON_NEGATIVE);
                }
            });
        }
        return this;
    }

    public PayDialog setPositiveButtonColor(int color) {
        if (!customMode) {
            positiveButton.setTextColor(color);
        }
        return this;
    }

    public PayDialog setNegativeButtonColor(int color) {
        if (!customMode) {
            negativeButton.setTextColor(color);
        }
        return this;
    }

    public PayDialog setPositiveButtonSize(float textSizeDp) {

        if (!customMode) {
            // Zero or negative sizes leave the layout's size in place.
            if (textSizeDp > 0) {
                positiveButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
            }
        }
        return this;
    }

    public PayDialog setNegativeButtonSize(float textSizeDp) {
        if (!customMode) {
            negativeButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        }
        return this;
    }

    public PayDialog setPositiveButtonBackground(Drawable drawable) {
        if (!customMode) {
            // A null drawable keeps the current background.
            if (drawable != null) {
                positiveButton.setBackgroundDrawable(drawable);
            }
        }
        return this;
    }

    public PayDialog setNegativeButtonBackground(Drawable drawable) {
        if (!customMode) {
            negativeButton.setBackgroundDrawable(drawable);
        }
        return this;
    }

    public PayDialog setSubMessageColor(int color) {
        if (!customMode) {
            subMessageView.setTextColor(color);
        }
        return this;
    }

    public PayDialog setSubMessageSize(int textSizeDp) {
        if (!customMode) {
            subMessageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, textSizeDp);
        }
        return this;
    }

    public PayDialog setDividerColor(int color) {
        if (!customMode) {
            divider.setBackgroundColor(color);
            // divider is hidden along with the negative button, and buttonLine along with the
            // whole button row, so both take this colour.
            buttonLine.setBackgroundColor(color);
        }
        return this;
    }

    @Override
    public void show() {
        //有文字则显示，否则隐藏
        setTextOrHide(messageView, messageText);
        setTextOrHide(subMessageView, subMessageText);
        setTextOrHide(positiveButton, positiveText);
        setTextOrHide(negativeButton, negativeText);

        //隐藏多余的
        if (negativeButton != null && divider != null) {
            // The divider follows the negative button, so a dialog with only a positive button
            // shows no divider.
            if (negativeButton.getVisibility() == View.GONE) {
                divider.setVisibility(View.GONE);
            } else {
                divider.setVisibility(View.VISIBLE);
            }
        }

        //隐藏按钮
        updateButtonsVisibility();
        super.show();
        if (contentView != null) {
            setContentView(contentView);
        }
    }


    public void showLoading(String message) {
        showDefaultLoading(message, 0);
    }

    /**
     * @param color 加载动画颜色，为0时不设置
     */
    public void showDefaultLoading(String message, int color) {
        try {
            // Replaces the template or custom content; a later show() would display this loading
            // layout again.
            contentView = View.inflate(context, R.layout.p_base_default_loading, null);
            if (contentView != null) {
                TextView tipsTv = contentView.findViewById(R.id.textView1);
                // An empty message falls back to the p_loading string.
                if (!CommonUtils.isEmpty(message)) {
                    tipsTv.setText(message);
                } else {
                    tipsTv.setText(context.getString(R.string.p_loading));
                }
                CircleLoadingView loadingView = contentView.findViewById(R.id.lab_footer_circle_loading);
                // A colour of 0 keeps the loading view's own colour.
                if (loadingView != null && color != 0) {
                    loadingView.setLoadingColor(color);
                }
                super.show();
                setContentView(contentView);
            }
        } catch (Exception e) {
            LogUtils2.logInfo("showDefaultLoading", e.getMessage());
        }
    }

    public void showBlankLoading() {
        // Passes an empty message, which the emptiness check in showDefaultLoading turns into the
        // default loading text.
        showLoading("");
    }

    public void showCommonLoading(String message, int imagResId, String animfile, int duration) {
        contentView = View.inflate(context, R.layout.p_base_common_dialog_loading, null);
        contentView.setVisibility(View.VISIBLE);
        if (!CommonUtils.isEmpty(message)) {
            TextView txtView = (TextView) contentView.findViewById(R.id.loadingtext);
            txtView.setText(message);
        }
        ProgressBar progressbar = (ProgressBar) contentView.findViewById(R.id.progressbar);
        LottieAnimationView lottieAnimationView = (LottieAnimationView) contentView.findViewById(R.id.p_progressbar);
        // A non-empty animfile wins: the Lottie view shows and the progress bar is hidden.
        // Otherwise the progress bar shows, using imagResId as its spinner drawable when it is
        // positive.
        if (!CommonUtils.isEmpty(animfile)) {
            lottieAnimationView.setAnimation(animfile);
            progressbar.setVisibility(View.GONE);
            lottieAnimationView.setVisibility(View.VISIBLE);
        } else {
            if (imagResId > 0) {
                progressbar.setIndeterminateDrawable(context.getResources().getDrawable(imagResId));
            }
            progressbar.setVisibility(View.VISIBLE);
            lottieAnimationView.setVisibility(View.GONE);
        }
        super.show();
        if (contentView != null) {
            setContentView(contentView);
        }
        // Example: duration 1500 dismisses the dialog about 1.5 s after showing, and cancelling
        // the Timer afterwards ends its background thread; zero or a negative value keeps it open
        // until dismissed.
        if (duration > 0) {
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    PayDialog.this.dismiss();
                    timer.cancel();
                }
            }, duration);
        }
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                // Back dismisses this dialog, menu is consumed with no effect, and all other keys
                // get default handling.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    PayDialog.this.dismiss();
                    return true;
                } else if (keyCode == KeyEvent.KEYCODE_MENU) {
                    return true;
                }
                return false;
            }
        });
    }


    private void setTextOrHide(TextView textView, String text) {
        if (customMode) {
            return;
        }
        // Visibility depends only on the recorded text, not on what the view currently displays.
        if (!CommonUtils.isEmpty(text)) {
            textView.setVisibility(View.VISIBLE);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    private void updateButtonsVisibility() {
        if (customMode) {
            return;
        }
        // The button row and its line are hidden only when both button texts are empty; with one
        // text the row stays, and the empty button was already hidden by setTextOrHide.
        if (CommonUtils.isEmpty(positiveText) && !CommonUtils.isEmpty(negativeText)) {

        } else if (!CommonUtils.isEmpty(positiveText) && CommonUtils.isEmpty(negativeText)) {

        } else if (CommonUtils.isEmpty(positiveText) && CommonUtils.isEmpty(negativeText)) {
            buttonLine.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    private void initViews(Context context) {

        // The views found below are reused by the setters and are set only in template mode.
        contentView = View.inflate(context, R.layout.p_base_pay_dialog, null);

        dialogLayout = (ViewGroup) contentView.findViewById(R.id.p_dialog_layout);

        messageView = contentView.findViewById(R.id.p_view_dialog_msg);

        subMessageView = contentView.findViewById(R.id.p_view_dialog_msgsub);

        positiveButton = contentView.findViewById(R.id.qy_dialog_orange_btn);

        negativeButton = contentView.findViewById(R.id.qy_dialog_white_btn);

        divider = contentView.findViewById(R.id.dialog_divider);

        buttonLine = contentView.findViewById(R.id.qy_dialog_line);

        buttonLayout = contentView.findViewById(R.id.qy_dialog_btn_layout);

    }
}
