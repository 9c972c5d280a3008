/*
 * Extends Titlebar so that its back logo, background, title and menu children follow the current
 * Skin. The logo, title, menu container, popup menu and custom-logo state are inherited fields.
 * Theme skins recolor the background and text from skin keys, and give each menu ImageView a skin
 * image chosen by matching its id to resource names. Default skins restore bundled icons and
 * colors picked by the style flags, in the order needUI2020, then needOpacityUI2019, then
 * needUI2019. Operation skins are ignored. updateNightModeUI repaints only the default background,
 * and setTitlebarBackground changes which color that background uses.
 */
package org.velreren.video.qyskin.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Typeface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.velreren.baselib.utils.display.DensityUtils;
import com.velreren.baselib.utils.resource.IndicatorView;

import org.velreren.basecore.widget.Titlebar;
import org.velreren.context.theme.ThemeUtils;
import org.velreren.video.qyskin.R;
import org.velreren.video.qyskin.SkinManager;
import org.velreren.video.qyskin.config.SkinScope;
import org.velreren.video.qyskin.config.SkinType;
import org.velreren.video.qyskin.model.Skin;
import org.velreren.video.qyskin.model.SkinApplier;
import org.velreren.video.qyskin.view2.SkinViewHelper;

/**
 * 皮肤包管理框架：TitleBar控件
 */

public class SkinTitleBar extends Titlebar implements SkinApplier {

    /**
     * When true, theme skins change only the logo. Default skins skip the background and menu but
     * still reset the title color.
     */
    private boolean mOnlyLogoView = false;
    /**
     * The resource color used by the plain default background. setTitlebarBackground replaces it.
     */
    private int mDefaultBgColor = ContextCompat.getColor(getContext(), R.color.title_bar_bg_color);

    /**
     * Set by setNeedUI2019, setNeedNewUI and both opacity setters.
     */
    private boolean needUI2019 = false;
    private boolean needOpacityUI2019 = false;
    private boolean needUI2020 = false;

    /**
     * 5.5dp, converted to pixels once when the class loads, and used as uniform padding on
     * 2020-style icons.
     */
    private static final int UI_2020_PADDING = DensityUtils.dpToPx(5.5f);

    public SkinTitleBar(Context context) {
        super(context);
    }


    public SkinTitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public SkinTitleBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void apply(Skin skin) {
        // A null skin leaves everything unchanged.
        if (skin == null)
            return;

        switch (skin.getType()) {
            case TYPE_THEME:
                applyThemeSkin(skin);
                break;

            case TYPE_DEFAULT:
                applyDefaultSkin();
                break;

            // Operation skins are deliberately ignored. There is no default branch, so any other
            // type also does nothing.
            case TYPE_OPERATION:
                break;
        }
    }

