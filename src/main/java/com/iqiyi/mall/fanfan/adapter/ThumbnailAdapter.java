/*
 * Shows BrowseConent thumbnails in a strip and marks the selected one through each item's isSelect
 * flag. selectItem clears the flag on every item, sets it on one index and rebinds everything.
 * Binding then copies isSelect into the container's selected state. A tap on a thumbnail sends the
 * bound position to the OnThumbnailSelectListener set through setOnItemSelectListener.
 */
package com.iqiyi.mall.fanfan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.BrowseConent;

import java.util.Iterator;
import java.util.List;

public class ThumbnailAdapter extends RecyclerBaseAdapter<BrowseConent, ThumbnailAdapter.ThumbnailViewHolder> {

    protected Context context;

    public ThumbnailAdapter(Context context, List<BrowseConent> data) {
        super(data);
        this.context = context;
    }

    /**
     * Null or empty data, or an index outside 0 to size-1, returns with no change. For example,
     * with three items an index of 3 or -1 is ignored.
     */
    public void selectItem(int index) {
        if (null == mData || mData.size() == 0) return;
        if (index >= mData.size()) return;
        if(0>index) return;

        try {
            // All flags are cleared first, so after this call only the chosen index is marked.
            Iterator<BrowseConent> iterator = mData.iterator();
            while (iterator.hasNext()) {
                iterator.next().isSelect = false;
            }

            mData.get(index).isSelect = true;

            // A full rebind repaints both the old and the new selection.
            notifyDataSetChanged();
        } catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public ThumbnailViewHolder generateViewHolder(View convertView, int viewType) {
        return new ThumbnailViewHolder(convertView);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.view_thumbnail;
    }

    @Override
    public void operatorViewHolder(final ThumbnailViewHolder holder, final int position) {
        BrowseConent t = mData.get(position);

        // A null element is skipped, so the recycled view keeps its previous image and selected
        // state.
        if (null == t) return;

        if (!TextUtils.isEmpty(t.thumbUrl)) {
            FrescoUtil.loadingImage(holder.thumb, t.thumbUrl);
        } else {
            FrescoUtil.showImageResource(context, holder.thumb, R.drawable.shape_thumbnail_bg);
        }

        // The container's selected state mirrors isSelect.
        holder.container.setSelected(t.isSelect);

        // A new listener is attached on every bind and captures the position at bind time. The
        // field is read at click time, so a listener set after binding still gets taps.
        holder.thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (null != listener) {
                    listener.onItemSelect(position);
                }

            }
        });

    }

    public static class ThumbnailViewHolder extends RecyclerView.ViewHolder {

        protected SimpleDraweeView thumb;
        protected RelativeLayout container;

        public ThumbnailViewHolder(View convertView) {
            super(convertView);

            this.thumb = (SimpleDraweeView) convertView.findViewById(R.id.sdv_thumb);
            this.container = (RelativeLayout) convertView.findViewById(R.id.container);

        }

    }

    /**
     * Null until set. Taps are ignored while it is null.
     */
    private OnThumbnailSelectListener listener;

    public void setOnItemSelectListener(OnThumbnailSelectListener listener) {
        this.listener = listener;
    }

    public interface OnThumbnailSelectListener {
        void onItemSelect(int index);
    }

}
