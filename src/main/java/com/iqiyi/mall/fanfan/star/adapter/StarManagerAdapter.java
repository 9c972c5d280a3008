/*
 * Adapter whose rows show a StarInfo avatar and name with an unfollow button; row taps and
 * unfollow taps both go to one optional ManagerListener as positions. removeItem drops a row and
 * renumbers the rows after it, which matters because each row's click handlers capture the
 * position they were bound with. getAvatar looks up an avatar URL by star id in the same data.
 */
package com.iqiyi.mall.fanfan.star.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.StarInfo;

import java.util.List;

public class StarManagerAdapter extends RecyclerBaseAdapter<StarInfo, StarManagerAdapter.ManagerViewHolder> {

    protected Context context;

    public interface ManagerListener {
        void onItemSelect(int position);

        void onUnfollow(int position);
    }

    public StarManagerAdapter(Context context, List<StarInfo> data) {
        super(data);
        this.context = context;
    }

    // 移除条目并刷新其后的位置
    public void removeItem(int position) {
        // Positions at or past the end are ignored. Example: with 5 items, removing 2 leaves 4, so
        // rows 2 and 3 are rebound with their new positions; removing 4 leaves nothing after it
        // and skips the range update.
        if (position < mData.size()) {
            mData.remove(position);
            notifyItemRemoved(position);
            if (position != mData.size()) {
                notifyItemRangeChanged(position, mData.size() - position);
            }
        }
    }

    @Override
    public void operatorViewHolder(ManagerViewHolder holder, final int position) {
        StarInfo starInfo = mData.get(position);
        if (starInfo == null) {
            return;
        }
        // This fills the row the same way StarListAdapter does: a showMore entry gets
        // ffs_morestar_icon and no name.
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
        // Only the last row shows the bottom spacer, judged by the list size at bind time.
        holder.bottomSpace.setVisibility(position == mData.size() - 1 ? View.VISIBLE : View.GONE);
        // Both handlers use the bind-time position, so later rows depend on removeItem's range
        // refresh to keep their positions current.
        holder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onItemSelect(position);
                }
            }
        });
        holder.unfollowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onUnfollow(position);
                }
            }
        });
    }

    @Override
    public ManagerViewHolder generateViewHolder(View view, int viewType) {
        return new ManagerViewHolder(view);
    }

    private ManagerListener listener;

    /**
     * A linear scan returns the first matching entry's avatar; the result is null for a null or
     * empty list or when no id matches.
     */
    public String getAvatar(String starId) {
        String result = null;
        if (mData == null || mData.size() == 0) {
            return result;
        } else {
            for (StarInfo info : mData) {
                if (info.starId.equals(starId)) {
                    result = info.avatar;
                    break;
                }
            }
        }
        return result;
    }


    public void setListener(ManagerListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.view_star_manager_item;
    }

    public static class ManagerViewHolder extends RecyclerView.ViewHolder {

        protected SimpleDraweeView avatar;
        protected ImageView unfollowButton;
        protected Space bottomSpace;
        protected TextView nameText;
        protected LinearLayout container;

        public ManagerViewHolder(View itemView) {
            super(itemView);
            avatar = itemView.findViewById(R.id.sdv_star);
            nameText = itemView.findViewById(R.id.tv_star_name);
            container = itemView.findViewById(R.id.container);
            unfollowButton = itemView.findViewById(R.id.btn_unfollow);
            bottomSpace = itemView.findViewById(R.id.bottom_space);
        }
    }
}