    private void applyThemeSkin(Skin skin) {
        // A custom logo is never touched. The padding is cleared because the 2020 default style
        // may have padded the logo.
        if (!mIsCustomLogo) {
            mLogoView.setPadding(0, 0, 0, 0);
            SkinViewHelper.applyImageSkin(mLogoView, skin, "title_back");
        }

        if (!mOnlyLogoView) {
            // topBarBgColor is the same key that SkinStatusBar uses. The title uses
            // titleTextColor, while menu text below uses titleBarTextColor.
            SkinViewHelper.setViewBackground(this, skin.getColor("topBarBgColor"));
            SkinViewHelper.setTextColor(mTitleView, skin.getColor("titleTextColor"));

            // Walks every menu child. TextViews get a color, and ImageViews get a skin image by
            // id. Other view types are skipped.
            for (int i = 0; i < mMenuContainer.getChildCount(); i++) {
                View view = mMenuContainer.getChildAt(i);
                if (view instanceof TextView) {
                    SkinViewHelper.setTextColor((TextView) view, skin.getColor("titleBarTextColor"));
                } else if (view instanceof ImageView) {
                    // The ids are resolved by name through IndicatorView again for every ImageView
                    // child.
                    int searchIconId = IndicatorView.getResourceId("title_bar_scan_help");
                    int helpIconId = IndicatorView.getResourceId("title_bar_feedback_help");
                    int searchId = IndicatorView.getResourceId("title_bar_search");
                    int commonShareId = IndicatorView.getResourceId("title_bar_common_share");
                    int shareId = IndicatorView.getResourceId("title_bar_share");
                    int phoneScanId = IndicatorView.getResourceId("phone_localvideo_scan");
                    int delId = IndicatorView.getResourceId("phone_localvideo_del");
                    // 品类库筛选的icon id
                    int cateLibFilerId = IndicatorView.getResourceId("title_bar_filter");
                    int dotMoreId = IndicatorView.getResourceId("title_bar_dot_more");
                    int viewId = view.getId();
                    // A child whose id matches none of these names keeps its current image.
                    if (viewId == searchId) {
                        SkinViewHelper.applyImageSkin((ImageView) view, skin, "search_root");
                    } else if (viewId == commonShareId || viewId == shareId) {
                        SkinViewHelper.applyImageSkin((ImageView) view, skin, "top_channel_share");
                    } else if (viewId == searchIconId) {
                        SkinViewHelper.applyImageSkin((ImageView) view, skin, "scan_help");
                    } else if (viewId == helpIconId) {
                        SkinViewHelper.applyImageSkin((ImageView) view, skin, "feedback_help");
                    } else if (viewId == phoneScanId) {
                        SkinViewHelper.applyImageSkin((ImageView) view, skin, "phone_search_scanning_n");
                    } else if (viewId == delId) {
                        SkinViewHelper.applyImageSkin((ImageView) view, skin, "phone_offline_delete_n");
                    } else if(viewId == cateLibFilerId) {
                        SkinViewHelper.applyImageSkin((ImageView)view, skin, "top_cateLib_more");
                    } else if (viewId == dotMoreId) {
                        SkinViewHelper.applyImageSkin((ImageView) view, skin, "action_dot_more");
                    }
                }
            }
        }

    }

