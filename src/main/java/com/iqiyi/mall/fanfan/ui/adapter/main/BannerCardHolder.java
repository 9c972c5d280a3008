/*
 * Drives the home page banner card: a horizontal carousel of banners, a row of indicator dots, and
 * a title, subtitle and three product images that describe the selected banner. bindViewHolder
 * copies the item's banner list into the list the carousel adapter was built with, rebuilds the
 * dots, passes the count to the layout manager and then shows banner 0. After that, the layout
 * manager's selection callback calls bindBanner with each new position, which updates the text,
 * the selected dot and the product images. A rebind with a list judged the same is skipped, so the
 * carousel is not reset.
 */
package com.iqiyi.mall.fanfan.ui.adapter.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.view.banner.layoutmanager.BannerLayoutManager;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.HomePageItem;
import com.iqiyi.mall.fanfan.beans.HomePageRsp;
import com.iqiyi.mall.fanfan.util.Navigator;

import java.util.ArrayList;
import java.util.List;

public class BannerCardHolder extends BaseViewHolder<HomePageAdapter, HomePageItem> {

    protected RecyclerView bannerRecycler;
    protected LinearLayout indicatorLayout;

    protected TextView titleText;
    protected TextView subTitleText;
    protected ImageView cornerImage;

    protected SimpleDraweeView productImageA;
    protected SimpleDraweeView productImageB;
    protected SimpleDraweeView productImageC;

    protected BannerLayoutManager bannerLayoutManager;
    protected BannerAdapter bannerAdapter;
    /**
     * This is the one list handed to bannerAdapter; bindViewHolder refills it in place and then
     * notifies the adapter.
     */
    protected List<HomePageRsp.Banner> banners;

    public BannerCardHolder(View view, HomePageAdapter adapter) {
        super(view, adapter);

        bannerRecycler = (RecyclerView) view.findViewById(R.id.rv_banner);
        bannerRecycler.setHasFixedSize(true);

        indicatorLayout = (LinearLayout) view.findViewById(R.id.ll_indicator);

        titleText = (TextView) view.findViewById(R.id.tv_title);
        subTitleText = (TextView) view.findViewById(R.id.tv_sub_title);
        cornerImage = (ImageView) view.findViewById(R.id.iv_right_round_corner);

        productImageA = (SimpleDraweeView) view.findViewById(R.id.sdv_product_a);
        productImageB = (SimpleDraweeView) view.findViewById(R.id.sdv_product_b);
        productImageC = (SimpleDraweeView) view.findViewById(R.id.sdv_product_c);

        // Flips the corner image horizontally.
        cornerImage.setScaleX(-1);

        bannerLayoutManager = new BannerLayoutManager(mContext, 0, 0);
        bannerRecycler.setLayoutManager(bannerLayoutManager);

        bannerLayoutManager.setTimeDelayed(5000);

        banners = new ArrayList<>();
        bannerAdapter = new BannerAdapter(banners);
        bannerRecycler.setAdapter(bannerAdapter);
    }

    @Override
    public void bindViewHolder(HomePageItem homePageItem) {
        // Unchecked cast, since banner-card items carry a List of Banner. Null or empty data
        // returns early and leaves the earlier content on screen.
        List<HomePageRsp.Banner> data = (List<HomePageRsp.Banner>) homePageItem.data;
        if (data == null || data.isEmpty()) {
            return;
        }

        // Binding data judged the same again does not reset the carousel position or the dots.
        if (isSameBanners(data, banners)) {
            return;
        }

        banners.clear();
        banners.addAll(data);
        // The dots are rebuilt before the bindBanner call below, so banner 0's dot can be marked
        // selected among the new children.
        updateIndicators(banners.size());
        bannerLayoutManager.setRealcount(banners.size());
        bannerAdapter.notifyDataSetChanged();
        bindBanner(banners.get(0), 0);
        // A new listener is registered on each real rebind and replaces the earlier one. It
        // indexes banners with the reported position directly, so that position must lie between 0
        // and size minus 1.
        bannerLayoutManager.setOnSelectedViewListener(new BannerLayoutManager.OnSelectedViewListener() {
            @Override
            public void onSelectedView(View view, int position) {
                bindBanner(banners.get(position), position);
            }
        });
    }

