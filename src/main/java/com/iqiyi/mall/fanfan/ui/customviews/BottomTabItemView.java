/*
 * One tab of a bottom bar, showing a TabItem's text, icon, tip dot and optional large icon, plus a
 * count badge. A GestureDetector turns touches into single-tap and double-tap calls on one
 * OnTabOperListener, each carrying the tab's index. setTabItem must run before setSelected,
 * because setSelected reads the stored item to pick an icon. Each icon state is given either as a
 * URL or as a resource used when the URL is empty.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.TabItem;

public class BottomTabItemView extends RelativeLayout {
    protected GestureDetector gestureDetector;


    protected SimpleDraweeView iconSDV;
    protected TextView cartNumTV;


    protected TabItem item;
    /**
     * Position passed with every tap and double tap.
     */
    protected int index;
    protected View tipView;

    protected TextView tabTV;
    protected View bgView;


    public BottomTabItemView(Context context) {
        this(context, null);
    }

    public BottomTabItemView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public interface OnTabClickListener {
        void onTabClick(int index);
    }

    public interface OnDoubleTabClickListener {
        void onDoubleClick(int index);
    }

    public interface OnTabOperListener extends OnTabClickListener, OnDoubleTabClickListener {

    }

    protected OnTabOperListener listener;

    public TabItem getTabItem() {
        return item;
    }

    protected void init() {
        // onSingleTapConfirmed fires only after the double-tap window passes without a second tap,
        // so a double tap calls onDoubleClick but not onTabClick.
        gestureDetector = new GestureDetector(getContext(), new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                if (listener != null)
                    listener.onDoubleClick(index);
                return super.onDoubleTap(e);
            }


            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                if (listener != null)
                    listener.onTabClick(index);
                return super.onSingleTapConfirmed(e);
            }
        });

        LayoutInflater.from(getContext()).inflate(R.layout.view_tab_view,
                this, true);

        iconSDV = findViewById(R.id.sdv_ico);
        cartNumTV = findViewById(R.id.tv_cart_num);
        tipView = findViewById(R.id.view_tip);
        tabTV = findViewById(R.id.tv_tab_view);
        bgView = findViewById(R.id.iv_bg);


    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true for every event claims the whole gesture, including the down event, so
        // the detector receives the full sequence it needs. The super method is never called, so
        // ordinary click listeners on this view get no clicks.
        gestureDetector.onTouchEvent(event);
        return true;
    }

    public void setCartNum(int cartNum) {
        // A count of 0 hides the badge, 1 to 99 show the number, and anything above 99 shows
        // "99+". A negative count is shown as it is, for example "-2".
        if (cartNum == 0) {
            cartNumTV.setVisibility(View.GONE);
        } else {
            cartNumTV.setVisibility(View.VISIBLE);
            cartNumTV.setText(99 >= cartNum ? cartNum + "" : "99+");
        }
    }

    public void setOnTabOperListener(OnTabOperListener listener) {
        this.listener = listener;
    }

    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        // Guards against calls that arrive before init has found the views.
        if (iconSDV == null)
            return;

        if (selected) {
            if (!TextUtils.isEmpty(item.selectedIcon)) {
                FrescoUtil.loadingImage(iconSDV, item.selectedIcon);
            } else {
                FrescoUtil.showImageResource(getContext(), iconSDV, item.selectedIconRes);
            }
            // Selecting a tab hides its tip dot, and deselecting it does not bring the dot back.
            setTipsVisibility(View.GONE);
        } else {
            if (!TextUtils.isEmpty(item.icon)) {
                FrescoUtil.loadingImage(iconSDV, item.icon);
            } else {
                FrescoUtil.showImageResource(getContext(), iconSDV, item.iconRes);
            }
        }
    }


    /**
     * Stores the index and item, then refreshes every view from the item.
     */
    public void setTabItem(int index, TabItem tabItem) {
        this.index = index;
        this.item = tabItem;
        updateData();
    }

    public void setTipsVisibility(int visibility) {
        if (tipView != null) {
            tipView.setVisibility(visibility);
        }
    }


    protected void updateData() {
        if (iconSDV == null)
            return;

        tabTV.setText(item.text);


        // A selected tab keeps its selected icon.
        String icon = isSelected() ? item.selectedIcon : item.icon;
        if (!TextUtils.isEmpty(icon)) {
            FrescoUtil.loadingImage(iconSDV, Uri.parse(icon));
        } else {
            // When the URL for the current selection state is empty, the matching resource id is
            // used instead.
            FrescoUtil.showImageResource(getContext(), iconSDV, isSelected() ? item.selectedIconRes : item.iconRes);
        }


        // Here the tip follows item.hasDot in both directions, whereas setSelected only ever hides
        // it.
        if (item.hasDot) {
            tipView.setVisibility(View.VISIBLE);
        } else {
            tipView.setVisibility(View.GONE);
        }

        // Only this branch touches the background, the label's visibility and the icon's size. The
        // big icon is 44 by 44 dp and sits 10 dp down, with the label hidden.
        if (item.isBigIcon) {
            bgView.setVisibility(View.VISIBLE);
            tabTV.setVisibility(GONE);
            ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) iconSDV.getLayoutParams();
            layoutParams.width = DeviceUtil.dip2px(44);
            layoutParams.height = DeviceUtil.dip2px(44);
            layoutParams.topMargin = DeviceUtil.dip2px(10);
        }
    }
}