    private void applyDefaultSkin() {

        if (!mIsCustomLogo) {
            // Exactly one of the three icons is set. Each branch also sets the padding, so
            // switching styles never leaves stale padding. The dark back background is applied in
            // every case.
            if (needUI2020) {
                mLogoView.setImageResource(R.drawable.phone_title_bar_back_ui_2020);
                mLogoView.setPadding(UI_2020_PADDING, UI_2020_PADDING, UI_2020_PADDING, UI_2020_PADDING);
            } else if (needUI2019) {
                mLogoView.setImageResource(R.drawable.phone_title_bar_back_normal_new);
                mLogoView.setPadding(0, 0, 0, 0);
            } else {
                mLogoView.setImageResource(R.drawable.phone_title_bar_back_normal);
                mLogoView.setPadding(0, 0, 0, 0);
            }
            mLogoView.setBackgroundResource(R.drawable.title_bar_back_bg_dark);
        }

        // setDefaultMenuContainer runs after the background, for menu children only.
        if (!mOnlyLogoView){
            setDefaultTitleBarBackground();
            setDefaultMenuContainer();
        }

        // The title color is reset here even when mOnlyLogoView is true.
        if (needUI2020) {
            mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.base_level1_CLR));
        } else {
            mTitleView.setTextColor(ContextCompat.getColor(getContext(), R.color.color_gray_7_3));
        }
    }

    /**
     * TextView children get mMenuItemTextColor back. ImageView children carrying an Integer tag
     * get the icon of the popup-menu item at that index.
     */
    private void setDefaultMenuContainer() {
        for (int i = 0; i < mMenuContainer.getChildCount(); i++) {

            View view = mMenuContainer.getChildAt(i);

            if (view instanceof TextView) {
                ((TextView) view).setTextColor(mMenuItemTextColor);
            } else if (view instanceof ImageView) {
                // ImageViews without an Integer tag are left unchanged.
                if (view.getTag() instanceof Integer) {
                    Menu menu = mPopupMenu.getMenu();
                    int index = (Integer) view.getTag();
                    int searchId = IndicatorView.getResourceId("title_bar_search");
                    int filterId = IndicatorView.getResourceId("title_bar_filter");
                    int viewId = view.getId();
                    // In the 2020 and 2019 styles, the search and filter buttons get bundled icons
                    // and skip the menu-icon restore through continue. The 2019 filter branch
                    // leaves the padding as it is.
                    if (needUI2020) {
                        if (viewId == searchId) {
                            ((ImageView) view).setImageResource(R.drawable.title_bar_search_ui_2020);
                            view.setPadding(UI_2020_PADDING, UI_2020_PADDING, UI_2020_PADDING, UI_2020_PADDING);
                            continue;
                        } else if (viewId == filterId) {
                            ((ImageView) view).setImageResource(R.drawable.category_filter_icon_2020);
                            view.setPadding(UI_2020_PADDING, UI_2020_PADDING, UI_2020_PADDING, UI_2020_PADDING);
                            continue;
                        }
                    } else if (needUI2019) {
                        if (viewId == searchId) {
                            ((ImageView) view).setImageResource(R.drawable.title_bar_search_new);
                            view.setPadding(0, 0, 0, 0);
                            continue;
                        } else if (viewId == filterId) {
                            ((ImageView) view).setImageResource(R.drawable.category_filter_icon_new);
                            continue;
                        }
                    }
                    // Guards the tag index; for example, tag 2 with a 2-item menu is out of range
                    // and the view keeps its image.
                    if (menu != null && index >= 0 && index < menu.size()) {
                        MenuItem item = menu.getItem(index);
                        // Menu items without an icon leave the view's image unchanged.
                        if (item != null && item.getIcon() != null) {
                            ((ImageView) view).setImageDrawable(item.getIcon());
                        }
                    }
                }
            }
        }
    }

    private void setDefaultTitleBarBackground(){
        // Calls ThemeUtils.checkNightResource first, then uses the first flag that is set. With no
        // flag set, it uses mDefaultBgColor.
        ThemeUtils.checkNightResource(getContext());

        if (needUI2020) {
            setBackgroundColor(ContextCompat.getColor(getContext(), R.color.base_bg2_CLR));
        } else if (needOpacityUI2019) {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.titlebar_gradient_opacity_bg));
        } else if (needUI2019) {
            setBackground(ContextCompat.getDrawable(getContext(), R.drawable.titlebar_gradient_bg));
        } else {
            setBackgroundColor(mDefaultBgColor);
        }
    }

    public void setOnlyLogoView(boolean onlyLogoView){
        mOnlyLogoView = onlyLogoView;
    }

    public void setNeedUI2019(boolean needUI2019) {
        this.needUI2019 = needUI2019;
    }

    /**
     * Same field as setNeedUI2019.
     */
    public void setNeedNewUI(boolean needNewUI) {
        this.needUI2019 = needNewUI;
    }

    public void setNeedOpacityUI2019(boolean needOpacityUI2019) {
        // Sets both flags together, so passing false also clears needUI2019.
        this.needUI2019 = needOpacityUI2019;
        this.needOpacityUI2019 = needOpacityUI2019;
    }

    /**
     * Same behavior as setNeedOpacityUI2019.
     */
    public void setNeedOpacityNewUI(boolean needOpacityNewUI) {
        this.needUI2019 = needOpacityNewUI;
        this.needOpacityUI2019 = needOpacityNewUI;
    }

    /**
     * The title typeface (bold for 2020, normal otherwise) is set here at once, not in
     * applyDefaultSkin, and only if the title view
     * already exists.
     */
    public void setNeedUI2020(boolean needUI2020) {
        this.needUI2020 = needUI2020;
        if (mTitleView != null) {
            mTitleView.setTypeface(Typeface.defaultFromStyle(needUI2020 ? Typeface.BOLD : Typeface.NORMAL));
        }
    }

    @Override
    public void setTitlebarBackground(int color){
        // Records the color, so the plain default branch of setDefaultTitleBarBackground restores
        // it instead of the resource color.
        super.setTitlebarBackground(color);
        mDefaultBgColor = color;
    }

    /**
     * Repaints only the background, and only when no skin or the default skin is current for
     * SCOPE_ALL. A theme or operation background is kept. Icons and title color are not refreshed.
     */
    public void updateNightModeUI() {
        Skin skin = SkinManager.getInstance().getCurrentSkin(SkinScope.SCOPE_ALL);
        if (skin!=null && skin.getType() != SkinType.TYPE_DEFAULT) return;

        setDefaultTitleBarBackground();
    }
}
