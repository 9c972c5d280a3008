/*
 * Dialog that presents a retention offer and reports whether the user leaves or stays.
 * showActivity does all the work in one pass: it inflates the layout through initViews, fills the
 * image, title, copy and button labels from the activity info, colours them for the current mode,
 * wires both buttons to dismiss and then notify the listener, and shows itself. The view fields
 * stay null until showActivity runs. A second showActivity on the same instance would request a
 * window feature after content is set, which Android rejects.
 */
package com.iqiyi.commoncashier.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.imageloader.ImageLoader;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.ResourceManager;
import com.iqiyi.basepay.utils.ShapeUtils;
import com.iqiyi.basepay.utils.ThemeBackgroundUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.model.CashierInfo;
import com.iqiyi.commoncashier.theme.ThemeManager;

/**
 * Exit (retain) dialog shown when user tries to cancel payment.
 * Shows activity image, title, content, give up button, continue button.
 */
public class RetainDialog extends Dialog {


    // ---- Layout references ----
    private View retainImageBg;
    private ImageView retainImage;
    private TextView titleView;
    private TextView contentView;
    private TextView giveUpButton;
    private TextView continueButton;

    /**
     * May stay null; the click handlers check it when a button is pressed, so it can be set any
     * time before that.
     */
    private OnRetainListener listener;

    /**
     * Only creates the dialog; no layout exists until showActivity.
     */
    public RetainDialog(Context context) {
        super(context);
    }


    /**
     * onGiveUp means leave the cashier, onContinue means stay; both are called after the dialog is
     * dismissed.
     */
    public interface OnRetainListener {
        void onGiveUp();
        void onContinue();
    }


    /**
     * requestWindowFeature must come before setContentView, as Android refuses feature requests
     * once content is added.
     */
    private void initViews() {
        // Remove title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The transparent decor lets the layout's own rounded background show instead of the
        // window's default frame.
        if (getWindow() != null) {
            getWindow().getDecorView().setBackgroundColor(Color.TRANSPARENT);
        }
        setContentView(R.layout.p_common_retain_dialog);

        retainImageBg = findViewById(R.id.retain_img_bg);
        retainImage = findViewById(R.id.retain_img);
        titleView = findViewById(R.id.retain_title);
        contentView = findViewById(R.id.retain_content);
        giveUpButton = findViewById(R.id.btn_give_up);
        continueButton = findViewById(R.id.btn_continue);

        // Theme the dialog
        ThemeManager.applyTheme(getContext(), PayBaseInfoUtils.isVipLoggedIn(getContext()));
    }


    public void setListener(OnRetainListener listener) {
        this.listener = listener;
    }



    /**
     * info must be non-null, since its fields are read directly.
     */
    public void showActivity(CashierInfo.CashierActivityInfo info) {
        initViews();

        // Themed background
        ThemeBackgroundUtils.setThemedGradientBackground(findViewById(R.id.retain_container),
                R.color.p_color_ffffff, R.color.p_color_fa444d5c, 0, 0, 10, 10);
        // Image background
        ViewUtils2.setBackgroundColorRes(retainImageBg, R.color.p_color_ffffff, R.color.p_color_fa444d5c);

        // Load activity image
        retainImage.setTag(info.activityImg);
        // load receives only the view; the image address is attached as the view's tag just
        // before.
        ImageLoader.load(retainImage);

        // Set texts
        titleView.setText(info.activityTitle);
        // The two values pair a light and a dark colour, matching the color_ff333e53_dbffffff
        // entries in the theme maps.
        ViewUtils2.setTextColor(titleView, 0xff333e53, 0xdbffffff);

        contentView.setText(info.activityCopy);
        ViewUtils2.setTextColor(contentView, 0xff333e53, 0xdbffffff);

        this.giveUpButton.setText(info.activityGiveUpCopy);
        continueButton.setText(info.activityContinueCopy);

        ViewUtils2.setTextColor(giveUpButton, 0xff79808e, 0xa8ffffff);
        ViewUtils2.setTextColor(continueButton, 0xffffffff, 0xdbffffff);

        // Button listeners
        this.giveUpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismiss comes before the callback, so the dialog is already closing when the
                // listener acts.
                dismiss();
                if (listener != null) {
                    listener.onGiveUp();
                }
            }
        });

        // Give up button themed background (stroke + fill)
        ThemeBackgroundUtils.setThemedStrokedBackground(giveUpButton, 1,
                R.color.p_color_e6e7ea, R.color.p_color_26ffffff,
                R.color.transparent, R.color.transparent,
                CommonUtils.dpToPx(getContext(), 25.0F));

        continueButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onContinue();
                }
            }
        });

        // Continue button rounded background
        int defaultBtnColor = ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13");
        // Falls back to defaultBtnColor, the themed main colour (0xffff7e00 light, 0xffeb7f13 dark
        // unless overridden remotely).
        int buttonColor = ParseUtils.parseColorOr(info.buttonColor,
                defaultBtnColor);
        ShapeUtils.setRoundedBackground(continueButton, buttonColor, 25.0F);

        // Shown last, after every view is filled and wired.
        show();
    }
}
