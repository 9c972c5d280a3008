/*
 * Builds a View whose background comes from the skin through an ordered fallback chain, using keys
 * from XML attributes or the setters. Theme skins try, in turn, an image, a two-color gradient, a
 * drawable tinted by a color key and a plain color, then fall back to the default. Operation skins
 * first try an async image from a URL key, then the same chain with prefixKey + "_" prepended to
 * each key. The default restores a copy of the default drawable, or defaultBgColor when there is
 * none. apply also tags the view with the skin type, and lastMatchSkinType records the path last
 * entered.
 */
package org.velreren.video.qyskin.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import java.util.HashMap;
import java.util.Map;

import org.velreren.video.qyskin.R;
import org.velreren.video.qyskin.config.SkinType;
import org.velreren.video.qyskin.model.Skin;
import org.velreren.video.qyskin.model.SkinApplier;
import org.velreren.video.qyskin.view2.SkinDrawableHelper;

/**
 * 自定义View，加入皮肤包管理框架的作用
 */

public class SkinView extends View implements SkinApplier {
    /**
     * Used only when there is no default drawable copy.
     */
    protected int defaultBgColor = Color.WHITE;

    // key列表
    protected String skinBgColorKey;
    protected String skinBgImageKey;
    /**
     * Read only by operation skins, as the URL key for setBackgroundAsync.
     */
    protected String skinBgImageUrlKey;
    protected String skinBgDrawableColorKey;
    protected String skinGradientStartColorKey;
    protected String skinGradientEndColorKey;
    /**
     * Read only by operation skins. A raw value of "0" gives LEFT_RIGHT; anything else gives
     * TOP_BOTTOM.
     */
    protected String skinGradientDirectionKey;
    /**
     * getPrefixKey reports null as "".
     */
    protected String prefixKey = "";
    protected Drawable defaultBackgroundDrawable;
    /**
     * The copy is what applyDefaultSkin displays. The original goes to SkinDrawableHelper as the
     * base in the tinted-drawable step, so the two are separate instances.
     */
    protected Drawable defaultBackgroundDrawableCopy;
    /**
     * Passed to every SkinDrawableHelper.createGradientDrawable call; its contents are handled by
     * the helper.
     */
    private Map<String, Drawable> drawableCache = new HashMap<>(4);

    /**
     * Reset to TYPE_DEFAULT whenever a theme or operation pass falls through to applyDefaultSkin.
     */
    protected SkinType lastMatchSkinType = SkinType.TYPE_DEFAULT;

    public SkinView(Context context, AttributeSet attrs) {
        super(context, attrs);

        loadAttributes(context, attrs);
    }

