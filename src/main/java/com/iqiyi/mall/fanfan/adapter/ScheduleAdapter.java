/*
 * Lists ScheduleItem rows. Each row shows either a progress bar while loading or a horizontal
 * nested list of cards built by its own ScheduleCardAdapter. Cover and menu callbacks from the
 * nested adapters are forwarded, with the schedule id attached, to the one OnScheduleCardListener.
 * The last row shows a footer text while hasMore is set, and removeItem drops a schedule by id and
 * rebinds.
 */
package com.iqiyi.mall.fanfan.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.view.pull2refresh.recyclerview.XRecyclerBaseAdapter;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.Card;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;

import java.util.List;

public class ScheduleAdapter extends XRecyclerBaseAdapter<ScheduleItem, ScheduleAdapter.ScheduleViewHolder> {

    protected OnScheduleCardListener listener;

    protected boolean hasMore;

    protected Context context;

    public ScheduleAdapter(Context mContext, List<ScheduleItem> mData) {
        super(mData);
        this.context = mContext;
    }

    @Override
    public int getAdapterItemViewType(int position) {
        // Every row reports the same type. The hasCards flag, which decides which views a holder
        // looks up, comes from the base class, not from this value.
        return -4;
    }

    @Override
    public ScheduleViewHolder generateViewHolder(View itemView, int viewType, boolean hasCards) {
        return new ScheduleViewHolder(itemView, hasCards);
    }

    @Override
    public void operatorViewHolder(ScheduleViewHolder holder, int position, boolean hasCards) {
        bindItem(holder, position);
    }

    /**
     * Each bind builds a fresh LinearLayoutManager and ScheduleCardAdapter for the row, so nothing
     * from a recycled row's previous cards remains.
     */
    public void bindItem(ScheduleViewHolder holder, int position) {
        ScheduleItem scheduleItem = mData.get(position);
        if (scheduleItem == null) {
            return;
        }
        if (scheduleItem.isLoading) {
            holder.progress.setVisibility(View.VISIBLE);
            holder.cardsContainer.setVisibility(View.GONE);
        } else {
            holder.progress.setVisibility(View.GONE);
            holder.cardsContainer.setVisibility(View.VISIBLE);
            final LinearLayoutManager hlm = new LinearLayoutManager(context);
            hlm.setOrientation(RecyclerView.HORIZONTAL);
            holder.cardsList.setLayoutManager(hlm);
            ScheduleCardAdapter adapter = new ScheduleCardAdapter(context, scheduleItem);
            adapter.setListener(new ScheduleCardAdapter.CardActionListener() {
                @Override
                public void onCoverClick(String scheduleId, String cardCategory) {
                    // The outer listener is read at click time, so a listener set after binding
                    // still receives events; with none set, clicks are dropped.
                    if (null != listener) listener.onSubItemSelected(scheduleId, cardCategory);
                }

                @Override
                public void onCardMenuClick(String scheduleId, Card card, boolean isAdd) {
                    if (null != listener) listener.onSubCardSelected(scheduleId, card, isAdd);
                }
            });
            holder.cardsList.setAdapter(adapter);
        }
        boolean showFooter = false;

        // Only the final position shows the footer, and only while hasMore is true; for 5 items
        // that is position 4.
        if (hasMore && position == mData.size() - 1) {
            showFooter = true;
        }

        holder.footerText.setVisibility(showFooter ? View.VISIBLE : View.GONE);

    }

    /**
     * No notification is sent, so the footer changes only when rows are next bound.
     */
    public void setHasMore(boolean hasMore){
        this.hasMore = hasMore;
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.view_schedule_item;
    }

    public void removeItem(String scdId) {
        try {
            for (ScheduleItem scd : mData) {
                // Ids are compared only when scdId is non-empty, so a null or empty id removes
                // nothing; only the first match is removed.
                if (!TextUtils.isEmpty(scdId) && scdId.equals(scd.id)) {
                    mData.remove(scd);
                    // Returning right after the removal stops the for-each from continuing over
                    // the modified list.
                    notifyDataSetChanged();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static class ScheduleViewHolder extends RecyclerView.ViewHolder {

        protected TextView footerText;
        protected ProgressBar progress;
        protected RecyclerView cardsList;
        protected RelativeLayout cardsContainer;

        /**
         * cardsList and cardsContainer are looked up only when hasCards is true; otherwise they
         * stay null.
         */
        public ScheduleViewHolder(View itemView, boolean hasCards) {
            super(itemView);
            progress = itemView.findViewById(R.id.pb_header);
            footerText = itemView.findViewById(R.id.tv_footer);
            if (hasCards) {
                cardsList = itemView.findViewById(R.id.rv_cards);
                cardsContainer = itemView.findViewById(R.id.rl_cards);
            }
        }
    }

    public void setListener(OnScheduleCardListener listener) {
        this.listener = listener;
    }

    public static interface OnScheduleCardListener {

        void onSubItemSelected(String scheduleId, String category);

        void onSubCardSelected(String scheduleId, Card card, boolean isAdd);
    }
}
