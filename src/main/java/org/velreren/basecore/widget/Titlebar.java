package org.velreren.basecore.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;

/**
 * Title bar: a back logo on the left, the title, and a container of menu items on the right.
 * Menu items shown as icons are tagged with their index in the popup menu.
 */
public class Titlebar extends LinearLayout {
    protected ImageView mLogoView;
    protected TextView mTitleView;
    protected LinearLayout mMenuContainer;
    protected PopupMenu mPopupMenu;
    protected int mMenuItemTextColor = Color.BLACK;
    /** Set when the caller gives its own logo, which skins then leave alone. */
    protected boolean mIsCustomLogo = false;

    public Titlebar(Context context) {
        super(context);
        init(context);
    }

    public Titlebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public Titlebar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public Titlebar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        mLogoView = new ImageView(context);
        mLogoView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        addView(mLogoView, new LayoutParams(size, size));
        mTitleView = new TextView(context);
        mTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        mTitleView.setSingleLine(true);
        mTitleView.setGravity(Gravity.CENTER_VERTICAL);
        addView(mTitleView, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        mMenuContainer = new LinearLayout(context);
        mMenuContainer.setGravity(Gravity.CENTER_VERTICAL);
        addView(mMenuContainer, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        mPopupMenu = new PopupMenu(context, mMenuContainer);
    }

    public ImageView getLogoView() {
        return mLogoView;
    }

    public TextView getTitleView() {
        return mTitleView;
    }

    public void setTitle(CharSequence title) {
        mTitleView.setText(title);
    }

    public void setTitle(int resId) {
        mTitleView.setText(resId);
    }

    public void setLogo(int resId) {
        mIsCustomLogo = true;
        mLogoView.setImageResource(resId);
    }

    public void setOnLogoClickListener(OnClickListener listener) {
        mLogoView.setOnClickListener(listener);
    }

    public void setTitlebarBackground(int color) {
        setBackgroundColor(color);
    }
}
