/*
 * Dims every page view except the selected one when the pager selects a page; the other two
 * callbacks do nothing.
 */
package com.iqiyi.pui.login;

import android.view.View;

import androidx.viewpager.widget.ViewPager;

import java.util.List;

public class PageAlphaListener implements ViewPager.OnPageChangeListener {

    private List<View> pageViews;

    public PageAlphaListener(List<View> pageViews) {
        this.pageViews = pageViews;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Assumes list index i matches pager position i. For example, selecting 1 of three views
        // gives alphas 0.3, 1.0 and 0.3.
        for (int i = 0; i < pageViews.size(); i++) {
            if (position == i) {
                pageViews.get(i).setAlpha(1.0f);
            } else {
                pageViews.get(i).setAlpha(0.3f);
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
