/*
 * Shows AlbumFile items as story rows, each with a cover image, a gif flag, a create-or-edit
 * action and an upload mask with a progress bar. Each holder keeps the file it last bound. Its
 * click handler sends that file to the adapter's onEditClick or onDeleteClick, which pass it on to
 * the OnAlbumActionListener from the constructor. The showProgress flag belongs to the adapter and
 * is read by every holder while binding. Changing it rebinds all rows, so with the flag on, each
 * newly bound row starts at progress zero with its mask shown.
 */
package com.iqiyi.mall.fanfan.adapter;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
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

public class StoryAlbumAdapter extends RecyclerBaseAdapter<AlbumFile, StoryAlbumAdapter.AlbumViewHolder> {

    /**
     * May be null. Both click handlers then return without doing anything.
     */
    protected OnAlbumActionListener listener ;

    /**
     * Only when this is true does bindViewHolder reset a row's progress to 0.
     */
    protected boolean showProgress = false ;

    public StoryAlbumAdapter(ArrayList<AlbumFile> data, OnAlbumActionListener listener){
        super(data);
        this.listener = listener ;
    }

    public void setShowProgress(boolean show){
        this.showProgress = show ;
        // Rebinds every visible row so each one picks up the new flag value.
        notifyDataSetChanged();
    }

    public interface OnAlbumActionListener{
        void onDelete(AlbumFile file);

        void onEdit(AlbumFile file);
    }

    public void onDeleteClick(AlbumFile file){
        // The file can be null if the clicked holder has never accepted a valid item.
        if(listener==null) return ;
        listener.onDelete(file);
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.vh_story_item;
    }

    @Override
    public AlbumViewHolder generateViewHolder(View convertView, int viewType) {
        return new AlbumViewHolder(convertView,this);
    }

    @Override
    public void operatorViewHolder(AlbumViewHolder holder, int position) {
        // The position indexes the backing list directly, with no bounds or null check of its own.
        holder.bindViewHolder(mData.get(position));
    }

    public void onEditClick(AlbumFile file){
        if(listener==null) return ;
        listener.onEdit(file);
    }

    /**
     * A non-static inner class, so binding can read the outer adapter's showProgress.
     */
    public class AlbumViewHolder extends BaseViewHolder<StoryAlbumAdapter, AlbumFile> implements View.OnClickListener{

        protected SimpleDraweeView cover ;

        protected AppCompatImageView deleteButton ;

        protected View operLayout ;

        protected ImageView operIcon ;

        protected TextView operText ;

        protected View gifFlag ;

        protected View uploadMask ;

        protected ArcPregressBar progressBar ;

        public AlbumViewHolder(View itemView, StoryAlbumAdapter adapter){
            super(itemView,adapter);
            this.cover = (SimpleDraweeView) itemView.findViewById(R.id.sdv_cover);
            this.deleteButton = (AppCompatImageView) itemView.findViewById(R.id.iv_del);
            this.operIcon = (ImageView) itemView.findViewById(R.id.iv_oper);
            this.operText = (TextView) itemView.findViewById(R.id.tv_oper);
            this.operLayout = itemView.findViewById(R.id.ll_oper);
            this.gifFlag = itemView.findViewById(R.id.tv_gif_flag);
            this.uploadMask = itemView.findViewById(R.id.fl_upload_mask_view);
            this.progressBar = itemView.findViewById(R.id.cpb_progress);

            // Both the whole row and the delete button report to the same onClick, which tells
            // them apart by view id.
            itemView.setOnClickListener(this);
            deleteButton.setOnClickListener(this);
        }

        /**
         * Stays null until the first valid bind. It is passed unchanged to the listener on every
         * click.
         */
        protected AlbumFile currentAlbum ;

        @Override
        public void bindViewHolder(AlbumFile t) {
            // A null item or one with an empty path leaves the holder as it was, including
            // currentAlbum and all flags.
            if(t!=null && !TextUtils.isEmpty(t.getPath())){

                this.currentAlbum = t ;

                FrescoUtil.loadingSDImage(this.cover,t.getPath());


                // The check is case-sensitive, so only a lowercase "gif" in the mime type shows the flag.
                if(!TextUtils.isEmpty(t.getMimeType()) && t.getMimeType().contains("gif")){

                    gifFlag.setVisibility(View.VISIBLE);

                }else{

                    gifFlag.setVisibility(View.GONE);

                }


                // An empty description shows the create action. Any other value shows edit.
                if(TextUtils.isEmpty(t.getDescription())){

                    operIcon.setImageResource(R.mipmap.ffs_story_create);
                    operText.setText(R.string.story_create);

                }else{

                    operIcon.setImageResource(R.mipmap.ffs_story_edit);
                    operText.setText(R.string.story_edit);

                }

                // When the flag is off, the mask and bar keep whatever state this recycled view
                // already had.
                if(StoryAlbumAdapter.this.showProgress){

                    updateProgress(0);

                }

            }
        }

        @Override
        public void onClick(View v) {

            // Any click that is not on the delete button, including a tap on the row itself,
            // counts as edit.
            if(v.getId() != R.id.iv_del){

                adapter.onEditClick(currentAlbum);

            }else{

                adapter.onDeleteClick(currentAlbum);
            }

        }

        // Shows the upload mask at 0, hides it at 100; the bar gets a tenth of the value
        public void updateProgress(int index){

            if(index==0){
                uploadMask.setVisibility(View.VISIBLE);
            }
            if(100==index){
                uploadMask.setVisibility(View.GONE);
            }

            // Integer division: 55 gives 5 and 9 gives 0. Values between 1 and 99 leave the mask
            // as it was.
            progressBar.setProgress(index /10);

        }
    }
}
