/*
 * Lays out an optional icon and an optional text label inside one LinearLayout, and creates each
 * child only when it is first needed. Styled attributes are read once into fields, and the
 * children are then built from those fields. Public setters update the stored field and push the
 * change into a child only if that child already exists, so a child created later still picks up
 * earlier settings. An icon position code from 0 to 3 decides the layout orientation, the icon's
 * child index and which side of the icon carries the icon-text margin.
 */
package com.velreren.qyui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;
import com.velreren.qyui.view.combiledtextview.R;

public class CombinedTextView extends LinearLayout {
    private CharSequence text = "";
    private Drawable icon = null;

    /**
     * Zero means no color was given, and applyTextAttributes then leaves the text view's own color
     * in place.
     */
    protected int textColor = 0;
    /**
     * A size in pixels; zero or below is skipped when the text view is built.
     */
    protected float textSize = -1.0F;
    protected boolean singleLine = false;
    /**
     * Negative means no limit; zero or more installs a length filter on the text view.
     */
    protected int maxLength = -1;
    /**
     * Icon position code used by applyIconOrientation and setIconMarginSide: 0 puts the icon
     * before the text in a row, 1 after it in a row, 2 above it in a column and 3 below it in a
     * column.
     */
    private int iconOrientation;
    /**
     * Gravity code that toGravity turns into Gravity flags; the default 4 means centered
     * vertically.
     */
    protected int textGravity = 4;
    private int iconTextMargin = 0;
    private float textLayoutWeight;
    private float iconLayoutWeight;
    private int iconWidth = LayoutParams.WRAP_CONTENT;
    private int iconHeight = LayoutParams.WRAP_CONTENT;

    protected ImageView iconView;
    protected TextView textView;
    protected boolean includeFontPadding = true;
    /**
     * Lines, maxLines, ellipsize and maxEms use -1 for unset, and each reaches the text view only
     * when it is inside its valid range.
     */
    protected int lines = -1;
    protected int maxLines = -1;
    protected int ellipsize = -1;
    protected int maxEms = -1;
    /**
     * Set to true by ensureIconView when it replaces an icon view, and by applyIconOrientation
     * when it takes the remove-and-add path; nothing in this class sets it back to false.
     */
    private boolean iconViewTypeChanged = false;
    int iconDefaultSize = LayoutParams.WRAP_CONTENT;
    /**
     * Handed to the icon view by applyIconShowDeed, where only 1 and 2 have an effect.
     */
    protected int iconShowDeed = 0;
    /**
     * 1 selects a plain ImageView in createIconView; any other value selects AutoResizeImageView.
     */
    protected int iconViewType = 0;

