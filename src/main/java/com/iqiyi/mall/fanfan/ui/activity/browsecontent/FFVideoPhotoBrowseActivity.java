/*
 * Shows two browse pages in a horizontal pager: hottest at index 0 and newest at index 1. Each
 * page is a VideoPhotoBrowseFragment built from the launch parameters. Pull-to-refresh and a
 * double tap on either tab both reload the page currently selected. Page changes and tab clicks
 * recolor the tabs. The activity also hands the fragments a single FFPlayerView through
 * ViewProvider.
 */
package com.iqiyi.mall.fanfan.ui.activity.browsecontent;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.callbacks.ViewProvider;
import com.iqiyi.mall.fanfan.ui.fragment.browse.VideoPhotoBrowseFragment;
import com.iqiyi.mall.player.FFPlayerView;

import java.util.ArrayList;
import java.util.List;

public class FFVideoPhotoBrowseActivity extends FFBaseActivity implements SwipeRefreshLayout.OnRefreshListener, ViewProvider {
    @Override
    public void addListener() {

    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    protected SwipeRefreshLayout refreshLayout;
    protected ViewPager viewPager;
    protected ImageView backIcon;
    protected VideoPagerAdapter pagerAdapter;
    protected TextView hottestTab;
    protected TextView newestTab;
    protected LinearLayout tabsLayout;
    private String category;
    private String scheduleId;
    /**
     * Read in initParams. It decides tab visibility in findViewByIds and is passed to both
     * fragments.
     */
    private boolean fromNews;
    /**
     * Created on the first getView call and returned to every later caller.
     */
    private FFPlayerView playerView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_photo_browse);
    }

    public void refreshCurrentPage() {
        int position = viewPager.getCurrentItem();
        // FragmentPagerAdapter.instantiateItem returns the fragment the pager already holds for
        // that position, or adds the one from getItem. The cast holds because getItem only returns
        // VideoPhotoBrowseFragment.
        VideoPhotoBrowseFragment fragment = (VideoPhotoBrowseFragment) pagerAdapter.instantiateItem(viewPager, position);
        fragment.reload();
    }

    @Override
    public void findViewByIds(View contentView) {
        this.refreshLayout = contentView.findViewById(R.id.refresh_layout);
        // Swipe-to-refresh goes through onRefresh to refreshCurrentPage.
        refreshLayout.setOnRefreshListener(this);

        this.viewPager = contentView.findViewById(R.id.view_pager);
        this.backIcon = (ImageView)contentView.findViewById(R.id.icon_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        this.tabsLayout = contentView.findViewById(R.id.ll_tabs);
        // INVISIBLE keeps the tab row's space.
        tabsLayout.setVisibility(fromNews ? View.INVISIBLE : View.VISIBLE);
        this.newestTab = contentView.findViewById(R.id.tv_newest);
        this.hottestTab = contentView.findViewById(R.id.tv_hottest);

        // One detector is shared by both tabs, so a double tap on either tab reloads the page
        // currently selected, whichever tab was tapped.
        GestureDetector gd = new GestureDetector(getBaseContext(),new GestureDetector.SimpleOnGestureListener(){
            //双击的第二下Touch down时触发
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                refreshCurrentPage();
                return super.onDoubleTap(e);
            }
        });

        hottestTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning the detector's result lets touches it does not consume reach the tab's
                // own handling.
                return gd.onTouchEvent(event);
            }
        });

        newestTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gd.onTouchEvent(event);
            }
        });

        // The adapter builds its fragments right away, so they carry the scheduleId, category and
        // fromNews values stored before this point.
        pagerAdapter = new VideoPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                updateTabColors(position);
                if (pagerAdapter != null) {
                    // Any page selection turns pull-to-refresh back on.
                    setRefreshEnabled(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    public void initParams() {
        Bundle bundle = getIntent().getBundleExtra("param");
        if (null != bundle) {
            fromNews = bundle.getBoolean("KEY_FROM_NEWS", false);
            // In news mode scheduleId is left unset.
            if (!fromNews) {
                scheduleId = bundle.getString("KEY_SCHEDULE_ID");
            }
            category = bundle.getString("KEY_CATEGORY");
        }
    }

    /**
     * Position 0 makes hottest white and newest c34, and position 1 reverses them.
     */
    private void updateTabColors(int position) {
        if (newestTab != null) {
            newestTab.setTextColor(getResources().getColor(position == 1 ? R.color.white : R.color.c34));
        }

        if (hottestTab != null) {
            hottestTab.setTextColor(getResources().getColor(position == 0 ? R.color.white : R.color.c34));
        }
    }

    private class VideoPagerAdapter extends FragmentPagerAdapter {
        private List<VideoPhotoBrowseFragment> fragments;

        public VideoPagerAdapter(FragmentManager fm) {
            super(fm);
            initFragments();
        }

        private void initFragments() {
            if (fragments == null) {
                fragments = new ArrayList<>();
            }
            fragments.clear();

            // Two fragments matching the two tabs: index 0 gets key_type "1" and index 1 gets "2".
            // Each one reports item actions to this activity.
            for (int i = 0; i < 2; i++) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_SCHEDULE_ID", scheduleId);
                bundle.putString("KEY_CATEGORY", category);
                bundle.putBoolean("KEY_FROM_NEWS", FFVideoPhotoBrowseActivity.this.fromNews);
                bundle.putString("key_type", (i == 1? "2" : "1"));

                VideoPhotoBrowseFragment fragment = VideoPhotoBrowseFragment.newInstance(bundle);
                fragment.setItemActionListener(FFVideoPhotoBrowseActivity.this);

                fragments.add(fragment);
            }
        }

        @Override
        public VideoPhotoBrowseFragment getItem(int position) {
            return this.fragments.get(position);
        }

        @Override
        public int getCount() {
            // Fixed at 2 to match the list built in initFragments.
            return 2;
        }
    }

    /**
     * Recolors at once, even if viewPager is null, rather than waiting for onPageSelected.
     */
    public void onHottestClick(View v) {
        if (viewPager != null) {
            viewPager.setCurrentItem(0, true);
        }
        updateTabColors(0);
    }

    public void onNewestClick(View v) {
        if (viewPager != null) {
            viewPager.setCurrentItem(1, true);
        }
        updateTabColors(1);
    }

    @Override
    public void onRefresh() {
        refreshCurrentPage();
    }

    /**
     * Does nothing until the refresh layout has been found.
     */
    public void setRefreshEnabled(boolean enabled) {
        if (refreshLayout != null) {
            refreshLayout.setEnabled(enabled);
        }
    }

    @Override
    public FFPlayerView getView() {
        if (playerView == null) {
            playerView = new FFPlayerView(FFVideoPhotoBrowseActivity.this);
        }
        return playerView;
    }
}