    /**
     * Compares only the list sizes and the first banner's bottomImgUrl, so two three-banner lists
     * with the same first image but different later banners count as the same. On the first bind
     * old is empty, so any non-empty list differs by size. A null first image URL in the new list
     * always forces a rebind. now is non-empty when called, and old then has the same size, so
     * get(0) finds an element in both.
     */
    protected boolean isSameBanners(List<HomePageRsp.Banner> now, List<HomePageRsp.Banner> old) {
        if (now.size() != old.size()) {
            return false;
        }
        HomePageRsp.Banner nowBanner = now.get(0);
        HomePageRsp.Banner oldBanner = old.get(0);
        if (nowBanner == null || oldBanner == null) {
            return false;
        }
        if (nowBanner.bottomImgUrl == null || !nowBanner.bottomImgUrl.equals(oldBanner.bottomImgUrl)) {
            return false;
        }
        return true;
    }

    /**
     * Removes the old dots and, for two or more banners, adds one disabled dot per banner and then
     * enables the first. With one banner the layout stays empty, so bindBanner finds no dots to
     * select.
     */
    protected void updateIndicators(int count) {
        indicatorLayout.removeAllViews();
        if (count < 2) {
            return;
        }
        int indicatorItemFixWidth = DeviceUtil.dip2px(13);
        int indicatorSelectHeight = DeviceUtil.dip2px(3);
        for (int i = 0; i < count; i++) {
            View indicator = new View(mContext);
            indicator.setBackgroundResource(R.drawable.bg_banner_indicator_dot);
            int unselectSize = DeviceUtil.dip2px(5);
            // The params start as a 5dp square, but width and height are overwritten below to 13dp
            // by 3dp, so the 5dp value ends up only as the gap before every dot after the first.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(unselectSize, unselectSize);
            if (i != 0) {
                params.leftMargin = unselectSize;
            }
            params.width = indicatorItemFixWidth;
            params.height = indicatorSelectHeight;
            indicator.setEnabled(false);
            indicator.setLayoutParams(params);
            indicatorLayout.addView(indicator);
        }
        // count is at least 2 here, so child 0 exists.
        indicatorLayout.getChildAt(0).setEnabled(true);
    }

    /**
     * Called with 0 on bind and then with each position the layout manager selects; it marks only
     * the dot at that position as selected.
     */
    protected void bindBanner(HomePageRsp.Banner banner, int position) {
        titleText.setText(banner.productTitle);
        subTitleText.setText(banner.productSubTitle);

        for (int i = 0; i < indicatorLayout.getChildCount(); i++) {
            View child = indicatorLayout.getChildAt(i);
            if (i == position) {
                child.setSelected(true);
            } else {
                child.setSelected(false);
            }
        }

        // Product images are bound only when the banner has exactly three products; otherwise the
        // three views keep the images and click targets of the banner shown before.
        if (banner.product != null && banner.product.size() == 3) {
            HomePageRsp.Product productA = banner.product.get(0);
            bindProduct(productImageA, productA);

            HomePageRsp.Product productB = banner.product.get(1);
            bindProduct(productImageB, productB);

            HomePageRsp.Product productC = banner.product.get(2);
            bindProduct(productImageC, productC);
        }
    }

    /**
     * A null view or product leaves that image untouched; otherwise it loads the thumbnail and
     * replaces the click listener with one that opens the product's target.
     */
    protected void bindProduct(SimpleDraweeView product, HomePageRsp.Product productInfo) {
        if (product == null || productInfo == null) {
            return;
        }
        FrescoUtil.loadingImage(product, productInfo.thumbnailUrl);
        product.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openTarget(mContext, productInfo.target);
            }
        });
    }
}
