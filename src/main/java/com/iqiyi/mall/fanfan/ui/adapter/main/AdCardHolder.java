/*
 * Binds an ad card in the home page list. The item's data is a HomePageRsp.Card whose main image
 * is loaded into the single image view, and a tap anywhere on the row opens the card's target
 * through Navigator.
 */
package com.iqiyi.mall.fanfan.ui.adapter.main;

import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.HomePageItem;
import com.iqiyi.mall.fanfan.beans.HomePageRsp;
import com.iqiyi.mall.fanfan.util.Navigator;

public class AdCardHolder extends BaseViewHolder<HomePageAdapter, HomePageItem> {

    @BindView(R.id.sdv_ad_img)
    SimpleDraweeView mSimpleDraweeViewAdImg;

    public AdCardHolder(View itemView, HomePageAdapter adapter) {
        super(itemView, adapter);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindViewHolder(final HomePageItem homePageItem) {
        // The card is final so the click listener can capture it; any payload other than a Card
        // fails this cast.
        final HomePageRsp.Card card = (HomePageRsp.Card) homePageItem.data;
        FrescoUtil.loadingImage(mSimpleDraweeViewAdImg, card.mainImgUrl);

        // The listener is set on every bind, so a recycled row always opens the card it currently
        // shows.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openTarget(mContext, card.target);
            }
        });
    }
}
