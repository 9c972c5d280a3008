/*
 * Feeds a RecyclerView of banner images. Each row inflates the banner image layout and loads its
 * URL string into a SimpleDraweeView through FrescoUtil. Taps report the list index to an optional
 * BannerLayout click listener. The image list is held by reference, and a null list yields zero
 * rows.
 */
package com.iqiyi.iqmall.banner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.iqmall.R;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.view.banner.BannerLayout;

import java.util.List;

public class BannerImageAdapter extends RecyclerView.Adapter<BannerImageAdapter.BannerImageViewHolder> {

    private List<String> images;
    private BannerLayout.OnBannerItemClickListener itemClickListener;


    /**
     * The context argument is ignored because layouts are inflated with the parent's context. The
     * list is kept by reference, so later edits to it show up only after the adapter is notified.
     */
    public BannerImageAdapter(Context context, List<String> images) {
        this.images = images;
    }

    class BannerImageViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        BannerImageViewHolder(View itemView) {
            super(itemView);
            image = itemView.findViewById(R.id.image);
        }
    }

    @Override
    public int getItemCount() {
        if (null != images) {
            return images.size();
        } else {
            return 0;
        }
    }

    @Override
    public void onBindViewHolder(BannerImageViewHolder holder, int position) {
        // This guard keeps a null or empty list away from the modulo below, where a size of zero
        // would throw ArithmeticException.
        if (null != images && !images.isEmpty()) {
            // positions wrap around so the banner can scroll endlessly
            final int pos = position % images.size();
            String image = images.get(pos);
            SimpleDraweeView draweeView = holder.image;
            FrescoUtil.loadingImage(draweeView, image);
            // Each bind sets a fresh listener, which replaces whatever a recycled view held, so
            // taps report this row's pos. The field is read at click time, so a listener assigned
            // after binding still gets the event.
            draweeView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != itemClickListener) {
                        itemClickListener.onItemClick(pos);
                    }
                }
            });
        }
    }

    @Override
    public BannerImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        return new BannerImageViewHolder(
                LayoutInflater.from(parent.getContext()).inflate(R.layout.iqmall_view_banner_image, parent, false));
    }

}
