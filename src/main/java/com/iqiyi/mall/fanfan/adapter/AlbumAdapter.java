/*
 * Shows a grid of up to nine photos or three videos, plus one trailing add tile while that limit
 * isn't reached, and sends add, delete and cover taps to an AlbumListener. getItemCount sizes the
 * list, and operatorViewHolder hands each holder the file at its position, or null past the data.
 * ItemViewHolder then binds either a file tile or an add tile. Position 0 is the cover slot: in
 * photo mode it gets a change-cover label and its own click and delete rules.
 */
package com.iqiyi.mall.fanfan.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.view.ArcPregressBar;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.photoalbum.AlbumFile;

import java.util.ArrayList;

public class AlbumAdapter extends RecyclerBaseAdapter<AlbumFile, AlbumAdapter.ItemViewHolder> {
    protected AlbumListener listener;
    /**
     * 1 means photo mode, with a limit of 9 and a cover slot; any other value gets a limit of 3,
     * and 2 shows the video add label. The constructor always overwrites this default.
     */
    protected int mediaType = 1;
    /**
     * Read by each file tile at bind time; when true, the tile starts with its upload mask shown
     * and its progress at 0.
     */
    protected boolean showCover = false;

    public interface AlbumListener {
        void onAddClick(int mediaType, boolean addCover);

        void onDeleteClick(AlbumFile file, int mediaType);

        void onCoverClick();
    }

    public AlbumAdapter(ArrayList<AlbumFile> mData, int mediaType, AlbumListener listener) {
        super(mData);
        this.mediaType = mediaType;
        this.listener = listener;
    }

    public void setShowCover(boolean show) {
        showCover = show;
        // Full rebind, because every visible file tile must check showCover again.
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        int size = (mData != null) ? mData.size() : 0;
        // Adds one slot for the add tile only while below the limit: 4 photos give 5 items, 9
        // photos give 9, 2 videos give 3, and 3 videos give 3.
        int max = 1 == mediaType ? 9 : 3;
        return size < max ? size + 1 : size;
    }

    @Override
    public int getLayoutId(int viewType) {
        // File tiles and add tiles share this one layout; binding switches which part of it is
        // visible.
        return R.layout.vh_award_item;
    }

    @Override
    public ItemViewHolder generateViewHolder(View view, int viewType) {
        return new ItemViewHolder(view, this);
    }

    @Override
    public void operatorViewHolder(ItemViewHolder holder, int position) {
        // The extra slot past the data binds null and so becomes the add tile.
        AlbumFile file = mData.size() > position ? mData.get(position) : null;
        holder.bindViewHolder(file, position);
    }

    public class ItemViewHolder extends BaseViewHolder<AlbumAdapter, AlbumFile> {

        protected View coverLayout;
        protected SimpleDraweeView coverImage;
        protected AppCompatImageView deleteButton;
        protected TextView changeCoverText;
        protected View addLayout;
        protected TextView addText;

        protected View uploadMask;
        protected ArcPregressBar progressBar;

        public ItemViewHolder(View itemView, AlbumAdapter adapter) {
            super(itemView, adapter);
            addLayout = itemView.findViewById(R.id.ll_add);
            coverLayout = itemView.findViewById(R.id.fl_cover);

            addText = itemView.findViewById(R.id.tv_add_pic);
            coverImage = itemView.findViewById(R.id.sdv_cover);
            deleteButton = itemView.findViewById(R.id.iv_del);
            changeCoverText = itemView.findViewById(R.id.tv_change_cover);

            uploadMask = itemView.findViewById(R.id.fl_upload_mask_view);
            progressBar = itemView.findViewById(R.id.cpb_progress);

        }



        @Override
        public void bindViewHolder(final AlbumFile file, int position) {
            if (file == null) {
                bindAddItem(0 == position);
            } else {
                bindFile(file, 0 == position);
                // Progress 0 shows the mask and empties the bar; later calls to setUploadProgress
                // move it on.
                if (AlbumAdapter.this.showCover) {
                    this.setUploadProgress(0);
                }
            }
        }

        /**
         * Only 0 and 100 change the mask, and other values leave it as it was. The bar gets
         * progress divided by 10 with integer division, so 55 sets 5 and 100 sets 10.
         */
        public void setUploadProgress(int progress) {
            if (progress == 0) {
                uploadMask.setVisibility(View.VISIBLE);
            }
            if (100 == progress) {
                this.uploadMask.setVisibility(View.GONE);
            }
            this.progressBar.setProgress(progress / 10);
        }

        protected void bindFile(final AlbumFile file, boolean cover) {
            addLayout.setVisibility(View.GONE);
            coverLayout.setVisibility(View.VISIBLE);
            FrescoUtil.loadingSDImage(coverImage, file.getPath());

            // Drops a click handler the recycled holder may keep from an earlier add or cover
            // binding, so plain file tiles don't react to taps.
            itemView.setOnClickListener(null);
            if (1 == mediaType && cover) {
                changeCoverText.setVisibility(View.VISIBLE);
                // The cover can be deleted only while the count is at most 2: one photo plus the
                // add slot gives 2 and enables it, while two photos plus the add slot give 3 and
                // disable it.
                deleteButton.setEnabled(getItemCount() <= 2);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onCoverClick();
                    }
                });
            } else {
                deleteButton.setEnabled(true);
                changeCoverText.setVisibility(View.GONE);
            }

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onDeleteClick(file, mediaType);
                }
            });
        }


        protected void bindAddItem(final boolean cover) {
            addLayout.setVisibility(View.VISIBLE);
            coverLayout.setVisibility(View.GONE);
            // cover is true only when the list is empty, since the add tile then sits at position
            // 0; it is passed to onAddClick as addCover.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onAddClick(mediaType, cover);
                }
            });
            // Video mode always shows the video label; photo mode uses the cover label on the
            // first tile and the picture label elsewhere.
            if (2 == mediaType) {
                addText.setText(R.string.add_video);
            } else {
                if (cover) {
                    addText.setText(R.string.add_cover);
                } else {
                    addText.setText(R.string.add_pic);
                }
            }
        }

    }

}