    public SkinView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        loadAttributes(context, attrs);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SkinView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);

        loadAttributes(context, attrs);
    }

    protected void loadAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SkinView);
        defaultBgColor = typedArray.getColor(R.styleable.SkinView_defaultBackgroundColor, 0xFFFFFFFF);
        defaultBackgroundDrawable = typedArray.getDrawable(R.styleable.SkinView_defaultBackgroundDrawable);

        if (defaultBackgroundDrawable!=null && defaultBackgroundDrawable.getConstantState()!=null) {
            defaultBackgroundDrawableCopy = defaultBackgroundDrawable.getConstantState().newDrawable();
        }

        skinBgColorKey = typedArray.getString(R.styleable.SkinView_skinBackgroundColor);
        skinGradientStartColorKey = typedArray.getString(R.styleable.SkinView_skinGradientStartColor);
        skinGradientEndColorKey = typedArray.getString(R.styleable.SkinView_skinGradientEndColor);
        skinGradientDirectionKey = typedArray.getString(R.styleable.SkinView_skinGradientDirection);
        skinBgImageKey = typedArray.getString(R.styleable.SkinView_skinBackgroundImage);
        skinBgImageUrlKey = typedArray.getString(R.styleable.SkinView_skinBackgroundImageUrl);
        skinBgDrawableColorKey = typedArray.getString(R.styleable.SkinView_skinBackgroundDrawableColor);

        typedArray.recycle();
    }

    @Override
    public void apply(Skin skin) {
        if (skin==null) return;

        // Tags the view with the requested type before dispatch. If the chain falls back,
        // applyDefaultSkin retags it TYPE_DEFAULT; for example, a theme skin with no usable key
        // ends tagged TYPE_DEFAULT.
        setTag(skin.getType());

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

    /**
     * 应用皮肤资源
     */
    protected void applyThemeSkin(Skin skin) {
        // Set first, and replaced only if the chain ends in applyDefaultSkin.
        lastMatchSkinType = SkinType.TYPE_THEME;
        if (!TextUtils.isEmpty(skinBgImageKey)) {
            // A skin image takes priority. A null result moves on to the gradient step.
            Drawable drawable = SkinDrawableHelper.getDrawable(skin, skinBgImageKey);
            if (drawable != null){
                setBackgroundDrawable(drawable);
                return;
            }
        }

        // Both gradient keys are required. The theme path uses the helper form without an
        // orientation.
        if (!TextUtils.isEmpty(skinGradientStartColorKey) && !TextUtils.isEmpty(skinGradientEndColorKey)) {
            Drawable drawable = SkinDrawableHelper.createGradientDrawable(skin, drawableCache, skinGradientStartColorKey, skinGradientEndColorKey);
            if (drawable!=null) {
                setBackgroundDrawable(drawable);
                return;
            }
        }

        if (!TextUtils.isEmpty(skinBgDrawableColorKey)) {
            // The helper returns whether it set a background; false moves on to the plain-color
            // step.
            if(SkinDrawableHelper.setViewBackground(skin, this, defaultBackgroundDrawable, skinBgDrawableColorKey)) {
                return;
            }
        }

        if (!TextUtils.isEmpty(skinBgColorKey)) {
            if(SkinDrawableHelper.setViewBackgroundColor(skin, this, skinBgColorKey)) {
                return;
            }
        }

        // Reached when every key is empty or unresolved.
        applyDefaultSkin();

    }

    protected void applyOperationSkin(Skin skin) {
        lastMatchSkinType = SkinType.TYPE_OPERATION;
        // Built before the URL check and handed to setBackgroundAsync. It is null unless both
        // gradient keys are set.
        Drawable gradientDrawable = createGradientDrawable(skin);
        if (!TextUtils.isEmpty(skinBgImageUrlKey)){
            // A true result ends the chain here, even though the image is loaded asynchronously.
            if (SkinDrawableHelper.setBackgroundAsync(skin, this, prefixKey + "_" + skinBgImageUrlKey, gradientDrawable)) {
                return;
            }
        }

        if (!TextUtils.isEmpty(skinGradientStartColorKey) && !TextUtils.isEmpty(skinGradientEndColorKey)) {
            // TOP_BOTTOM unless a direction key is set.
            GradientDrawable.Orientation orientation = GradientDrawable.Orientation.TOP_BOTTOM;
            if (!TextUtils.isEmpty(skinGradientDirectionKey)) {
                // For example, prefix "nav" with key "dir" reads the raw value of "nav_dir".
                orientation = parseGradientOrientation(skin, prefixKey + "_" + skinGradientDirectionKey);
            }

            Drawable drawable = SkinDrawableHelper.createGradientDrawable(skin, drawableCache, prefixKey + "_" + skinGradientStartColorKey, prefixKey + "_" + skinGradientEndColorKey, orientation);

            if (drawable != null) {
                setBackgroundDrawable(drawable);
                return;
            }
        }

        if (!TextUtils.isEmpty(skinBgDrawableColorKey)) {
            if(SkinDrawableHelper.setViewBackground(skin, this, defaultBackgroundDrawable, prefixKey + "_" + skinBgDrawableColorKey)) {
                return;
            }
        }

        if (!TextUtils.isEmpty(skinBgColorKey)) {
            if(SkinDrawableHelper.setViewBackgroundColor(skin, this, prefixKey + "_" + skinBgColorKey)) {
                return;
            }
        }

        applyDefaultSkin();
    }

    private Drawable createGradientDrawable(Skin skin){
        if(TextUtils.isEmpty(skinGradientStartColorKey) || TextUtils.isEmpty(skinGradientEndColorKey)){
            return null;
        }
        // Uses the prefixed keys and the helper form without an orientation.
        return SkinDrawableHelper.createGradientDrawable(skin, drawableCache, prefixKey + "_" + skinGradientStartColorKey, prefixKey + "_" + skinGradientEndColorKey);
    }

    /**
     * 处理渐变方向 0：从左到右 其他： 从上到下
     */
    private GradientDrawable.Orientation parseGradientOrientation(Skin skin, String key){
        // The raw string is compared as text, so a null value or "1" both give TOP_BOTTOM.
        String value = skin.getRawColor(key);
        if ("0".equals(value))
            return GradientDrawable.Orientation.LEFT_RIGHT;
        else
            return GradientDrawable.Orientation.TOP_BOTTOM;
    }

    /**
     * 恢复默认皮肤
     */
    protected void applyDefaultSkin() {
        // The assignment expression updates both the field and the view tag.
        setTag(lastMatchSkinType = SkinType.TYPE_DEFAULT);

        // The copied default drawable wins over defaultBgColor.
        if (defaultBackgroundDrawableCopy != null) {
            setBackgroundDrawable(defaultBackgroundDrawableCopy);
        } else {
            setBackgroundColor(defaultBgColor);
        }
    }
    public SkinType getLastMatchSkinType() {
        return lastMatchSkinType;
    }

    public String getPrefixKey() {
        // Both getters return "" instead of null.
        return prefixKey == null?"":prefixKey;
    }

    public String getSkinBgDrawableColorKey() {
        return skinBgDrawableColorKey == null?"":skinBgDrawableColorKey;
    }

    public void setDefaultBgColor(int defaultBgColor) {
        this.defaultBgColor = defaultBgColor;
    }

    /**
     * Rebuilds the copy, or clears it when the new drawable is null or has no ConstantState, so an
     * old copy is never shown. Like the other setters, it does not reapply the skin.
     */
    public void setDefaultBgDrawable(Drawable defaultBgDrawable){
        this.defaultBackgroundDrawable = defaultBgDrawable;
        if (defaultBackgroundDrawable!=null && defaultBackgroundDrawable.getConstantState()!=null) {
            defaultBackgroundDrawableCopy = defaultBackgroundDrawable.getConstantState().newDrawable();
        } else {
            defaultBackgroundDrawableCopy = null;
        }
    }

    public void setPrefixKey(String prefixKey) {
        this.prefixKey = prefixKey;
    }

    public void setSkinBgColorKey(String skinBgColorKey) {
        this.skinBgColorKey = skinBgColorKey;
    }

    public void setSkinBgDrawableColorKey(String skinBgDrawableColorKey) {
        this.skinBgDrawableColorKey = skinBgDrawableColorKey;
    }

    public void setSkinBgImageKey(String skinBgImageKey) {
        this.skinBgImageKey = skinBgImageKey;
    }

    public void setSkinBgImageUrlKey(String skinBgImageUrlKey) {
        this.skinBgImageUrlKey = skinBgImageUrlKey;
    }

    public void setSkinGradientEndColorKey(String skinGradientEndColorKey) {
        this.skinGradientEndColorKey = skinGradientEndColorKey;
    }

    public void setSkinGradientStartColorKey(String skinGradientStartColorKey) {
        this.skinGradientStartColorKey = skinGradientStartColorKey;
    }
}