    public CombinedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CombinedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttributes(context, attrs);
    }

    /**
     * With no attributes, text and icon stay unset, so no child is made and only the gravity is
     * applied. The text view is built before the icon view, so applyIconOrientation can already
     * see it when it places the icon at index 1.
     */
    protected void loadAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray typedArray = null;
            try {
                typedArray = context.obtainStyledAttributes(attrs, R.styleable.CombinedTextView);
                applyTypedArray(typedArray);
            } finally {
                if (typedArray != null) {
                    typedArray.recycle();
                }
            }
        }

        // An empty or missing text attribute creates no text view; setText or getTextView creates
        // one later.
        if (!TextUtils.isEmpty(text)) {
            ensureTextView();
        }

        if (icon != null) {
            ensureIconView();
        }
        applyGravity();
    }

    private void applyGravity() {
        setGravity(toGravity(textGravity));
    }


    public boolean isLottieIconEnabled() {
        //判断lottieImage是否启用
        return false;
    }

    /**
     * 应用属性
     */

    protected void applyTypedArray(TypedArray typedArray) {
        // A null array leaves every field at its current value.
        if (typedArray == null) {
            return;
        }
        // Zero is both the default and the no-color marker, so an explicit fully transparent
        // color, which is also 0, is later ignored.
        textColor = typedArray.getColor(R.styleable.CombinedTextView_text_color, 0);
        // getDimensionPixelSize returns whole pixels, so the -1 default is stored as -1.0 and
        // still means unset.
        textSize = typedArray.getDimensionPixelSize(R.styleable.CombinedTextView_text_size, -1);
        textLayoutWeight = typedArray.getFloat(R.styleable.CombinedTextView_text_weight, 0f);
        iconLayoutWeight = typedArray.getFloat(R.styleable.CombinedTextView_icon_weight, 0f);

        // The container orientation from the LinearLayout attributes picks the starting icon
        // position: horizontal gives 0, icon first in a row, and vertical gives 2, icon on top.
        // Attributes alone never place the icon after the text.
        if (getOrientation() == HORIZONTAL) {
            iconOrientation = 0;
        } else if (getOrientation() == VERTICAL) {
            iconOrientation = 2;
        }

        icon = typedArray.getDrawable(R.styleable.CombinedTextView_icon);
        // Missing size attributes fall back to iconDefaultSize, which starts as WRAP_CONTENT.
        iconWidth = typedArray.getDimensionPixelSize(R.styleable.CombinedTextView_icon_width, iconDefaultSize);
        iconHeight = typedArray.getDimensionPixelSize(R.styleable.CombinedTextView_icon_height, iconDefaultSize);
        iconViewType = typedArray.getInteger(R.styleable.CombinedTextView_icon_view, 0);
        iconTextMargin = typedArray.getDimensionPixelSize(R.styleable.CombinedTextView_icon_text_margin, 0);

        // getString returns null when the attribute is absent, and loadAttributes treats that like
        // an empty string.
        text = typedArray.getString(R.styleable.CombinedTextView_text);
        singleLine = typedArray.getBoolean(R.styleable.CombinedTextView_text_singleLine, false);
        includeFontPadding = typedArray.getBoolean(R.styleable.CombinedTextView_text_includeFontPadding, includeFontPadding);
        maxLines = typedArray.getInteger(R.styleable.CombinedTextView_text_maxLines, -1);
        lines = typedArray.getInteger(R.styleable.CombinedTextView_text_lines, -1);
        maxLength = typedArray.getInteger(R.styleable.CombinedTextView_text_maxLength, -1);
        maxEms = typedArray.getInteger(R.styleable.CombinedTextView_text_maxEms, -1);
        // The default here is -1, as in the field, so the single-line END fallback in
        // applyTextAttributes applies when the attribute is not set.
        ellipsize = typedArray.getInteger(R.styleable.CombinedTextView_text_ellipsize, -1);
        textGravity = typedArray.getInteger(R.styleable.CombinedTextView_text_gravity, 4);
        iconShowDeed = typedArray.getInteger(R.styleable.CombinedTextView_icon_showDeed, 0);
    }

    //ensure - IconView / TextView
    private void ensureIconView() {
        // Builds the icon view on first use, or rebuilds it when shouldRecreateIconView reports
        // the wrong view kind. It is built even when icon is null, which gives an empty image
        // view. The view is not added here directly; applyIconOrientation inserts it at the index
        // for the current position code.
        if (this.iconView == null || shouldRecreateIconView()) {
            if (this.iconView != null) {
                // The old view is detached first so the replacement does not end up beside it.
                removeView(this.iconView);
                setIconViewTypeChanged(true);
            }
            this.iconView = createIconView();
            this.iconView.setImageDrawable(icon);
            applyIconShowDeed(iconShowDeed, iconView);
            // Fresh layout params are built from the stored size, weight and margin, so these
            // fields replace any earlier changes made to the old view's params.
            LayoutParams iconParams = new LayoutParams(iconWidth, iconHeight);
            iconParams.weight = iconLayoutWeight;
            setIconMargin(iconParams);
            this.iconView.setLayoutParams(iconParams);
            // Runs last because it adds the view to this layout, and addView keeps params that are
            // already set on the child.
            applyIconOrientation(this.iconView, iconOrientation);
        }
    }

    public boolean isIconViewTypeChanged() {
        return iconViewTypeChanged;
    }

    public void setIconViewTypeChanged(boolean iconViewTypeChanged) {
        this.iconViewTypeChanged = iconViewTypeChanged;
    }

    /**
     * Only a mismatch between isLottieIconEnabled and the actual view kind triggers a rebuild.
     * With the base result of false, that means only an existing LottieAnimationView is replaced.
     */
    private boolean shouldRecreateIconView() {
        if ((isLottieIconEnabled()) &&
                !(iconView instanceof LottieAnimationView)) {
            return true;
        }

        if ((!isLottieIconEnabled()) &&
                (iconView instanceof LottieAnimationView)) {
            return true;
        }
        return false;
    }

    /** set icon view margin to offset Orientation */
    private void setIconMargin(LayoutParams param) {
        // A zero margin is skipped, so a new view keeps all of its margins at zero.
        if (this.iconTextMargin != 0 && param != null) {
            setIconMarginSide(param, iconOrientation, iconTextMargin);
        }
    }

    private void ensureTextView() {
        // Creates the text view at most once. applyTextAttributes runs only after the view is
        // added, and copies every stored text setting onto it.
        if (textView == null) {
            textView = createTextView();
            addTextView(textView);
            applyTextAttributes(textView);
        }
    }

    protected ImageView createIconView() {
        // Type 1 gives a plain ImageView with no show mode; any other type gives
        // AutoResizeImageView with iconShowDeed applied.
        if (iconViewType == 1) {
            return new ImageView(getContext());
        }
        ImageView iconView = new AutoResizeImageView(getContext());
        applyIconShowDeed(iconShowDeed, iconView);
        return iconView;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void requestLayout() {
        super.requestLayout();
    }

    protected TextView createTextView() {
        // Subclasses may return another TextView, and every text setter works on whatever this
        // returns.
        return new QyUiTextView(getContext());
    }

    public int getEllipsize() {
        return ellipsize;
    }

    public ImageView getIconView() {
        // Creates the icon view if needed, so calling this adds an icon child even when no
        // drawable was set.
        ensureIconView();
        return iconView;
    }

    public int getMaxEms() {
        return maxEms;
    }

    public float getTextLayoutWeight() {
        return textLayoutWeight;
    }

    public TextView getTextView() {
        // Creates and adds the text view if needed, even when no text was set.
        ensureTextView();
        return textView;
    }

    public boolean isIconVisible() {
        return iconView != null && iconView.getVisibility() == ImageView.VISIBLE;
    }

    public boolean isTextViewVisible() {
        return textView != null && textView.getVisibility() == TextView.VISIBLE;
    }

    public void setEllipsize(int ellipsize) {
        // The code is stored even with no text view, so applyTextAttributes can use it when one is
        // made.
        this.ellipsize = ellipsize;
        if (this.textView != null) {
            setTextEllipsize(ellipsize);
        }
    }

    public void setIcon(Drawable drawable) {
        icon = drawable;
        // ensureIconView already sets the drawable on a new view; the explicit set covers an
        // existing view that it keeps.
        ensureIconView();
        if (iconView != null) {
            iconView.setImageDrawable(drawable);
        }
    }

    public void setIconHeight(int iconHeight) {
        this.iconHeight = iconHeight;
        if (this.iconView != null) {
            // Relies on the icon view having layout params, which ensureIconView sets before
            // adding it.
            this.iconView.getLayoutParams().height = iconHeight;
            this.iconView.requestLayout();
        }
    }

    public void setIconLayoutWeight(int iconLayoutWeight) {
        // The int argument is widened to float. For example, a stored weight of 1.0 and an
        // argument of 1 compare equal, and nothing changes.
        if (Float.compare(this.iconLayoutWeight, iconLayoutWeight) != 0) {
            this.iconLayoutWeight = iconLayoutWeight;
            if (iconView != null) {
                LayoutParams iconViewParams = (LayoutParams) iconView.getLayoutParams();
                // The default params only matter if the view's params were cleared after
                // ensureIconView set them.
                if (iconViewParams == null) {
                    iconViewParams = generateDefaultLayoutParams();
                }
                iconViewParams.weight = iconLayoutWeight;
                iconView.setLayoutParams(iconViewParams);
            }
        }
    }

    public void setIconOrientation(int orientation) {
        // Moves the icon and shifts the margin to the side facing the text. The old side is
        // cleared first because iconOrientation still holds the old code until the last step. For
        // example, going from 0 to 2 with a 12-pixel margin sets rightMargin to 0 and bottomMargin
        // to 12.
        if (orientation != iconOrientation) {
            // getIconView creates the icon view if it does not exist yet, so the following lines
            // always work on a real view.
            applyIconOrientation(getIconView(), orientation);
            if (iconTextMargin != 0) {
                LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
                setIconMarginSide(lp, iconOrientation, 0);
                setIconMarginSide(lp, orientation, iconTextMargin);
                iconView.setLayoutParams(lp);
            }
            iconOrientation = orientation;
        }
    }

    public void setIconTextMargin(int margin) {
        // Creates the icon view if needed and sets the margin only on the side for the current
        // position; a margin of 0 clears that side.
        if (iconTextMargin != margin) {
            iconTextMargin = margin;
            ensureIconView();
            LayoutParams lp = (LayoutParams) iconView.getLayoutParams();
            setIconMarginSide(lp, iconOrientation, iconTextMargin);
            iconView.setLayoutParams(lp);
        }
    }

    private void setIconMarginSide(LayoutParams param, int orientation, int margin) {
        // Each position puts the margin on the icon side that faces the text: right when the icon
        // is first in a row, left when it follows the text, bottom when it is on top and top when
        // it is below. Unknown codes change nothing.
        switch (orientation) {
            case 0:
                param.rightMargin = margin;
                break;
            case 1:
                param.leftMargin = margin;
                break;
            case 2:
                param.bottomMargin = margin;
                break;
            case 3:
                param.topMargin = margin;
                break;
            default:
                break;
        }
    }

    public void setIconWidth(int iconWidth) {
        this.iconWidth = iconWidth;
        // Same rule as setIconHeight: the width is stored for a later view and applied at once to
        // an existing one.
        if (this.iconView != null) {
            this.iconView.getLayoutParams().width = iconWidth;
            this.iconView.requestLayout();
        }
    }

    public void setIncludeFontPadding(boolean includeFontPadding) {
        this.includeFontPadding = includeFontPadding;
        if (this.textView != null) {
            this.textView.setIncludeFontPadding(includeFontPadding);
        }
    }

    public void setMaxEms(int maxEms) {
        this.maxEms = maxEms;
        // The value is stored even when negative, but only zero or more reaches the text view, so
        // a negative value does not undo an earlier limit.
        if (this.textView != null && maxEms >= 0) {
            this.textView.setMaxEms(maxEms);
        }
    }

    public void setMaxLines(int lines) {
        // Zero, negative and unchanged values are ignored, so an existing limit can only be
        // replaced by another positive count.
        if (lines <= 0 || this.maxLines == lines) {
            return;
        }
        this.maxLines = lines;
        if (this.textView != null) {
            this.textView.setMaxLines(lines);
        }
    }

    public void setSingleLine(boolean singleLine) {
        this.singleLine = singleLine;
        if (this.textView != null) {
            // Unlike applyTextAttributes, this does not choose a fallback ellipsize mode.
            this.textView.setSingleLine(singleLine);
        }
    }

    public void setText(CharSequence text) {
        this.text = text;
        // Any non-null value, even an empty string, creates the text view; null creates none but
        // still clears an existing view's text.
        if (text != null) {
            ensureTextView();
        }
        if (this.textView != null) {
            this.textView.setText(text);
        }
    }

    public void setTextColor(int color) {
        this.textColor = color;
        if (this.textView != null) {
            this.textView.setTextColor(color);
        }
    }

    void setTextEllipsize(int textEllipsize) {
        // Goes through applyEllipsize, so codes outside 1 to 4 leave the current mode in place.
        applyEllipsize(this.textView, textEllipsize);
    }

    public void setTextLayoutGravity(int gravity) {
        if (gravity != this.textGravity) {
            // textGravity keeps the attribute value; applyGravity converts it
            textGravity = gravity;
        }
        // Only the container's gravity is updated here; the text view keeps the gravity it got
        // when applyTextAttributes ran.
        applyGravity();
    }

    public void setTextLayoutWeight(int textLayoutWeight) {
        // Same float comparison and params handling as setIconLayoutWeight, applied to the text
        // view.
        if (Float.compare(this.textLayoutWeight, textLayoutWeight) != 0) {
            this.textLayoutWeight = textLayoutWeight;
            if (textView != null) {
                LayoutParams textViewParams = (LayoutParams) textView.getLayoutParams();
                if (textViewParams == null) {
                    textViewParams = generateDefaultLayoutParams();
                }
                textViewParams.weight = textLayoutWeight;
                textView.setLayoutParams(textViewParams);
            }
        }
    }

    public void setTextSize(float size) {
        // The size is in pixels. It is kept so a text view created later still receives it.
        this.textSize = size;
        if (textView != null) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
        }
    }

    public ViewGroup getView() {
        return this;
    }

    /**
     * 设置IconShowDeed
     */
    protected void applyIconShowDeed(int showDeed, ImageView iconView) {
        // Only AutoResizeImageView takes a show mode; a plain ImageView, or any code other than 1
        // and 2, leaves the view unchanged.
        if (iconView instanceof AutoResizeImageView) {
            switch (showDeed) {
                case 1:
                    ((AutoResizeImageView) iconView).setShowDeed(1);
                    break;
                case 2:
                    ((AutoResizeImageView) iconView).setShowDeed(2);
                    break;
                default:
                    break;
            }
        }
    }


    /**
     * 应用文本属性
     */
    protected void applyTextAttributes(TextView textView) {
        // Each stored setting is applied only when it differs from its unset marker, so the text
        // view otherwise keeps its own defaults.
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        if (textColor != 0) {
            textView.setTextColor(textColor);
        }
        if (textSize > 0) {
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        if (singleLine) {
            textView.setSingleLine();
        }
        if (!includeFontPadding) {
            textView.setIncludeFontPadding(false);
        }
        if (lines > 0) {
            textView.setLines(lines);
        }
        if (maxLines > 0)
            textView.setMaxLines(maxLines);
        if (maxLength >= 0) {
            // A filter array holding one length filter replaces any filters the text view already
            // had.
            textView.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength)});
        }

        if (maxEms >= 0) {
            textView.setMaxEms(maxEms);
        }

        // A single-line view with no key listener and no chosen mode falls back to code 3, END.
        // The field itself is updated, so getEllipsize then returns 3.
        if (singleLine && textView.getKeyListener() == null && ellipsize < 0) {
            ellipsize = 3;
        }
        applyEllipsize(textView, ellipsize);

        // The text view gets the same converted gravity as the container.
        textView.setGravity(toGravity(textGravity));
    }

    /** Set TextView Ellipsize */
    void applyEllipsize(TextView textView, int ellipsize) {
        // Codes 1 to 4 map to START, MIDDLE, END and MARQUEE; any other value, including -1,
        // leaves the view's current setting.
        switch (ellipsize) {
            case 1:
                textView.setEllipsize(TextUtils.TruncateAt.START);
                break;
            case 2:
                textView.setEllipsize(TextUtils.TruncateAt.MIDDLE);
                break;
            case 3:
                textView.setEllipsize(TextUtils.TruncateAt.END);
                break;
            case 4:
                textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                break;
            default:
                break;
        }
    }

    /** Set Icon orientation */
    private void applyIconOrientation(ImageView iconView, int orientation) {
        // Sets the container orientation and moves the icon to index 0 for positions 0 and 2, or
        // to index 1 for positions 1 and 3. A view that is not yet a child has index -1, so for
        // codes 0 to 3 the first call always inserts it.
        int iconIndex = indexOfChild(iconView);
        switch (orientation) {
            case 0:
                setOrientation(HORIZONTAL);
                if (iconIndex != 0) {
                    removeView(iconView);
                    addView(iconView, 0);
                    setIconViewTypeChanged(true);
                }
                return;
            case 1:
                setOrientation(HORIZONTAL);
                if (iconIndex != 1) {
                    // Index 1 is only valid once the text view exists. Without one, the icon goes
                    // to index 0, and addTextView later puts the text in front of it.
                    if (this.textView != null) {
                        removeView(iconView);
                        addView(iconView, 1);
                        setIconViewTypeChanged(true);
                    } else if (iconIndex == -1) {
                        addView(iconView, 0);
                    }
                }
                return;
            case 2:
                setOrientation(VERTICAL);
                if (iconIndex != 0) {
                    removeView(iconView);
                    addView(iconView, 0);
                    setIconViewTypeChanged(true);
                }
                return;
            case 3:
                setOrientation(VERTICAL);
                if (iconIndex != 1) {
                    if (this.textView != null) {
                        removeView(iconView);
                        addView(iconView, 1);
                        setIconViewTypeChanged(true);
                    } else if (iconIndex == -1) {
                        addView(iconView, 0);
                    }
                }
                return;
            default:
                return;
        }
    }

    /** Convert textGravity to Java Gravity */
    private int toGravity(int gravity) {
        // Codes 2 to 6 map to CENTER, CENTER_HORIZONTAL, CENTER_VERTICAL, LEFT and RIGHT; any
        // other code gives 0, which is no gravity.
        switch (gravity) {
            case 2:
                return Gravity.CENTER;
            case 3:
                return Gravity.CENTER_HORIZONTAL;
            case 4:
                return Gravity.CENTER_VERTICAL;
            case 5:
                return Gravity.LEFT;
            case 6:
                return Gravity.RIGHT;
            default:
                return 0;
        }
    }

    private void addTextView(TextView textView) {

        // Places the text on the opposite side of the icon from where the position code puts it,
        // with the stored weight and wrap-content size.
        LayoutParams textViewParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textViewParams.weight = textLayoutWeight;

        if (iconView == null) {
            addView(textView, 0, textViewParams);
        } else {
            // For positions 1 and 3 the text takes index 0, which pushes an existing icon to index
            // 1 behind it.
            if (iconOrientation == 1 || iconOrientation == 3) {
                addView(textView, 0, textViewParams);
            } else {
                // For positions 0 and 2 the text follows an icon already at index 0, so it goes to
                // index 1. If the icon is not yet added, its index is -1 and the text takes index
                // 0.
                int iconIndex = indexOfChild(iconView);
                if (iconIndex == 0) {
                    addView(textView, 1, textViewParams);
                } else {
                    addView(textView, 0, textViewParams);
                }
            }
        }
    }
}
