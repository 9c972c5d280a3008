/*
 * Builds a status-bar-sized View whose background follows the current Skin, and on Android 6.0+
 * also switches the window's status-bar text between dark and light. apply sends theme skins to
 * applyThemeSkin and default skins to applyDefaultSkin. Operation skins reach an empty method and
 * leave the view as it is. The default background is picked by the style flags, in the order
 * needUI2020, then needOpacityNewUI, then needNewUI, then a plain color. The setters only store a
 * flag, so they must be called before the next apply to have any effect.
 */
package org.velreren.video.qyskin.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.iqiyi.mall.common.util.SystemUIUtils;

import org.velreren.context.QyContext;
import org.velreren.context.theme.ThemeUtils;
import org.velreren.video.qyskin.R;
import org.velreren.video.qyskin.model.Skin;
import org.velreren.video.qyskin.model.SkinApplier;
import org.velreren.video.qyskin.view2.SkinViewHelper;

/**
 * 沉浸式状态栏使用的换肤控件，6.0及以上系统同时设置状态栏文字颜色
 */

public class SkinStatusBar extends View implements SkinApplier {
    /**
     * Selects the gradient default background. setNeedOpacityNewUI also writes this flag.
     */
    private boolean needNewUI = false;
    private boolean needOpacityNewUI = false;

    /**
     * Checked first in setDefaultBackground, so it overrides the other two flags. It also makes
     * the default status-bar text follow night mode.
     */
    private boolean needUI2020 = false;

    public SkinStatusBar(Context context) {
        super(context);
        initView(context);
    }

    public SkinStatusBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public SkinStatusBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SkinStatusBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initView(context);
    }

    /**
     * Called by every constructor right after super; the body is empty here.
     */
    protected void initView(Context context) {

    }

    @Override
    public void apply(Skin skin) {

        // A null skin leaves the background and status-bar mode unchanged.
        if (skin==null) return;

        // TYPE_OPERATION goes to an empty method, and unknown types do nothing.
        switch (skin.getType()) {
            case TYPE_THEME:
                applyThemeSkin(skin);
                break;

            case TYPE_OPERATION:
                applyOperationSkin(skin);
                break;

            case TYPE_DEFAULT:
                applyDefaultSkin(skin);
                break;

            default:
                break;
        }
    }

    /**
     * 更换主题
     */
    protected void applyThemeSkin(Skin skin) {
        // The skin color is passed to SkinViewHelper together with defaultColor, the title-bar
        // resource color.
        String color = skin.getColor("topBarBgColor");
        int defaultColor = ContextCompat.getColor(getContext(), R.color.title_bar_bg_color);
        // Only the raw string "1" asks for dark status-bar text; any other value or a missing key
        // gives false.
        boolean needBlackStatusbar = "1".equals(skin.getRawColor("blackStatusBar"));
        // From 6.0 on the text color can be switched, so the skin background is always used. Below
        // 6.0, a skin that asks for dark text gets the default title-bar color instead of its own
        // color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            SkinViewHelper.setViewBackground(this, color, defaultColor);
            setStatusBarMode(needBlackStatusbar);
        } else {
            if (needBlackStatusbar){
                setBackgroundColor(defaultColor);
            } else {
                SkinViewHelper.setViewBackground(this, color, defaultColor);
            }
        }
    }

    protected void applyOperationSkin(Skin skin) {

    }

    /**
     * 恢复默认
     */
    protected void applyDefaultSkin(Skin skin) {
        setDefaultBackground();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {  //6.0及以上的系统才设置状态栏文字颜色
            // With needUI2020, day mode gets dark text (true) and night mode gets light text
            // (false). Without it, the text is always light.
            if (needUI2020) {
                if(ThemeUtils.isAppNightMode(QyContext.getAppContext())) {
                    setStatusBarMode(false);
                }else{
                    setStatusBarMode(true);
                }
            } else {
                setStatusBarMode(false);
            }
        }
    }

    /**
     * isDarkText true asks for dark icons. Nothing happens unless the view's context is itself an
     * Activity, because the window comes from that Activity.
     */
    protected void setStatusBarMode(boolean isDarkText) {
        if (getContext() instanceof Activity) {
            SystemUIUtils.setLightStatusBar(((Activity) getContext()).getWindow(), isDarkText);
        }
    }

    private void setDefaultBackground() {
        // Runs ThemeUtils.checkNightResource before any resource is resolved. The first flag that
        // is set decides between the 2020 color, the two gradient drawables and the plain
        // title-bar color.
        ThemeUtils.checkNightResource(getContext());
        if (needUI2020) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_bg2_CLR));
        } else if (needOpacityNewUI) {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.titlebar_gradient_opacity_bg));
        } else if (needNewUI) {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.titlebar_gradient_bg));
        } else {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.title_bar_bg_color));
        }
    }

    public void setNeedNewUI(boolean needNewUI) {
        this.needNewUI = needNewUI;
    }

    /**
     * Sets both flags to the same value, so passing false also clears needNewUI. Passing true
     * makes needNewUI redundant, because the opacity flag is checked first.
     */
    public void setNeedOpacityNewUI(boolean needOpacityNewUI) {
        this.needNewUI = needOpacityNewUI;
        this.needOpacityNewUI = needOpacityNewUI;
    }

    /**
     * Only stores the flag; the background and text mode change on the next applyDefaultSkin.
     */
    public void setNeedUI2020(boolean needUI2020) {
        this.needUI2020 = needUI2020;
    }
}
