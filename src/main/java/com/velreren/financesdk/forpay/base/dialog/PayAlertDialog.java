/*
 * Builds a centered, dimmed payment alert dialog, either from a built-in layout with a message, a
 * sub-message and two buttons, or from a view the caller supplies. Chainable setters store texts
 * in fields and style the inflated views; in custom mode most of them do nothing. show() hides
 * each text view or button whose stored text is empty, picks the button styling from which texts
 * are set, shows the dialog and then swaps in contentView. showLoading instead swaps contentView
 * for a loading layout and shows it directly.
 */
package com.velreren.financesdk.forpay.base.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.financesdk.forpay.R;
import com.velreren.financesdk.forpay.util.DeviceUtils;
import com.velreren.financesdk.forpay.util.ThemeUtils;

public class PayAlertDialog extends AlertDialog {
    /**
     * True when a caller view replaced the built-in layout; the view fields then stay null, and
     * the guarded setters skip their work.
     */
    private boolean customView;
    private LinearLayout buttonLayout;
    private View line;
    private TextView positiveButton;
    private String positiveText;
    private TextView negativeButton;
    private String negativeText;
    private TextView messageView;
    private String messageText;
    private TextView subMessageView;
    private String subMessageText;
    private boolean orangeButtonEnabled = true;
    private View contentView;
    private LinearLayout dialogLayout;
    private View divider;
    /**
     * Set by setSingleButton and never cleared.
     */
    private boolean singleButton = false;
    private Context context;

    private PayAlertDialog(Context context) {
        super(context);
        this.context = context;
        setupWindow();
        customView = false;
        initViews(context);
    }

    public static PayAlertDialog create(Activity activity) {
        return new PayAlertDialog(activity);
    }


