/*
 * Feeds the looping banner carousel. Each position shows one banner, chosen by wrapping the
 * position around the banner list, and a tap on a banner opens its target through Navigator. With
 * two or more banners the reported count is effectively endless, so the carousel can keep
 * scrolling in one direction while the same few banners repeat.
 */
package com.iqiyi.mall.fanfan.ui.adapter.main;

import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.HomePageRsp;
import com.iqiyi.mall.fanfan.util.Navigator;

import java.util.List;

public class BannerAdapter extends RecyclerBaseAdapter<HomePageRsp.Banner, BaseViewHolder> {

    public BannerAdapter(List<HomePageRsp.Banner> mData) {
        super(mData);
    }

    @Override
    public BaseViewHolder generateViewHolder(View view, int viewType) {
        return new BannerViewHolder(view, this);
    }

    @Override
    public void operatorViewHolder(BaseViewHolder holder, int position) {
        // Wraps the adapter position onto the list: with 3 banners, position 7 gives 7 % 3 = 1,
        // which is the second banner. getItemCount reports 0 for an empty list, so no position is
        // bound then.
        holder.bindViewHolder(mData.get(position % mData.size()));
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.vh_main_banner_item;
    }

    @Override
    public int getItemCount() {
        if (mData == null || mData.isEmpty()) {
            return 0;
        }

        // 需要支持循环滚动
        if (mData.size() < 2) {
            return 1;
        } else {
            return Integer.MAX_VALUE;
        }
    }

    /**
     * Holds one banner page; its views are found by id in the constructor rather than through
     * ButterKnife.
     */
    public static class BannerViewHolder extends BaseViewHolder<BannerAdapter, HomePageRsp.Banner> {

        protected SimpleDraweeView imageView;
        protected TextView titleView;
        protected TextView subTitleView;

        public BannerViewHolder(View view, final BannerAdapter adapter) {
            super(view, adapter);
            imageView = (SimpleDraweeView) view.findViewById(R.id.sdv_banner_image);
            titleView = (TextView) view.findViewById(R.id.tv_banner_title);
            subTitleView = (TextView) view.findViewById(R.id.tv_banner_sub_title);
        }

        @Override
        public void bindViewHolder(final HomePageRsp.Banner banner) {
            FrescoUtil.loadingImage(imageView, banner.bottomImgUrl);
            titleView.setText(banner.title);
            subTitleView.setText(banner.subTitle);
            // The listener is replaced on each bind, so a recycled page opens the banner it now
            // shows.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Navigator.openTarget(mContext, banner.target);
                }
            });
        }
    }
}
