/*
 * Binds a star card in the home page list. The item's HomePageRsp.Card supplies the main image,
 * loaded with FrescoUtil, and a title shown in the tag view, and a tap on the row opens the card's
 * target through Navigator.
 */
package com.iqiyi.mall.fanfan.ui.adapter.main;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.HomePageItem;
import com.iqiyi.mall.fanfan.beans.HomePageRsp;
import com.iqiyi.mall.fanfan.util.Navigator;

public class StarCardHolder extends BaseViewHolder<HomePageAdapter, HomePageItem> {

    @BindView(R.id.sdv_star_img)
    SimpleDraweeView mSimpleDraweeViewStarImg;
    @BindView(R.id.tv_star_tag)
    protected TextView mTextViewStarName;

    public StarCardHolder(View itemView, HomePageAdapter adapter) {
        super(itemView, adapter);
        ButterKnife.bind(this, itemView);
    }

    @Override
    public void bindViewHolder(HomePageItem homePageItem) {
        //  明星信息
        final HomePageRsp.Card card = (HomePageRsp.Card) homePageItem.data;
        FrescoUtil.loadingImage(mSimpleDraweeViewStarImg, card.mainImgUrl);
        // The tag view is hidden for a null or empty title and shown again otherwise; both
        // branches are needed because a recycled view may have been hidden by an earlier card.
        if (TextUtils.isEmpty(card.title)) {
            mTextViewStarName.setVisibility(View.GONE);
        } else {
            mTextViewStarName.setVisibility(View.VISIBLE);
        }
        mTextViewStarName.setText(card.title);

        // The listener is replaced on each bind, so a tap follows the card currently shown.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Navigator.openTarget(mContext, card.target);
            }
        });
    }
}
