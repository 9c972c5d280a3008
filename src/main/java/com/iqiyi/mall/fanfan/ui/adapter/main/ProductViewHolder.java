/*
 * Binds one product card row of the home feed. It loads the main image and owner avatar through
 * FrescoUtil, fills the tag, title and owner name, and makes the whole row open the card's target.
 */
package com.iqiyi.mall.fanfan.ui.adapter.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.HomePageItem;
import com.iqiyi.mall.fanfan.beans.HomePageRsp;
import com.iqiyi.mall.fanfan.util.Navigator;

public class ProductViewHolder extends BaseViewHolder<HomePageAdapter, HomePageItem> {
    protected SimpleDraweeView productImage;
    protected TextView tagView;
    protected TextView titleView;
    protected SimpleDraweeView ownerAvatar;
    protected TextView ownerName;

    public ProductViewHolder(View itemView, HomePageAdapter adapter) {
        super(itemView, adapter);

        productImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_product_img);
        tagView = (TextView) itemView.findViewById(R.id.tv_tag);
        titleView = (TextView) itemView.findViewById(R.id.tv_product_title);
        ownerAvatar = (SimpleDraweeView) itemView.findViewById(R.id.sdv_owner_avatar);
        ownerName = (TextView) itemView.findViewById(R.id.tv_owner_name);

    }

    @Override
    public void bindViewHolder(HomePageItem item) {
        // The cast assumes HomePageAdapter only routes type 1 items here, whose data is a
        // HomePageRsp.Card.
        final HomePageRsp.Card card = (HomePageRsp.Card) item.data;
        FrescoUtil.loadingImage(productImage, card.mainImgUrl);
        // An empty or null tag hides the tag view. Visibility is set in both branches because a
        // recycled holder may still carry the previous row's state.
        if (TextUtils.isEmpty(card.tag)) {
            tagView.setVisibility(View.GONE);
        } else {
            tagView.setVisibility(View.VISIBLE);
        }
        tagView.setText(card.tag);
        titleView.setText(card.title);
        FrescoUtil.loadingImage(ownerAvatar, card.ownerAvatar);
        ownerName.setText(card.ownerName);

        // A new listener is set on every bind and captures this card, so a recycled row navigates
        // to its current card's target.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Navigator.openTarget(mContext, card.target);
            }
        });
    }
}
