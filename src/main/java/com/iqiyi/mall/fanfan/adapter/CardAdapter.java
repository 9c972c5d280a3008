/*
 * Binds a list of Card objects to one fixed item layout, where each row shows a category icon, a
 * count text and a cover image loaded through FrescoUtil. operatorViewHolder picks the icon from
 * the card's category string. It also wires a click on the cover to the optional
 * OnCardClickListener, which receives only that category.
 */
package com.iqiyi.mall.fanfan.adapter;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.Card;

import java.util.List;

public class CardAdapter extends RecyclerBaseAdapter<Card, CardAdapter.CardViewHolder> {

    protected OnCardClickListener listener;


    /**
     * The Context argument is not stored; only the list is handed to the base adapter.
     */
    public CardAdapter(Context mContext, List<Card> mData) {
        super(mData);
    }

    @Override
    public void operatorViewHolder(CardViewHolder holder, int position) {
        // A null entry is skipped, so its recycled views keep whatever they showed last.
        final Card card = mData.get(position);

        if (null == card) return;

        // Category "1", and any unknown or null category, keeps this default icon; "2", "3" and
        // "4" each switch to their own icon.
        int iconRes = R.mipmap.ffs_sgtp; // Default 图片

        if ("1".equals(card.category)){

        } else if ("2".equals(card.category)){
            iconRes = R.mipmap.ffs_sg_video;
        } else if ("3".equals(card.category)){
            iconRes = R.mipmap.ffs_sg_fashion;
        } else if ("4".equals(card.category)) {
            iconRes = R.mipmap.ffs_sg_prize;
        }

        holder.categoryIcon.setBackgroundResource(iconRes);
        holder.countText.setText(card.count);

        FrescoUtil.loadingImage(holder.coverImage, card.cover);

        holder.coverImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read when the click happens, so setListener may be called
                // after rows are bound.
                if (null != listener) listener.onCardClick(card.category);
            }
        });

    }

    @Override
    public CardViewHolder generateViewHolder(View itemView, int viewType) {
        return new CardViewHolder(itemView, viewType);
    }

    public void setListener(OnCardClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.view_schedule_detail_card_item;
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder{

        protected TextView countText;
        protected SimpleDraweeView coverImage;
        protected ImageView categoryIcon;

        /**
         * The view type is ignored, and every row looks up the same three view ids.
         */
        public CardViewHolder(View itemView, int viewType){
            super(itemView);
            countText = itemView.findViewById(R.id.tv_card_text);
            coverImage = itemView.findViewById(R.id.sdv_card_bg);
            categoryIcon = itemView.findViewById(R.id.iv_card_category);
        }
    }

    public static interface OnCardClickListener{

        void onCardClick(String category);
    }
}
