/*
 * Adds named text styles to the general alert dialog. A builder collects up to six style names and
 * copies them onto the dialog it creates, and the dialog applies them in onCreate unless
 * applyStylesOnCreate was turned off. Subclass builders preset their own style names through the
 * hasAllButtonTexts hook, which each constructor calls. When the dialog's darkMode flag is set,
 * styles are resolved against the default theme map.
 */
package org.velreren.basecore.widget.alert;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import com.velreren.baselib.utils.resource.ResourceUtils;
import com.velreren.qyui.style.theme.ThemeStyleMap;

import org.velreren.basecore.widget.WidgetStyleUtils;

public class BaseAlertDialog extends GeneralAlertDialog {

    protected String titleStyle;
    protected String messageStyle;
    protected String confirmStyle;
    protected String cancelStyle;
    protected String neutralStyle;
    protected String extraStyle;
    /**
     * When false, onCreate skips styling, and applyStyles has to be called later, once the views
     * exist.
     */
    protected boolean applyStylesOnCreate = true;

    public BaseAlertDialog(Context context, int theme) {
        super(context, theme);
    }

    private void applyFontStyle(View view, String style) {
        // Hidden or gone views are left unstyled.
        if(view.getVisibility() == View.VISIBLE) {
            // The tag id is looked up by resource name. A result of -1 means no such resource
            // exists, and the view is then styled without the tag.
            int tag = ResourceUtils.getIdByName("view_tag_ignore_reset_font_family");
            if(tag != -1){
                view.setTag(tag, "1");
            }
            if(darkMode) {
                WidgetStyleUtils.applyStyle(getContext(), view, style, ThemeStyleMap.defaultTheme);
            } else {
                WidgetStyleUtils.applyStyle(getContext(), view, style);
            }
        }
    }

    public void setTitleStyle(String titleStyle) {
        this.titleStyle = titleStyle;
    }

    public void setMessageStyle(String messageStyle) {
        this.messageStyle = messageStyle;
    }

    public void setConfirmStyle(String confirmStyle) {
        this.confirmStyle = confirmStyle;
    }

    public void setCancelStyle(String cancelStyle) {
        this.cancelStyle = cancelStyle;
    }

    public void setNeutralStyle(String neutralStyle) {
        this.neutralStyle = neutralStyle;
    }

    public void setExtraStyle(String extraStyle) {
        this.extraStyle = extraStyle;
    }

    protected void applyStyles() {
        // Null or empty style names are skipped, so a view keeps its layout styling unless a style
        // was given for its slot.
        if (!TextUtils.isEmpty(titleStyle)) {
            applyFontStyle(iconImage, titleStyle);
        }
        if (!TextUtils.isEmpty(messageStyle)) {
            applyFontStyle(titleView, messageStyle);
        }
        if (!TextUtils.isEmpty(confirmStyle)) {
            applyFontStyle(messageView, confirmStyle);
        }
        if (!TextUtils.isEmpty(cancelStyle)) {
            applyFontStyle(confirmButton, cancelStyle);
        }
        if (!TextUtils.isEmpty(neutralStyle)) {
            applyFontStyle(cancelButton, neutralStyle);
        }
        if (!TextUtils.isEmpty(extraStyle)) {
            applyFontStyle(neutralButton, extraStyle);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate, so whatever the parent sets up there is in place before
        // styling.
        if(applyStylesOnCreate) {
            applyStyles();
        }
    }

    public static abstract class BaseAlertBuilder<T extends BaseAlertDialog> extends GeneralAlertDialog.Builder<T, BaseAlertBuilder<T>> {
        protected String titleStyle;
        protected String messageStyle;
        protected String confirmStyle;
        protected String cancelStyle;
        protected String neutralStyle;
        protected String extraStyle;
        protected boolean applyStylesOnCreate = true;

        public BaseAlertBuilder(Activity activity) {
            super(activity);
            hasAllButtonTexts();
        }

        public BaseAlertBuilder(Activity activity, int theme) {
            super(activity, theme);
            hasAllButtonTexts();
        }

        public BaseAlertBuilder(Activity activity, int theme, boolean flag) {
            super(activity, theme, flag);
            hasAllButtonTexts();
        }

        /**
         * Hook called at the end of every constructor above. It runs after this class's field
         * initializers, so values it assigns to the fields above are kept. A field declared with
         * an initializer in a subclass would be reset after it runs.
         */
        protected void hasAllButtonTexts() {

        }

        public BaseAlertBuilder<T> setCancelStyle(String cancelStyle) {
            this.cancelStyle = cancelStyle;
            return this;
        }

        public BaseAlertBuilder<T> setNeutralStyle(String neutralStyle) {
            this.neutralStyle = neutralStyle;
            return this;
        }

        @Override
        abstract T createDialog(Activity context, int theme);

        @Override
        public T create() {
            // The styles and flag are copied before the dialog is returned, so they are in place
            // when showing the dialog leads to onCreate.
            T alert = super.create();
            alert.setTitleStyle(this.titleStyle);
            alert.setMessageStyle(this.messageStyle);
            alert.setConfirmStyle(this.confirmStyle);
            alert.setCancelStyle(this.cancelStyle);
            alert.setNeutralStyle(this.neutralStyle);
            alert.setExtraStyle(this.extraStyle);
            alert.applyStylesOnCreate = this.applyStylesOnCreate;
            return alert;
        }
    }
}
