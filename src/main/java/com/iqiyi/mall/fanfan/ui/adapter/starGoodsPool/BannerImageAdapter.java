/*
 * Feeds the pages of a banner carousel from a list of image URLs. Each page inflates an image
 * layout and loads its URL through Fresco, and taps are reported by list index to an optional
 * banner click listener. The list is held by reference and may be null, which gives zero pages.
 */
package com.iqiyi.mall.fanfan.ui.adapter.starGoodsPool;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.view.banner.BannerLayout;
import com.iqiyi.mall.fanfan.R;

import java.util.List;

public class BannerImageAdapter extends RecyclerView.Adapter<BannerImageAdapter.BannerImageViewHolder> {
    private List<String> images;
    private BannerLayout.OnBannerItemClickListener itemClickListener;

    public BannerImageAdapter(Context context, List<String> list) {
        this.images = list;
    }

    @Override
    public int getItemCount() {
        return images != null ? images.size() : 0;
    }

    public void setOnItemClickListener(BannerLayout.OnBannerItemClickListener listener) {
        this.itemClickListener = listener;
    }

    @Override
    public BannerImageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        return new BannerImageViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.view_banner_image, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(BannerImageViewHolder viewHolder, int position) {
        if (images != null && !images.isEmpty()) {
            // The modulo keeps the index inside the list: with 3 images, position 4 maps to index
            // 1, and a tap on that page reports 1.
            final int index = position % images.size();
            final String url = images.get(index);
            SimpleDraweeView imageView = viewHolder.imageView;
            FrescoUtil.loadingImage(imageView, url);
            // The listener field is read when the tap happens, so a listener set after binding
            // still takes effect. With no listener set, taps are ignored.
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(index);
                    }
                }
            });
        }
    }

    /**
     * Holds the page's image view, found by id in view_banner_image.
     */
    class BannerImageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView imageView;

        BannerImageViewHolder(View itemView) {
            super(itemView);
            imageView = itemView.findViewById(R.id.image);
        }
    }
}
