/*
 * Shows a prize's content as a list whose first row is always a title, followed by photo, video or
 * footer rows chosen from each PrizeContent.type. A single FFPlayerView is created lazily and
 * moved into whichever video row is marked isPlay. playAt marks one row and rebinds everything,
 * while stopPlayback clears every mark and pauses the player. Photo and video rows are sized
 * relative to the screen width from the content's width and height strings, through
 * computeSizeParams and computePosterParams.
 */
package com.iqiyi.mall.fanfan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.BrowsePrizeItem;
import com.iqiyi.mall.fanfan.beans.PrizeContent;
import com.iqiyi.mall.player.FFPlayerParams;
import com.iqiyi.mall.player.FFPlayerView;

public class PrizeAdapter extends RecyclerBaseAdapter<PrizeContent, PrizeAdapter.PrizeViewHolder> {

    protected Context context;
    protected BrowsePrizeItem item;

    /**
     * Created by playAt the first time a video starts and reused after that; the video branch of
     * operatorViewHolder moves this one view between rows.
     */
    protected FFPlayerView player;

    public PrizeAdapter(Context mContext, BrowsePrizeItem item) {
        // The adapter binds directly to item.content, so item must be non-null here. The first
        // entry of content is rendered as the title row rather than as content.
        super(item.content);
        context = mContext;
        this.item = item;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is always the title row, whatever its content. For the other positions, type
        // "2" maps to video (3), "3" maps to footer (4), and anything else, including null
        // content, maps to photo (2).
        if (0 == position) {
            return 1;
        }

        PrizeContent content = mData.get(position);
        if (null == content) return 2;
        if ("2".equals(content.type)){
            return 3;
        }

        if ("3".equals(content.type)){
            return 4;
        }

        return 2;
    }

    @Override
    public PrizeViewHolder generateViewHolder(View itemView, int viewType) {
        return new PrizeViewHolder(itemView, viewType);
    }

