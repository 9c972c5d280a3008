/*
 * Builds a horizontal bottom navigation bar with three equal-width BottomTabItemView children,
 * made from fixed icon and text resources when the view is constructed. The middle tab is flagged
 * as a big icon and shows the star icon from UserInfoGetter. Each child reports clicks and
 * double-clicks to this layout, which passes them on to one outside listener. The selected tab is
 * tracked in selectViewIndex, and setCurrentTab moves the selected state from the old child to the
 * new one. initData and updateBigIcon later change the data of children that already exist rather
 * than adding new ones.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import com.iqiyi.mall.fanfan.ui.customviews.BottomTabItemView.OnTabOperListener;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.TabItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 底部导航栏
 */
public class BottomTabLayout extends LinearLayout implements BottomTabItemView.OnTabOperListener {

    //被选中的view项
    protected int selectViewIndex = 0;
    //tab 项的个数
    protected int tabCount = 4;

    //购物车的数量
    protected int cartNum = 0;

    //图标
    protected List<Integer> iconArray = new ArrayList<>();

    //被选中时的图标
    protected List<Integer> iconSelectedArray = new ArrayList<>();

    //文案
    protected List<Integer> txtArray = new ArrayList<>();

    // tab的数据bean
    protected List<TabItem> tabs;

    //购物车的tab view item
    protected BottomTabItemView cartItemView;

    /**
     * Receives the relayed tab events; until setTabOperListener is called it is null and events
     * are dropped.
     */
    protected OnTabOperListener listener;

    public BottomTabLayout(Context context) {
        this(context, null);
    }

    public BottomTabLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BottomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }


    /**
     * Zero width with weight 1 splits the row evenly among the children, so three tabs each get a
     * third; the item view reports back to this layout.
     */
    protected BottomTabItemView getBarView(int index, TabItem data) {

        BottomTabItemView barView = new BottomTabItemView(getContext());
        barView.setOnTabOperListener(this);
        barView.setTabItem(index, data);
        LayoutParams layoutParams = new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.weight = 1;
        barView.setLayoutParams(layoutParams);

        return barView;
    }

    /**
     * 当前所处于的tab
     */
    public int getCurrentSelectIndex() {
        return selectViewIndex;
    }


    public TabItem getTabItem(int id) {
        if (tabs == null || tabs.isEmpty()) {
            return tabs.get(0);
        }
        // An out-of-range id falls back to the first tab, e.g. id 5 with three tabs returns
        // tabs.get(0).
        return isValidIndex(id) ? tabs.get(id) : tabs.get(0);
    }

    /**
     * Null or empty input keeps the current tabs; otherwise only existing children are updated, up
     * to the smaller of tabCount and the list size, so a shorter list leaves the remaining
     * children with their old data.
     */
    public void initData(List<TabItem> tabItems) {

        if (tabItems == null || tabItems.isEmpty()) {
            return;
        }

        this.tabs = tabItems;
        int tabItemSize = tabItems.size();

        for (int i = 0; i < tabCount && i < tabItemSize; i++) {

            TabItem tabItem = tabs.get(i);
            // The instanceof check also skips a null child when the index is past the last child.
            View view = getChildAt(i);
            if (view instanceof BottomTabItemView) {
                ((BottomTabItemView) view).setTabItem(i, tabItem);
            }
        }
    }

    /**
     * Runs from the constructor, before any caller can set data or a listener.
     */
    protected void initView() {

        setOrientation(LinearLayout.HORIZONTAL);
        // Replaces the field default of 4; every range check uses this value, and each resource
        // list below must hold at least this many entries.
        tabCount = 3;

        iconArray.addAll(Arrays.asList(R.mipmap.ffs_tab_fzw, R.mipmap.ffs_tab_sgz, R.mipmap.ffs_tab_my));
        iconSelectedArray.addAll(Arrays.asList(R.mipmap.ffs_tab_fzxz, R.mipmap.ffs_tab_sgz, R.mipmap.ffs_tab_myxz));
        txtArray.addAll(Arrays.asList(R.string.tab_a, R.string.tab_b, R.string.tab_c));


        tabs = new ArrayList<>();
        for (int i = 0; i < tabCount; i++) {
            TabItem tabItem = new TabItem();
            tabItem.text = getContext().getString(txtArray.get(i));
            tabItem.iconRes = iconArray.get(i);
            tabItem.selectedIconRes = iconSelectedArray.get(i);

            // The middle tab (index 1) is the big-icon tab; its URL icons come from the star icon
            // and are later replaced by updateBigIcon.
            if (i == 1) {
                tabItem.isBigIcon = true;
                tabItem.iconRes = iconArray.get(i);
                tabItem.selectedIconRes = iconSelectedArray.get(i);
                tabItem.icon = UserInfoGetter.getInstance().getStarIcon();
                tabItem.selectedIcon = UserInfoGetter.getInstance().getStarIcon();
            }

            tabs.add(tabItem);

            BottomTabItemView tabItemView = getBarView(i, tabItem);
            addView(tabItemView);
        }

        // selectViewIndex is already 0 here, so this only marks child 0 selected.
        setCurrentTab(0);

    }

    /**
     * 是否是最后一个tab
     */
    public boolean isLastTab(int index) {
        // With tabCount 3, only index 2 returns true.
        return index == (tabCount - 1);
    }

    public boolean isValidIndex(int tabIndex) {
        return tabIndex >= 0 && tabIndex < tabCount;
    }

    @Override
    public void onTabClick(int tabIndex) {
        if (listener != null) {
            listener.onTabClick(tabIndex);
        }
    }

    @Override
    public void onDoubleClick(int tabIndex) {

        if (listener != null) {
            listener.onDoubleClick(tabIndex);
        }
    }

    /**
     * 设置购物车的数量
     */
    public void setCartNum(int num) {

        // While cartItemView is null the number is only kept in cartNum; otherwise it goes
        // straight to that view.
        if (cartItemView == null) {
            cartNum = num;
        } else {
            cartItemView.setCartNum(num);
        }
    }

    /**
     * 需要设置当前的tab
     */
    public void setCurrentTab(int tabIndex) {
        if (isValidIndex(tabIndex)) {
            View currentView = getChildAt(tabIndex);
            // The old child is deselected before the index changes; choosing the same tab again
            // skips this and just reapplies the selected state.
            if (selectViewIndex != tabIndex) {
                getChildAt(selectViewIndex).setSelected(false);
                selectViewIndex = tabIndex;
            }
            currentView.setSelected(true);
        }
    }

    public void setTabOperListener(OnTabOperListener listener) {
        this.listener = listener;
    }

    public void updateBigIcon(String url) {
        // Relies on the big-icon tab being child 1, as built in initView.
        View view = getChildAt(1);
        if (view instanceof BottomTabItemView) {

            ((BottomTabItemView) view).getTabItem().selectedIcon = url;
            ((BottomTabItemView) view).getTabItem().icon = url;
            ((BottomTabItemView) view).updateData();

        }

    }

}