    /**
     * The transparent window background lets the layout's own rounded drawable show, and touches
     * outside the dialog do not cancel it.
     */
    private void setupWindow() {
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawableResource(R.color.transparent);
            window.setDimAmount(0.3f);
            window.setGravity(Gravity.CENTER);
            window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    /**
     * Checks the view for null rather than customView; in custom mode the view is null, so this
     * does nothing.
     */
    public PayAlertDialog setSubMessageTextSize(float size) {
        if (subMessageView != null) {
            subMessageView.setTextSize(size);
        }
        return this;
    }

    public PayAlertDialog setMessage(String message) {
        if (!customView) {
            messageText = message;
            messageView.setText(message);
        }
        return this;
    }

    public PayAlertDialog setPositiveTextSize(float size) {
        if (!customView && size > 0) {
            positiveButton.setTextSize(size);
        }
        return this;
    }

    /**
     * Visibility comes from the stored texts, not from the views, so text set directly on a view
     * does not count. setContentView runs after super.show() because AlertDialog installs its own
     * content when first shown; setting it afterwards replaces that content with contentView.
     */
    @Override
    public void show() {
        setTextOrHide(messageView, messageText);
        setTextOrHide(subMessageView, subMessageText);
        setTextOrHide(positiveButton, positiveText);
        setTextOrHide(negativeButton, negativeText);
        updateButtons();
        super.show();
        setContentView(contentView);
    }

    public static PayAlertDialog createCustom(Activity activity, View content) {
        return new PayAlertDialog(activity, content);
    }

    /**
     * Only read by updateButtons inside show(), so call this before show().
     */
    public void setOrangeButtonEnabled(boolean orangeButtonEnabled) {
        this.orangeButtonEnabled = orangeButtonEnabled;
    }

    /**
     * clickListener must be non-null, because each click calls it without a check, passing
     * BUTTON_POSITIVE. The click does not dismiss the dialog unless the listener does so.
     */
    public PayAlertDialog setPositiveButton(String text, final OnClickListener clickListener) {
        if (!customView) {
            positiveText = text;
            positiveButton.setText(text);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(PayAlertDialog.this, BUTTON_POSITIVE);
                }
            });
        }
        return this;
    }

    /**
     * Replaces contentView with the loading layout even in built-in mode, so a later show()
     * displays the loading layout instead of the message layout. An empty or null msg keeps the
     * layout's own tip text. It calls super.show() directly, skipping the visibility and button
     * updates that show() makes.
     */
    public void showLoading(String msg) {
        View view = View.inflate(context, R.layout.f_forpay_base_default_loading, null);
        this.contentView = view;
        if (null == view) {
            return;
        }
        TextView tipsView = ((TextView) view.findViewById(R.id.loading_tips));
        tipsView.setTextColor(ThemeUtils.getColor(context, R.color.p_color_3a3a3a));
        if (!TextUtils.isEmpty(msg)) {
            tipsView.setText(msg);
        }
        super.show();
        setContentView(contentView);
    }

    public PayAlertDialog setDimAmount(float amount) {
        Window window = getWindow();
        if (window != null) {
            window.setDimAmount(amount);
        }
        return this;
    }

    public PayAlertDialog setNegativeBackground(Drawable drawable) {
        if (!customView) {
            negativeButton.setBackgroundDrawable(drawable);
        }
        return this;
    }

    public PayAlertDialog setNegativeTextSize(float size) {
        if (!customView) {
            negativeButton.setTextSize(size);
        }
        return this;
    }

    public PayAlertDialog setSubMessage(String message) {
        if (!customView) {
            subMessageText = message;
            subMessageView.setText(message);
        }
        return this;
    }

    public void showDefaultLoading() {
        // The empty string keeps the loading layout's default tip text.
        showLoading("");
    }

    /**
     * A null content falls back to the built-in layout, the same as create().
     */
    private PayAlertDialog(Context context, View content) {
        super(context);
        this.context = context;
        setupWindow();
        if (content != null) {
            customView = true;
            contentView = content;
        } else {
            customView = false;
            initViews(context);
        }
    }

    public PayAlertDialog setPositiveTextColor(int color) {
        if (!customView) {
            positiveButton.setTextColor(color);
        }
        return this;
    }

    public PayAlertDialog setMessageTextSize(int size) {
        if (!customView) {
            messageView.setTextSize(size);
        }
        return this;
    }

    /**
     * Like setPositiveButton, this needs a non-null listener; it reports BUTTON_NEGATIVE.
     */
    public PayAlertDialog setNegativeButton(String text, final OnClickListener clickListener) {
        if (!customView) {
            negativeText = text;
            negativeButton.setText(text);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onClick(PayAlertDialog.this, BUTTON_NEGATIVE);
                }
            });
        }
        return this;
    }

    public PayAlertDialog setPositiveBackground(Drawable drawable) {
        if (!customView && drawable != null) {
            positiveButton.setBackgroundDrawable(drawable);
        }
        return this;
    }

    /**
     * Worked cases: positive text "Pay", empty negative text and orange enabled give the positive
     * button the orange drawable, overriding the white style. Both texts empty hides the line and
     * the whole button row. A positive text with orange disabled, or any negative text, leaves the
     * button backgrounds as they are.
     */
    private void updateButtons() {
        if (customView) {
            return;
        }
        if (!TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText) && orangeButtonEnabled) {
            positiveButton.setBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_ff7e00));
        } else if (TextUtils.isEmpty(positiveText) && TextUtils.isEmpty(negativeText)) {
            line.setVisibility(View.GONE);
            buttonLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Sets only the text and keeps any click listener, unlike setNegativeButton.
     */
    public PayAlertDialog setNegativeText(String text) {
        if (!customView) {
            negativeText = text;
            negativeButton.setText(text);
        }
        return this;
    }

    public PayAlertDialog setNegativeTextColor(int color) {
        if (!customView) {
            negativeButton.setTextColor(color);
        }
        return this;
    }

    public boolean isSingleButton() {
        return singleButton;
    }

    /**
     * Null and empty strings both hide the view; custom mode is skipped because the views are null
     * there.
     */
    private void setTextOrHide(TextView text, String string) {
        if (!customView) {
            if (!TextUtils.isEmpty(string)) {
                text.setVisibility(View.VISIBLE);
            } else {
                text.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Inflates without a parent; the view becomes the dialog content only when show() calls
     * setContentView.
     */
    private void initViews(Context context) {

        contentView = View.inflate(context, R.layout.p_base_pay_dialog, null);
        dialogLayout = contentView.findViewById(R.id.p_dialog_layout);
        messageView = contentView.findViewById(R.id.p_view_dialog_msg);
        subMessageView = contentView.findViewById(R.id.p_view_dialog_msgsub);
        positiveButton = contentView.findViewById(R.id.qy_dialog_orange_btn);
        negativeButton = contentView.findViewById(R.id.qy_dialog_white_btn);
        line = contentView.findViewById(R.id.qy_dialog_line);
        divider = contentView.findViewById(R.id.dialog_divider);
        buttonLayout = contentView.findViewById(R.id.qy_dialog_btn_layout);
        if(DeviceUtils.shouldUseWhiteStyle(getContext())) {
            applyWhiteStyle();
        }
    }

    /**
     * Any exception stops the styling at the failing call and is ignored, so views styled before
     * that call keep the white look. In custom mode the null views make the first call throw, so
     * nothing changes.
     */
    public void applyWhiteStyle(){
        try {
            dialogLayout.setBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_white));
            messageView.setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_333333));
            subMessageView.setTextColor(ThemeUtils.getColor(getContext(), R.color.f_title_color));
            positiveButton.setTextColor(ThemeUtils.getColor(getContext(), R.color.white));
            positiveButton.setBackground(ThemeUtils.getDrawable(getContext(), R.drawable.p_draw_10dp_rb_ff7e00));
            negativeButton.setTextColor(ThemeUtils.getColor(getContext(), R.color.p_color_FF7E00));
            line.setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_e6e6e6));
            divider.setBackgroundColor(ThemeUtils.getColor(getContext(), R.color.p_color_e6e6e6));
        }catch (Exception e){

        }

    }

    /**
     * Needs the built-in layout, because it touches the views without the customView check. It
     * hides the negative button and divider, but show() sets the negative button's visibility from
     * negativeText, so a negative text set earlier brings that button back. A null listener is
     * allowed here.
     */
    public PayAlertDialog setSingleButton(String text, int textColor, final OnClickListener clickListener) {
        singleButton = true;
        negativeButton.setVisibility(View.GONE);
        divider.setVisibility(View.GONE);
        positiveText = text;
        positiveButton.setText(text);
        positiveButton.setTextColor(textColor);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(PayAlertDialog.this, BUTTON_POSITIVE);
                }
            }
        });
        return this;
    }

}
