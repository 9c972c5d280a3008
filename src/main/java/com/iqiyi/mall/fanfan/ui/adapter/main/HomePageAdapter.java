/*
 * Builds the home feed as a flat list of HomePageItem entries, each pairing an integer view type
 * with its payload, and maps those types to layouts and view holders. buildItems appends a
 * divider, then an optional banner row with its own divider, then one row plus a divider for each
 * card whose type string is recognised. replaceItems clears the list first, while refresh appends
 * to what is already there. The RecyclerView side calls getItemViewType, getLayoutId and
 * generateViewHolder with the same type numbers, so each number must agree across buildItems and
 * both switches.
 */
package com.iqiyi.mall.fanfan.ui.adapter.main;

import android.view.View;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.HomePageItem;
import com.iqiyi.mall.fanfan.beans.HomePageRsp;

import java.util.List;

public class HomePageAdapter extends RecyclerBaseAdapter<HomePageItem, BaseViewHolder> {

    /**
     * Clears and builds mData at construction, so the list is filled before the adapter is
     * attached.
     */
    public HomePageAdapter(List<HomePageRsp.Banner> banners, List<HomePageRsp.Card> cards, boolean isRecommendCard) {
        replaceItems(banners, cards, isRecommendCard);
    }

    /**
     * Calls buildItems without clearing, so new rows follow the existing ones. For example, two
     * refreshes with one SINGLE card and no banners leave six rows: divider, product, divider,
     * divider, product, divider.
     */
    public void refresh(List<HomePageRsp.Banner> banners, List<HomePageRsp.Card> cards, boolean isRecommendCard) {
        buildItems(banners, cards,isRecommendCard);
    }

    public void buildItems(List<HomePageRsp.Banner> banners, List<HomePageRsp.Card> cards, boolean isRecommendCard) {
        addItem(mData, 5, null);//分割线
        if (banners != null && !banners.isEmpty()) {
            addItem(mData, 0, banners);
            addItem(mData, 5, null);//分割线
        }

        // cards and each card.type must be non-null, because both are dereferenced directly.
        // Matching ignores case, so "single" counts as SINGLE. An unrecognised type hits continue
        // before the trailing divider, so it adds no row at all.
        for(HomePageRsp.Card card : cards){
            if(card.type.compareToIgnoreCase("SINGLE") == 0) {
                addItem(mData, 1, card);
            } else if (card.type.compareToIgnoreCase("AD") == 0) {
                    addItem(mData, 6, card);
            } else if(card.type.compareToIgnoreCase("STAR_PARTNER") == 0) {
                addItem(mData, 3, card);
            } else if(card.type.compareToIgnoreCase("IP_PARTNER") == 0) {
                addItem(mData, 7, card);
            } else {
                continue;
            }
            addItem(mData, 5, null);//分割线
        }
    }

    public void  replaceItems(List<HomePageRsp.Banner> banners, List<HomePageRsp.Card> cards, boolean isRecommendCard) {
        mData.clear();
        buildItems(banners, cards,isRecommendCard);
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the type stored by addItem, which the framework then passes back to getLayoutId
        // and generateViewHolder.
        return mData.get(position).type;
    }

    @Override
    public void operatorViewHolder(BaseViewHolder holder, int position) {
        holder.bindViewHolder(mData.get(position));
    }

    @Override
    public BaseViewHolder generateViewHolder(View view, int viewType) {
        BaseViewHolder holder = null;
        // A type without a case leaves holder null. buildItems only emits 0, 1, 3, 5, 6 and 7, and
        // each of those has a case here.
        switch (viewType){
            case 0:
                holder = new BannerCardHolder(view, this);
                break;
            case 1:
                holder = new ProductViewHolder(view, this);
                break;
            case 3:
                holder = new StarCardHolder(view, this);
                break;
            case 5:
                holder = new BaseViewHolder<>(view, this);
                break;
            case 6:
                holder = new AdCardHolder(view, this);
                break;
            case 4:
                holder = new CustomTitleHolder(view, this);
                break;
            case 7:
                holder = new IpPartnerViewHolder(view, this);
                break;
        }
        return holder;
    }

    protected static void addItem(List<HomePageItem> list, int type, Object object) {
        HomePageItem item = new HomePageItem();
        item.type = type;
        item.data = object;
        list.add(item);
    }

    @Override
    public int getLayoutId(int itemType) {
        // An itemType with no case returns 0, which is not a valid resource id.
        int resId = 0;
        switch (itemType) {
            case 0:
                resId = R.layout.vh_main_banner;
                break;
            case 1:
                resId = R.layout.vh_main_product;
                break;
            case 3:
                resId = R.layout.vh_main_star_card;
                break;
            case 5:
                resId = R.layout.vh_main_divider_line;
                break;
            case 6:
                resId = R.layout.vh_main_ad_card;
                break;
            case 4:
                resId = R.layout.vh_main_card;
                break;
            case 7:
                resId = R.layout.vh_main_ip_partner;
                break;

        }
        return resId;
    }
}
