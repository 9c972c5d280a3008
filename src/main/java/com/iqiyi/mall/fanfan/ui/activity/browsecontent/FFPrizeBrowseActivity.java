/*
 * Loads a list of awards and shows one per page in a vertical pager. Data comes from the prize
 * presenter by schedule id, or in news mode from the news presenter, whose items are converted
 * into award items. Both paths end in showPrizes, which builds a fragment per award and installs a
 * page listener. While the user drags, that listener shows either a pull-up or a pull-down hint,
 * switching between the "pull" and "release" wording as the drag grows. Once the pager settles,
 * both hints are hidden.
 */
package com.iqiyi.mall.fanfan.ui.activity.browsecontent;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.google.gson.Gson;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.view.VerticalViewPager;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.BrowseConentReq;
import com.iqiyi.mall.fanfan.beans.BrowseNewsItem;
import com.iqiyi.mall.fanfan.beans.BrowseNewsRsp;
import com.iqiyi.mall.fanfan.beans.BrowsePrizeItem;
import com.iqiyi.mall.fanfan.beans.BrowsePrizeRsp;
import com.iqiyi.mall.fanfan.beans.PrizeContent;
import com.iqiyi.mall.fanfan.beans.PrizeResource;
import com.iqiyi.mall.fanfan.presenter.BrowseNewsPresenter;
import com.iqiyi.mall.fanfan.presenter.BrowsePrizePresenter;
import com.iqiyi.mall.fanfan.ui.customviews.BrowsePrizeFragment;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/ACTIVITY_PRIZE_BROWSE")
public class FFPrizeBrowseActivity extends FFBaseActivity {
    @Override
    public void addListener() {

    }

    protected VerticalViewPager mViewPager;
    protected TextView mPullDownText;
    protected TextView mPullUpText;
    protected LinearLayout mPullUpLayout;
    protected LinearLayout mPullDownLayout;

