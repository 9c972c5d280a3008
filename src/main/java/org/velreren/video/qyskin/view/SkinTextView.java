/*
 * Builds a TextView whose text color, and optionally its background, come from skin keys named in
 * XML attributes or set through the setters. loadAttributes reads the keys and defaults once, at
 * construction. apply then branches on the skin type. Theme skins use the keys as they are.
 * Operation skins look up prefixKey + "_" + key. Default skins restore defaultColor and the copied
 * default background. The setters only store values and take effect on the next apply.
 */
package org.velreren.video.qyskin.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

import org.velreren.video.qyskin.R;
import org.velreren.video.qyskin.model.SkinApplier;
import org.velreren.video.qyskin.model.Skin;
import org.velreren.video.qyskin.view2.SkinDrawableHelper;
import org.velreren.video.qyskin.view2.SkinViewHelper;

public class SkinTextView extends TextView implements SkinApplier {

    /**
     * Comes from the skinColor attribute and is null when that attribute is absent.
     */
    protected String skinColorKey;
    protected String skinBgColorKey;
    /**
     * loadAttributes overwrites this with the defaultColor attribute, or Color.WHITE when it is
     * missing.
     */
    protected int defaultColor = 0xFFFFFFFF;
    /**
     * Passed to SkinDrawableHelper as the base drawable whenever a background color key is set.
     */
    protected Drawable skinBackgroundDrawable;
    /**
     * Built from the same ConstantState as skinBackgroundDrawable, so the default background is a
     * separate Drawable instance from the one given to the skin helper.
     */
    protected Drawable defaultBackgroundDrawable;

    /**
     * Starts empty, so operation keys become "_" + key; for example, prefix "tab" with key
     * "textColor" gives "tab_textColor".
     */
    private String prefixKey = "";
    /**
     * There is no context-only constructor, so every instance reads its skin attributes from an
     * AttributeSet.
     */
    public SkinTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        loadAttributes(context, attrs);
    }

    protected void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SkinTextView);
        skinColorKey = typedArray.getString(R.styleable.SkinTextView_skinColor);
        defaultColor =typedArray.getColor(R.styleable.SkinTextView_defaultColor, Color.WHITE);
        skinBackgroundDrawable = typedArray.getDrawable(R.styleable.SkinTextView_defaultBackgroundDrawable);

        // A drawable without a ConstantState gets no default copy, so applyDefaultSkin then keeps
        // whatever background is current.
        if (skinBackgroundDrawable!=null && skinBackgroundDrawable.getConstantState()!=null) {
            defaultBackgroundDrawable = skinBackgroundDrawable.getConstantState().newDrawable();
        }

        skinBgColorKey = typedArray.getString(R.styleable.SkinTextView_skinBackgroundColor);
        // Recycled only after every attribute has been read.
        typedArray.recycle();
    }

    public SkinTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SkinTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        loadAttributes(context, attrs);
    }

    @Override
    public void apply(Skin skin) {
        if (skin==null) {
            return;
        }

        switch (skin.getType()){
            case TYPE_THEME:
                applyThemeSkin(skin);
                break;

            case TYPE_OPERATION:
                applyOperationSkin(skin);
                break;

            case TYPE_DEFAULT:
                applyDefaultSkin();
                break;

            default:
                break;
        }
    }

    protected void applyThemeSkin(Skin skin) {
        // The text color is always set, but the background is only reskinned when skinBgColorKey
        // is non-empty.
        SkinViewHelper.setTextColor(this, skin.getColor(skinColorKey), defaultColor);
        if (!TextUtils.isEmpty(skinBgColorKey)){
            SkinDrawableHelper.setViewBackground(skin, this, skinBackgroundDrawable, skinBgColorKey);
        }
    }

    protected void applyOperationSkin(Skin skin) {
        // Same as the theme path, except that both lookups are prefixed. For example, prefix
        // "home" and key "bg" look up "home_bg".
        SkinViewHelper.setTextColor(this, skin.getColor(prefixKey + "_" + skinColorKey), defaultColor);
        if (!TextUtils.isEmpty(skinBgColorKey)){
            SkinDrawableHelper.setViewBackground(skin, this, skinBackgroundDrawable, prefixKey + "_" + skinBgColorKey);
        }
    }


    protected void applyDefaultSkin() {
        // The text color is always reset. The background is restored only when a default copy
        // exists; otherwise the skinned background stays.
        setTextColor(defaultColor);

        if (defaultBackgroundDrawable!=null) {
            setBackgroundDrawable(defaultBackgroundDrawable);
        }
    }

    /**
     * Stored as given, without the ConstantState copy that loadAttributes makes.
     */
    public void setDefaultBackgroundDrawable(Drawable defaultBackgroundDrawable) {
        this.defaultBackgroundDrawable = defaultBackgroundDrawable;
    }

    public void setDefaultColor(int defaultColor) {
        this.defaultColor = defaultColor;
    }

    public void setPrefixKey(String prefixKey) {
        this.prefixKey = prefixKey;
    }

    public void setSkinBackgroundDrawable(Drawable skinBackgroundDrawable) {
        this.skinBackgroundDrawable = skinBackgroundDrawable;
    }

    public void setSkinBgColorKey(String skinBgColorKey) {
        this.skinBgColorKey = skinBgColorKey;
    }

    public void setSkinColorKey(String skinColorKey) {
        this.skinColorKey = skinColorKey;
    }
}
