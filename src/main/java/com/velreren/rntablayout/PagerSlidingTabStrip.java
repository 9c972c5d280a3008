package com.velreren.rntablayout;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

/**
 * The tab strip the RN tab layout is written against: the app's strip
 * (org.velreren.basecore.widget.PagerSlidingTabStrip) with the members the RN views call. Tabs
 * come from RN children rather than from the pager's adapter, and a selection is reported to an
 * {@link OnTabSelectedListener}.
 */
public class PagerSlidingTabStrip extends org.velreren.basecore.widget.PagerSlidingTabStrip {

  public static final int[] TAB_SELECTED_STATE = new int[]{android.R.attr.state_selected};

  public interface OnTabSelectedListener {
    void onTabSelected(View view, int position);
  }

  protected ViewPager pager;
  private OnTabSelectedListener onTabSelectedListener;
  private boolean shouldBold;

  public PagerSlidingTabStrip(Context context) {
    super(context, null);
  }

  public void setOnTabSelectedListener(OnTabSelectedListener listener) {
    this.onTabSelectedListener = listener;
  }

  /** Attaches the pager without rebuilding the tabs from its adapter: RN adds the tabs itself. */
  @Override
  public void setViewPager(ViewPager pager) {
    this.pager = pager;
    this.viewPager = pager;
    pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
      @Override
      public void onPageSelected(int position) {
        selectTab(position);
      }
    });
  }

  public int getCurrentPosition() {
    return selectedPosition;
  }

  public void setCurrentPosition(int position) {
    if (pager != null && position >= 0 && position < tabCount && pager.getCurrentItem() != position) {
      pager.setCurrentItem(position, false); // the pager's page listener selects the tab
      return;
    }
    selectTab(position);
  }

  private void selectTab(int position) {
    selectedPosition = position;
    curTabPosition = position;
    if (shouldBold) {
      setBoldTypeface(position);
    }
    updateTabStyles();
    setTextGradientColor(position);
    scrollToCurrentTab();
    if (onTabSelectedListener != null) {
      onTabSelectedListener.onTabSelected(tabsContainer.getChildAt(position), position);
    }
  }

  /** Only text tabs are styled: RN tab children draw their own background (ReactViewGroup refuses one). */
  @Override
  protected void updateTabStyles() {
    for (int i = 0; i < tabsContainer.getChildCount(); i++) {
      if (!(tabsContainer.getChildAt(i) instanceof TextView)) {
        return;
      }
    }
    super.updateTabStyles();
  }

  public void scrollToCurrentTab() {
    scrollToChild(selectedPosition, 0);
  }

  @Override
  public void addTab(int position, View tabView) {
    super.addTab(position, tabView);
    tabCount = tabsContainer.getChildCount();
  }

  public void removeTab(View tabView) {
    tabsContainer.removeView(tabView);
    tabCount = tabsContainer.getChildCount();
  }

  public void setShouldBold(boolean shouldBold) {
    this.shouldBold = shouldBold;
    boldPosition = shouldBold ? selectedPosition : -1;
    updateTabStyles();
  }

  public void setmIndicatorBottom(int bottom) {
    setIndicatorBottomPadding(bottom);
  }

  public void setIndicatorGradientStopColor(int color) {
    setIndicatorGradientEndColor(color);
    setEnableIndicatorGradientColor(true);
  }

  public void setTabSelectedGradientStartColor(int color) {
    defaultGradientColors = new int[]{color, defaultGradientColors[1]};
    setEnableTabGradientColor(true);
  }

  public void setTabSelectedGradientStopColor(int color) {
    defaultGradientColors = new int[]{defaultGradientColors[0], color};
    setEnableTabGradientColor(true);
  }
}
