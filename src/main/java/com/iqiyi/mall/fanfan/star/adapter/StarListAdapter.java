/*
 * Adapter that shows each StarInfo as an avatar and name in view_star_item and reports taps
 * through an optional OnItemSelectListener. getLayoutId and generateViewHolder supply the row
 * layout and holder, and operatorViewHolder fills a row from mData. StarViewHolder looks up its
 * three views once when the holder is created.
 */
package com.iqiyi.mall.fanfan.star.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.StarInfo;

import java.util.List;

public class StarListAdapter extends RecyclerBaseAdapter<StarInfo, StarListAdapter.StarViewHolder> {

    protected Context context;

    public interface OnItemSelectListener {
        void onItemSelect(int position);
    }

    public StarListAdapter(Context context, List<StarInfo> data) {
        super(data);
        this.context = context;
    }

    @Override
    public void operatorViewHolder(StarViewHolder holder, final int position) {
        // A null entry leaves the row as it is and attaches no new click listener.
        StarInfo starInfo = mData.get(position);
        if (starInfo == null) {
            return;
        }
        // A showMore entry shows the ffs_morestar_icon image and its name is not set. Otherwise
        // the remote avatar is loaded, or the iom_touxiang placeholder if the URL is empty.
        if (starInfo.showMore) {
            FrescoUtil.showImageResource(context, holder.avatar, R.mipmap.ffs_morestar_icon);
        } else {
            if (!TextUtils.isEmpty(starInfo.avatar)) {
                FrescoUtil.loadingImage(holder.avatar, starInfo.avatar);
            } else {
                FrescoUtil.showImageResource(context, holder.avatar, R.mipmap.iom_touxiang);
            }
            holder.nameText.setText(starInfo.name);
        }
        // The position is captured at bind time, while the listener field is read at click time,
        // so a listener set after binding still receives taps.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (itemSelectListener != null) {
                    itemSelectListener.onItemSelect(position);
                }
            }
        });
    }

    @Override
    public StarViewHolder generateViewHolder(View view, int viewType) {
        return new StarViewHolder(view);
    }

    private OnItemSelectListener itemSelectListener;

    public void setItemSelectListener(OnItemSelectListener selectListener) {
        this.itemSelectListener = selectListener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.view_star_item;
    }

    public static class StarViewHolder extends RecyclerView.ViewHolder {

        protected SimpleDraweeView avatar;
        protected TextView nameText;
        protected RelativeLayout container;

        public StarViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.sdv_star);
            nameText = itemView.findViewById(R.id.tv_star_name);
            container = itemView.findViewById(R.id.container);
        }
    }
}