    protected String mScheduleId;
    protected BrowsePrizePresenter mPrizePresenter;
    protected BrowseNewsPresenter mNewsPresenter;
    /**
     * When true, initParams returns before reading KEY_SCHEDULE_ID, so mScheduleId stays null and
     * loadPrizes uses the news request.
     */
    protected boolean mFromNews;
    /**
     * Set when a drag starts and cleared when the pager settles. Hints are updated only while it
     * is true.
     */
    protected boolean isDragging;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_prize_browse);
    }

    @Override
    public void findViewByIds(View contentView) {
        this.mViewPager = contentView.findViewById(R.id.verticalViewPager);
        this.mPullDownText = contentView.findViewById(R.id.tv_pull_down);
        this.mPullUpText = contentView.findViewById(R.id.tv_pull_up);
        this.mPullUpLayout = contentView.findViewById(R.id.ll_pull_up);
        this.mPullDownLayout = contentView.findViewById(R.id.ll_pull_down);
    }

    @Override
    public void initParams() {
        Bundle bundle = getIntent().getBundleExtra("param");
        if (null == bundle) return;
        mFromNews = bundle.getBoolean("KEY_FROM_NEWS", false);
        if (mFromNews) {
            return;
        }
        mScheduleId = bundle.getString("KEY_SCHEDULE_ID");
    }

    @Override
    public void fetchPageData() {
        loadPrizes();
    }

    private void loadPrizes() {
        // Without a network the no-network UI is shown and no request is made.
        if (!DeviceUtil.isNetworkConnected()) {
            showNoNetWorkUI(null);
            return;
        }

        showLoading();
        if (mFromNews) {
            // The presenter is created once and reused on reload.
            if (null == mNewsPresenter) {
                mNewsPresenter = new BrowseNewsPresenter();
            }
            BrowseConentReq req = new BrowseConentReq();
            req.starId = UserInfoGetter.getInstance().getStarId();
            // News mode sends the star id and the category string "4" instead of a schedule id.
            req.category = 4 + "";
            mNewsPresenter.browseNews(req, new BrowseNewsPresenter.BrowseNewsListener() {
                @Override
                public void returnBrowseNewsRsp(BrowseNewsRsp rsp) {
                    // An empty news response becomes null here, which showPrizes turns into the
                    // empty UI.
                    BrowsePrizeRsp prizeRsp = convertNewsToPrizes(rsp);
                    showPrizes(prizeRsp);
                }

                @Override
                public void returnBrowseNewsRspFailed(String code) {
                    hideLoading();
                    showErrorResponeseUI(null);
                }
            });
            return;
        }
        if (null == mPrizePresenter) {
            mPrizePresenter = new BrowsePrizePresenter();
        }

        BrowseConentReq req = new BrowseConentReq();
        req.scheduleId = mScheduleId;
        mPrizePresenter.browsePrize(req, new BrowsePrizePresenter.BrowsePrizeListener() {
            @Override
            public void returnBrowsePrizeSuccess(BrowsePrizeRsp rsp) {
                showPrizes(rsp);
            }

            @Override
            public void returnBrowsePrizeFailed(String code) {
                hideLoading();
                showErrorResponeseUI(null);
            }
        });
    }

    private void showPrizes(BrowsePrizeRsp rsp) {
        hideLoading();

        // A null response, null awards or zero awards all show the empty UI. This also guarantees
        // the adapter gets a non-empty list.
        if (null == rsp || null == rsp.awards || rsp.awards.size() == 0) {
            showEmptyUI(null);
            return;
        }

        // A new adapter and listener replace the old ones on every load, for example after reload.
        PrizePagerAdapter adapter = new PrizePagerAdapter(getSupportFragmentManager(), rsp);
        mViewPager.setAdapter(adapter);
        mViewPager.setOverScrollMode(View.OVER_SCROLL_ALWAYS);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                if (!isDragging) {
                    return;
                }
                // With standard ViewPager reporting, dragging back toward an earlier page gives
                // that page's index with an offset falling from 1 toward 0. At 0.7 or below the
                // release wording shows, and between 0.7 and 0.9 the pull wording shows. For
                // example, 0.8 shows the pull tip and 0.6 the release tip, while above 0.9 nothing
                // changes.
                if (position < mViewPager.getCurrentItem()) {
                    if (positionOffset <= 0.7) {
                        updatePullDownHint(true);
                    } else if (positionOffset <= 0.9){
                        updatePullDownHint(false);
                    }
                } else {
                    // Dragging forward gives the current index with an offset rising from 0. From
                    // 0.3 the release wording shows, between 0.1 and 0.3 the pull wording shows,
                    // and below 0.1 the hint is left as it was.
                    if (positionOffset >= 0.3f) {
                        updatePullUpHint(true);
                    } else if (positionOffset >= 0.1f) {
                        updatePullUpHint(false);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                switch (state) {
                    case ViewPager.SCROLL_STATE_IDLE:
                        break;
                    case ViewPager.SCROLL_STATE_DRAGGING:
                        FFPrizeBrowseActivity.this.isDragging = true;
                        break;
                    // Settling hides both hints and stops further hint updates until the next
                    // drag.
                    case ViewPager.SCROLL_STATE_SETTLING:
                        FFPrizeBrowseActivity.this.isDragging = false;
                        FFPrizeBrowseActivity.this.mPullUpLayout.setVisibility(View.GONE);
                        FFPrizeBrowseActivity.this.mPullDownLayout.setVisibility(View.GONE);
                        break;
                }
            }
        });
    }

    /**
     * Shows only the pull-up hint. doReleaseNow swaps both the arrow, which goes on the right of
     * the text, and the text between the release tip and the pull tip.
     */
    private void updatePullUpHint(boolean doReleaseNow) {
        mPullUpLayout.setVisibility(View.VISIBLE);
        mPullDownLayout.setVisibility(View.GONE);
        Drawable upDrawable = getResources().getDrawable(doReleaseNow ? R.mipmap.ic_arrow_down : R.mipmap.ic_arrow_up);
        mPullUpText.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
        mPullUpText.setCompoundDrawablePadding(DeviceUtil.dip2px(3));
        mPullUpText.setText(doReleaseNow ? R.string.prize_pull_up_release_tips : R.string.prize_pull_up_tips);
    }

    /**
     * Mirror of updatePullUpHint for the pull-down hint, with the arrow choice reversed.
     */
    private void updatePullDownHint(boolean doReleaseNow) {
        mPullDownLayout.setVisibility(View.VISIBLE);
        mPullUpLayout.setVisibility(View.GONE);
        Drawable upDrawable = getResources().getDrawable(doReleaseNow ? R.mipmap.ic_arrow_up : R.mipmap.ic_arrow_down);
        mPullDownText.setCompoundDrawablesWithIntrinsicBounds(null, null, upDrawable, null);
        mPullDownText.setCompoundDrawablePadding(DeviceUtil.dip2px(3));
        mPullDownText.setText(doReleaseNow ? R.string.prize_pull_down_release_tips : R.string.prize_pull_down_tips);
    }

    /**
     * Builds every page fragment up front, one per award. Each fragment gets the award serialized
     * with Gson and the schedule id.
     */
    private class PrizePagerAdapter extends FragmentPagerAdapter {
        protected List<BrowsePrizeItem> prizeItems;
        protected List<BrowsePrizeFragment> fragments;

        public PrizePagerAdapter(FragmentManager fm, BrowsePrizeRsp prizeRsp) {
            super(fm);

            this.prizeItems = prizeRsp.awards;
            if (null != prizeItems && prizeItems.size() > 0) {
                // addFooter runs on the last award before the loop serializes it. Whatever it
                // changes therefore reaches only the last page's JSON.
                prizeItems.get(prizeItems.size() - 1).addFooter();
            }
            if (fragments == null) {
                fragments = new ArrayList<>();
            }
            fragments.clear();
            for (BrowsePrizeItem item : prizeItems) {
                Bundle bundle = new Bundle();
                bundle.putString("KEY_CONTENT", new Gson().toJson(item));
                bundle.putString("KEY_SCHEDULE_ID", mScheduleId);
                BrowsePrizeFragment fragment = BrowsePrizeFragment.newInstance(bundle);
                fragments.add(fragment);
            }
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            // Equals the fragments list size, since the constructor adds exactly one fragment per
            // item.
            return prizeItems.size();
        }
    }

    /**
     * Re-runs the full load, including the network check and the loading view.
     */
    public void reload() {
        loadPrizes();
    }

    /**
     * Copies each news item into an award: id, likes, selfLike, and text as the name. Each of its
     * resources becomes a content entry with type, tvid, uri, height and width. For example, 3
     * news items with 2 resources each give 3 awards holding 2 contents each. Null or empty
     * contents return null.
     */
    public BrowsePrizeRsp convertNewsToPrizes(BrowseNewsRsp newsRsp) {
        if (null == newsRsp || null == newsRsp.contents || newsRsp.contents.size() == 0) {
            return null;
        }

        BrowsePrizeRsp prizeRsp = new BrowsePrizeRsp();
        prizeRsp.awards = new ArrayList<>();

        for (BrowseNewsItem newsItem : newsRsp.contents) {
            BrowsePrizeItem prize = new BrowsePrizeItem();
            prize.awardId = newsItem.id;
            prize.likes = newsItem.likes;
            prize.selfLike = newsItem.selfLike;
            prize.name = newsItem.text;

            prize.content = new ArrayList<>();
            for (PrizeResource resource: newsItem.resource) {
                PrizeContent content = new PrizeContent();
                content.type = resource.type;
                content.tvid = resource.tvid;
                content.uri = resource.uri;
                content.height = resource.height;
                content.width = resource.width;
                prize.content.add(content);
            }

            prizeRsp.awards.add(prize);
        }
        return prizeRsp;
    }
}