    @Override
    public void operatorViewHolder(PrizeViewHolder holder, final int position) {
        final PrizeContent content = mData.get(position);
        // A null entry is skipped even at position 0, and then the title is not set on that row.
        if (null == content) return;

        switch (getItemViewType(position)){
            case 1:
                holder.titleText.setText(item.name);
                break;
            case 2:
                FrescoUtil.loadingImage(holder.photoImage, content.uri);

                RelativeLayout.LayoutParams photoParams = computeSizeParams(content.width, content.height);
                holder.photoImage.setLayoutParams(photoParams);
                break;
            case 3:
                // The click listener is reattached on every bind so that it captures this row's
                // current position.
                holder.coverContainer.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        playAt(position);
                    }
                });

                if (content.isPlay){
                    holder.playerContainer.removeAllViews();
                    // The player has to be detached from its previous row before it is added here,
                    // because a View that already has a parent cannot be added to another one.
                    LinearLayout parent = (LinearLayout) player.getParent();
                    if (null != parent && parent.getChildCount() > 0 && parent instanceof LinearLayout){
                        parent.removeAllViews();
                    }

                    holder.playerContainer.addView(player);
                    RelativeLayout.LayoutParams posterParams = computePosterParams(content.width, content.height);
                    holder.playerContainer.setLayoutParams(posterParams);

                    FFPlayerParams params = new FFPlayerParams();
                    params.setTvid(content.tvid);
                    player.setPlayerParams(params);
                    // Handing the player this row's tvid on each bind lets the one view play
                    // whichever video is marked.
                    player.resumePlayer();

                    holder.coverContainer.setVisibility(View.GONE);
                } else {
                    FrescoUtil.loadingImage(holder.coverImage, content.uri);
                    holder.coverContainer.setVisibility(View.VISIBLE);

                    RelativeLayout.LayoutParams posterParams = computePosterParams(content.width, content.height);
                    holder.coverContainer.setLayoutParams(posterParams);
                }
                break;
            case 4:
                break;
        }
    }

    /**
     * Positions beyond the list are ignored. Otherwise every entry loses its mark and the chosen
     * one gains it. The full rebind then lets the marked video row take the player and shows
     * covers on the others again.
     */
    public void playAt(int position){
        if (null != mData && mData.size() > position) {
            for (PrizeContent c : mData) {
                if (null != c) c.isPlay = false;
            }

            mData.get(position).isPlay = true;

            if (null == player) player = new FFPlayerView(context);
            notifyDataSetChanged();
        }
    }

    public void stopPlayback(){
        if (null == mData) return;
        for (PrizeContent c : mData){
            if (null != c) c.isPlay = false;
        }

        notifyDataSetChanged();

        // The null check covers the case where playAt was never called, so no player exists yet.
        if (null != player && player.isPlaying()){
            player.pausePlayer();
        }
    }

    /**
     * Photo rows span the screen width and keep the source aspect ratio. On a 1080-pixel-wide
     * screen, w "800" and h "600" give 0.75 × 1080 = 810 pixels high. Empty or non-positive sizes
     * give a 1080 × 1080 square.
     */
    private RelativeLayout.LayoutParams computeSizeParams(String w, String h){
        float sw = DeviceUtil.getScreenWidth();
        float ch = sw; // 1:1的尺寸

        if (TextUtils.isEmpty(w) || TextUtils.isEmpty(h) || NumberUtils.parseFloat(w) <= 0 || NumberUtils.parseFloat(h) <= 0){
            ch = sw;
        } else {
            float h0 = NumberUtils.parseFloat(h);
            float w0 = NumberUtils.parseFloat(w);
            ch = (h0 / w0) * sw;
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(sw), (int)(ch));
        params.setMargins(0, DeviceUtil.dip2px(10), 0 , 0);
        return params;
    }

    /**
     * Video rows also span the screen width but are never taller than 4:3. On a 1080-pixel screen,
     * w "1920" and h "1080" give 607.5, cast to 607. A portrait w "600", h "800", or missing
     * sizes, fall back to 810.
     */
    private RelativeLayout.LayoutParams computePosterParams(String w, String h){
        float sw = DeviceUtil.getScreenWidth();
        float ch = 0.75f * sw;

        if (TextUtils.isEmpty(w) || TextUtils.isEmpty(h) || NumberUtils.parseFloat(w) <= 0 || NumberUtils.parseFloat(h) <= 0){
            ch = 0.75f * sw; // 默认是4:3的尺寸
        } else {
            float h0 = NumberUtils.parseFloat(h);
            float w0 = NumberUtils.parseFloat(w);
            if (w0 < h0){
                ch = 0.75f * sw; // 宽小于高，就用4:3的尺寸
            } else {
                ch = (h0 / w0) * sw;
            }
        }

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int)(sw), (int)(ch));
        params.setMargins(0, DeviceUtil.dip2px(10), 0 , 0);
        return params;
    }

    @Override
    public int getLayoutId(int viewType) {
        // Starts at the photo layout, so an unexpected view type still gets a real layout.
        int layoutId = R.layout.view_prize_list_photo;

        switch(viewType) {
            case 1:
                layoutId = R.layout.view_prize_list_title;
                break;
            case 2:
                layoutId = R.layout.view_prize_list_photo;
                break;
            case 3:
                layoutId = R.layout.view_prize_list_video;
                break;
            case 4:
                layoutId = R.layout.view_prize_list_footer;
                break;
        }

        return layoutId;
    }

    public static class PrizeViewHolder extends RecyclerView.ViewHolder{

        protected SimpleDraweeView photoImage;

        protected TextView titleText;
        protected LinearLayout playerContainer;
        protected FrameLayout coverContainer;
        protected SimpleDraweeView coverImage;


        public PrizeViewHolder(View itemView, int viewType) {
            super(itemView);
            // Only the views the row's layout contains are looked up, and fields for other types
            // stay null. Types 2 and 4 both take the default branch and look for sdv_photo.
            switch (viewType){
                case 1:
                    titleText = itemView.findViewById(R.id.tv_prize_title);
                    break;
                case 3:
                    playerContainer = itemView.findViewById(R.id.ll_player);
                    coverContainer = itemView.findViewById(R.id.fl_cover_image);
                    coverImage = itemView.findViewById(R.id.sdv_cover_image);
                    break;
                default:
                    photoImage = itemView.findViewById(R.id.sdv_photo);
                    break;
            }
        }
    }
}
