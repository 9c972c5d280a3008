/*
 * Registers the tab layout view with React Native and maps JS props onto TabLayoutView setters.
 * Size props are converted from dp to whole pixels. Children must be TabItemView instances. Each
 * child goes both into the strip's tab container and into the view's tabViews list, and removals
 * keep the two in step. A per-view listener marks only the chosen tab as selected and sends
 * tabSelected events through the dispatcher captured when emitters are attached.
 */
package com.velreren.rntablayout;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.JSApplicationIllegalArgumentException;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.PixelUtil;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.UIManagerModule;
import com.facebook.react.uimanager.ViewGroupManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.EventDispatcher;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TabLayoutManager extends ViewGroupManager<TabLayoutView> {

    //注册组件
    public static final String REACT_CLASS = "TabLayout";

    /**
     * Shared by every view this manager creates. addEventEmitters must set it before any tab
     * selection is reported.
     */
    private EventDispatcher mEventDispatcher;

    @Override
    public String getName() {
        return REACT_CLASS;
    }

    @Override
    protected void addEventEmitters(ThemedReactContext reactContext, TabLayoutView view) {
        mEventDispatcher = reactContext
                .getNativeModule(UIManagerModule.class).getEventDispatcher();
    }

    @Override
    protected TabLayoutView createViewInstance(ThemedReactContext reactContext) {
        TabLayoutView tabLayoutView = new TabLayoutView(reactContext);
        // The listener holds its own layout so it can reach that view's tabViews list.
        tabLayoutView.setOnTabSelectedListener(new TabSelectedListener(tabLayoutView));
        return tabLayoutView;
    }

    // tab选中颜色
    @ReactProp(name = "selectedTitleTextColor")
    public void setSelectedTitleTextColor(TabLayoutView view, int color) { view.setSelectedTitleTextColor(color);}

    // （标题栏）tab高度
    @ReactProp(name = "height")
    public void setHeight(TabLayoutView tabLayoutView, int newHeight) {
        ViewGroup.LayoutParams params = tabLayoutView.getLayoutParams();
        // Example: 48 dp at density 2.0 gives 96 px. The params are updated only when they exist
        // and differ, so a view without params ignores the prop.
        int height = Math.round(PixelUtil.toPixelFromDIP(newHeight));
        if (params != null && params.height != height) {
            params.height = height;
            tabLayoutView.setLayoutParams(params);
        }
    }

    // 是否加粗 tab的标题
    @ReactProp(name = "shouldBold")
    public void setShouldBold(TabLayoutView view, boolean shouldBold) {
        view.setShouldBold(shouldBold);
    }

    @ReactProp(name = "shouldExpand")
    public void setShouldExpand(TabLayoutView view, boolean shouldExpand) {
        view.setShouldExpand(shouldExpand);
    }

    // 选中的tab是否滚动到中间
    @ReactProp(name = "scrollToCenter")
    public void setScrollToCenter(TabLayoutView view, boolean scrollToCenter) {
        view.setSelectTabToCenter(scrollToCenter);
    }

    // 指示器的底部展示
    @ReactProp(name = "indicatorBottom")
    public void setIndicatorBottom(TabLayoutView view, int bottom) {
        // Dimension props are dp rounded to whole pixels. For example, 3 dp at density 2.75 gives
        // 8.25, which rounds to 8.
        view.setmIndicatorBottom(Math.round(PixelUtil.toPixelFromDIP(bottom)));
    }

    // 指示线背景颜色
    @ReactProp(name = "indicatorColor")
    public void setIndicatorColor(TabLayoutView view, int color) {
        view.setIndicatorColor(color);
    }

    // 指示线高度
    @ReactProp(name = "indicatorHeight")
    public void setIndicatorHeight(TabLayoutView view, int height) {
        view.setIndicatorHeight(Math.round(PixelUtil.toPixelFromDIP(height)));
    }

    // 指示器的长度
    @ReactProp(name = "indicatorWidth")
    public void setIndicatorWidth(TabLayoutView view, int width) {
        view.setIndicatorWidth(Math.round(PixelUtil.toPixelFromDIP(width)));
    }

    // 默认选中的tab
    @ReactProp(defaultInt = 0, name = "selectedTab")
    public void setSelectedTab(TabLayoutView view, int pos) {
        // The default of 0 means that clearing the prop selects the first tab again.
        view.setCurrentPosition(pos);
    }

    // 标题字体颜色
    @ReactProp(name = "titleTextColor")
    public void setTitleTextColor(TabLayoutView view, int color) {
        view.setTitleTextColor(color);
    }

    // 指示线渐变色的起始颜色
    @ReactProp(name = "indicatorGradientStartColor")
    public void setIndicatorGradientStartColor(TabLayoutView view, int color) {
        view.setIndicatorGradientStartColor(color);
    }

    // 指示线渐变色的结束颜色
    @ReactProp(name = "indicatorGradientStopColor")
    public void setIndicatorGradientStopColor(TabLayoutView view, int color) {
        view.setIndicatorGradientStopColor(color);
    }

    // tab选中渐变色的起始颜色
    @ReactProp(name = "selectedTitleTextGradientStartColor")
    public void setTabSelectedGradientStartColor(TabLayoutView view, int color) {
        view.setTabSelectedGradientStartColor(color);
    }

    // tab选中渐变色的结束颜色
    @ReactProp(name = "selectedTitleTextGradientStopColor")
    public void setTabSelectedGradientStopColor(TabLayoutView view, int color) {
        view.setTabSelectedGradientStopColor(color);
    }

    @ReactProp(name = "titleTexts")
    public void setTitleTexts(TabLayoutView view, ReadableArray prop) {
        // Titles are copied in order into a new list. This always gives setTabTitleTexts a new
        // reference, so the tabs are rebuilt on each update.
        List<String> titleList = new ArrayList<>(prop.size());
        for (int i = 0, size = prop.size(); i < size; i++) {
            titleList.add(i, prop.getString(i));
        }
        view.setTabTitleTexts(titleList);
    }

    @Override
    public Map<String, Object> getExportedCustomDirectEventTypeConstants() {
        // Maps the native event name tabSelected to the JS handler prop onTabSelected.
        return MapBuilder.<String, Object>of("tabSelected", MapBuilder.of("registrationName", "onTabSelected"));
    }

    @Override
    public boolean needsCustomLayoutForChildren() {
        // React Native does not lay out these children. The strip positions its tabs itself.
        return true;
    }

    @Override
    public void addView(TabLayoutView parent, View child, int index) {
        if (!(child instanceof TabItemView)) {
            throw new JSApplicationIllegalArgumentException("The TabLayout can only have Tab children");
        }
        TabItemView tab = (TabItemView) child;
        // The tab at the current position is marked selected before refreshTab, so its first
        // render already shows it selected.
        if (parent.getCurrentPosition() == index) {
            tab.setTabSelected(true);
        }
        tab.refreshTab();
        parent.addTab(index, child);
        // tabViews mirrors the container's order, so index must lie within 0 to size or
        // ArrayList.add throws IndexOutOfBoundsException.
        parent.tabViews.add(index, tab);
    }

    @Override
    public int getChildCount(TabLayoutView parent) {
        // Counts the tabs in the inner container, not the layout's own direct children.
        return parent.getTabsContainer().getChildCount();
    }

    @Override
    public View getChildAt(TabLayoutView parent, int index) {
        return parent.getTabsContainer().getChildAt(index);
    }

    @Override
    public void removeAllViews(TabLayoutView parent) {
        // Empties the container, the view's own children and the tab list, so that none of them
        // keeps stale tabs.
        parent.getTabsContainer().removeAllViews();
        parent.removeAllViews();
        parent.tabViews.clear();
    }

    @Override
    public void removeView(TabLayoutView parent, View view) {
        parent.removeTab(view);
        // Removes by object here, while removeViewAt removes from the list by position.
        parent.tabViews.remove(view);
    }

    @Override
    public void removeViewAt(TabLayoutView parent, int index) {
        parent.getTabsContainer().removeViewAt(index);
        parent.tabViews.remove(index);
    }

    class TabSelectedListener implements PagerSlidingTabStrip.OnTabSelectedListener {
        private final TabLayoutView tabLayout;

        TabSelectedListener(final TabLayoutView tabLayout) {
            this.tabLayout = tabLayout;
        }

        @Override
        public void onTabSelected(final View view, final int position) {
            // A null view changes no selection and sends no event.
            if (view == null) {
                return;
            }
            List<TabItemView> tabs = tabLayout.tabViews;
            for (int i = 0; i < tabs.size(); i++) {
                TabItemView tab = tabs.get(i);
                boolean select = (i == position);
                tab.setTabSelected(select);
            }

            // Two events carry the same position. One targets the tab item's tag and the other the
            // layout's tag.
            TabLayoutManager.this.mEventDispatcher.dispatchEvent(new TabSelectedEvent(view.getId(), position));
            TabLayoutManager.this.mEventDispatcher.dispatchEvent(new TabSelectedEvent(tabLayout.getId(), position));
        }
    }
}
