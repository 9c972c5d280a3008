/*
 * A tab strip built on PagerSlidingTabStrip and marked as a ViewPager decor view, so a pager lays
 * it out alongside its pages. It keeps the tab items added by the manager and a list of title
 * strings. Setting a new title list rebuilds text tabs, selects the first one and restyles them.
 * Text colors are combined into a selected/unselected color list once an unselected color is set.
 * requestLayout also queues a manual measure and layout at the current size.
 */
package com.velreren.rntablayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Build;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.RadioGroup;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

@ViewPager.DecorView
public class TabLayoutView extends PagerSlidingTabStrip {

  /**
   * Filled and emptied directly by TabLayoutManager in the same order as the tab container.
   */
  List<TabItemView> tabViews = new ArrayList<>();
  List<String> tabTitles = new ArrayList<>();
  private int selectedTextColor;
  private int unselectedTextColor;

  public TabLayoutView(Context context) {
    super(context);
    setLayoutParams(new RadioGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
  }

  public void setupTabs() {
    // An empty or null list leaves the existing tabs in place, but the layout listener below is
    // still added.
    if (this.tabTitles != null && this.tabTitles.size() > 0) {
      this.tabsContainer.removeAllViews();
      for (int i = 0, size = tabTitles.size(); i < size; i++) {
        addTextTab(i, tabTitles.get(i));
      }
      setCurrentPosition(0);
      updateTabStyles();
    }

    // A listener is added on every call. It removes itself only after a layout in which a pager is
    // attached, then scrolls to the current tab.
    getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
      @Override
      public void onGlobalLayout() {
        if (TabLayoutView.this.pager == null) {
          //如果pager为空，不处理
          return;
        }
        // removeOnGlobalLayoutListener exists only from API 16, so older versions use the
        // deprecated name.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
          getViewTreeObserver().removeGlobalOnLayoutListener(this);
        } else {
          getViewTreeObserver().removeOnGlobalLayoutListener(this);
        }
        TabLayoutView.this.scrollToCurrentTab();
      }
    });
  }

  protected void updateTabTextColor() {
    // Zero means the unselected color is unset. A selected color alone therefore changes nothing
    // until titleTextColor arrives.
    if (unselectedTextColor == 0) {
      return;
    }

    // State lists match in order, and the empty state set matches every state, so it must come
    // after the selected state.
    final int[][] TAB_TEXT_COLORS = new int[][]{PagerSlidingTabStrip.TAB_SELECTED_STATE, new int[0]};
    final int[] TAB_TEXT_COLOR_VALS = new int[]{selectedTextColor, unselectedTextColor};
    setTabTextColor(new ColorStateList(TAB_TEXT_COLORS, TAB_TEXT_COLOR_VALS));
  }

  public List<String> getTabTitleTexts() {
    return tabTitles;
  }

  @Override
  public void requestLayout() {
    super.requestLayout();
    // The posted pass remeasures with exact specs at the current width and height and lays out at
    // the current bounds. This lets changes inside the strip show without the view itself
    // resizing.
    post(new Runnable() {
      @Override
      public void run() {
        int myWidth = TabLayoutView.this.getWidth();
        int myHeight = TabLayoutView.this.getHeight();
        int fixedWidthSpec = MeasureSpec.makeMeasureSpec(myWidth, MeasureSpec.EXACTLY);
        int fixedHeightSpec = MeasureSpec.makeMeasureSpec(myHeight, MeasureSpec.EXACTLY);
        TabLayoutView.this.measure(fixedWidthSpec, fixedHeightSpec);
        TabLayoutView.this.layout(TabLayoutView.this.getLeft(), TabLayoutView.this.getTop(), TabLayoutView.this.getRight(), TabLayoutView.this.getBottom());
        TabLayoutView.this.invalidate();
      }
    });
  }

  public void setSelectedTitleTextColor(int selectedTitleTextColor) {
    this.selectedTextColor = selectedTitleTextColor;
    updateTabTextColor();
  }

  public void setTabTitleTexts(final List<String> tabTitles) {
    // Compares by reference, so passing the same list object again does not rebuild the tabs.
    if (this.tabTitles != tabTitles) {
      this.tabTitles = tabTitles;
      setupTabs();
    }
  }

  public void setTitleTextColor(int unselectedTitleTextColor) {
    this.unselectedTextColor = unselectedTitleTextColor;
    updateTabTextColor();
  }
}
