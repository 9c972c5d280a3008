/*
 * Renders the cards of one ScheduleItem as a list, using one of three card layouts chosen by card
 * category and schedule type. getItemViewType yields 1, 2 or 3, and getLayoutId and CardViewHolder
 * map that value to a layout and to the views found in it. operatorViewHolder fills only those
 * views, taking time, place and name from the shared ScheduleItem and cover, count and category
 * from the card. Menu and cover taps go to an optional CardActionListener set through setListener.
 */
package com.iqiyi.mall.fanfan.adapter;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.Card;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;

import java.text.SimpleDateFormat;
import java.util.Date;

public class ScheduleCardAdapter extends RecyclerBaseAdapter<Card, ScheduleCardAdapter.CardViewHolder> {
    protected Context context;
    /**
     * Shared by every card: it supplies date, location, name, award and delete permission, and its
     * card list is the adapter's data.
     */
    protected ScheduleItem scheduleItem;

    public interface CardActionListener {
        public void onCardMenuClick(String id, final Card card, boolean showDelete);

        public void onCoverClick(String id, String category);
    }

    /**
     * May stay null; each click handler checks it at tap time, so a listener set after binding
     * still gets clicks.
     */
    protected CardActionListener listener;

    public ScheduleCardAdapter(Context context, ScheduleItem scheduleItem) {
        super(scheduleItem.card);
        this.context = context;
        this.scheduleItem = scheduleItem;
    }

    public void setListener(CardActionListener listener) {
        this.listener = listener;
    }

    @Override
    public int getLayoutId(int position) {
        // Receives the value from getItemViewType: 1 and 2 get their own layouts, while 3 and
        // anything else get the default one.
        if (position == 1) {
            return R.layout.view_schedule_card_item_sg;
        } else if (position == 2) {
            return R.layout.view_schedule_card_item_lx;
        } else {
            return R.layout.view_schedule_card_item;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Category "0" cards use schedule layouts: 2 when the schedule type is "1", otherwise 1.
        // Every other category gets the count layout 3, so category "2" on any schedule gives 3.
        if ("0".equals(mData.get(position).category)) {
            if ("1".equals(scheduleItem.type)) {
                return 2;
            } else {
                return 1;
            }
        }
        return 3;
    }

    @Override
    public CardViewHolder generateViewHolder(View view, int position) {
        // The int is the view type, so the holder looks up only the views that type's layout
        // holds.
        return new CardViewHolder(view, position);
    }

    @Override
    public void operatorViewHolder(CardViewHolder holder, int position) {
        final Card card = mData.get(position);
        // A null card binds nothing and keeps whatever the recycled holder showed.
        if (card == null) {
            return;
        }
        String date = "";
        // dateTime wins when present, and only then does the format add hours and minutes; a
        // date-only value prints as year/month/day.
        if (TextUtils.isEmpty(scheduleItem.dateTime)) {
            date = scheduleItem.date;
        } else {
            date = scheduleItem.dateTime;
        }
        int itemViewType = getItemViewType(position);
        if (itemViewType == 2) {
            holder.timeText.setText(formatTime(date, !TextUtils.isEmpty(scheduleItem.dateTime) ? "yyyy/MM/dd HH:mm" : "yyyy/MM/dd"));
            // Joins the from and to cities with a fixed separator character.
            holder.cityText.setText(scheduleItem.getCityName() + "一" + scheduleItem.getToCityName());

        } else if (itemViewType == 1) {
            holder.timeText.setText(formatTime(date, !TextUtils.isEmpty(scheduleItem.dateTime) ? "yyyy/MM/dd HH:mm" : "yyyy/MM/dd"));

            String address = scheduleItem.getLocation();
            if (TextUtils.isEmpty(address)) {
                holder.addressText.setVisibility(View.GONE);
            } else {
                holder.addressText.setVisibility(View.VISIBLE);
                holder.addressText.setText(address);
            }
            holder.nameText.setText(scheduleItem.name);

            Drawable drawable = context.getResources().getDrawable(R.mipmap.ffs_sg_prize);
            // setCompoundDrawables uses the drawable's current bounds, so they are set to 20dp
            // square first; without this the icon would have empty bounds.
            drawable.setBounds(0, 0, DeviceUtil.dip2px(20), DeviceUtil.dip2px(20));
            // The icon shows on the right only when award equals "1"; otherwise the right drawable
            // is cleared, which also resets a recycled holder.
            holder.nameText.setCompoundDrawables(null, null, "1".equals(scheduleItem.award) ? drawable : null, null);
        } else {
            // Only category "2" shows the play icon. Categories 1 to 4 each pick a count icon, and
            // unknown ones reuse the category 1 icon.
            holder.playIcon.setVisibility("2".equals(card.category) ? View.VISIBLE : View.GONE);
            int res;
            if ("1".equals(card.category)) {
                res = R.mipmap.ffs_sgtp;
            } else if ("2".equals(card.category)) {
                res = R.mipmap.ffs_sg_video;
            } else if ("3".equals(card.category)) {
                res = R.mipmap.ffs_sg_fashion;
            } else if ("4".equals(card.category)) {
                res = R.mipmap.ffs_sg_prize;
            } else {
                res = R.mipmap.ffs_sgtp;
            }
            Drawable drawable = context.getResources().getDrawable(res);
            // This call sizes the drawable to its intrinsic bounds, so no setBounds is needed
            // here.
            holder.countText.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
            holder.countText.setCompoundDrawablePadding(DeviceUtil.dip2px(3));
            holder.countText.setText(card.count);
        }

        if (!TextUtils.isEmpty(card.cover)) {
            // GIFs load without the rounding hierarchy. Other covers get 30dp rounded corners and
            // a focus crop at point (0.5, 0), which keeps the horizontal centre and the top edge
            // when cropping.
            if (FrescoUtil.isGif(card.cover)) {
                FrescoUtil.loadingImage(holder.backgroundImage, card.cover);
            } else {
                GenericDraweeHierarchy hierarchy = GenericDraweeHierarchyBuilder.newInstance(context.getResources()).build();
                RoundingParams roundingParams = RoundingParams.fromCornersRadius(DeviceUtil.dip2px(30));
                hierarchy.setRoundingParams(roundingParams);
                hierarchy.setActualImageScaleType(ScalingUtils.ScaleType.FOCUS_CROP);
                hierarchy.setPlaceholderImage(R.drawable.shape_timeline_card_placeholder_bg);
                hierarchy.setActualImageFocusPoint(new PointF(0.5f, 0f));
                FrescoUtil.loadingImage(holder.backgroundImage, hierarchy, card.cover);
            }

        } else {
            // With no cover, a local background resource is shown.
            FrescoUtil.showImageResource(context, holder.backgroundImage, R.mipmap.ffs_timeline_card_bg);
        }

        holder.moreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    // canDelete goes with the card so the menu can decide whether to offer
                    // deletion.
                    listener.onCardMenuClick(scheduleItem.id, card, scheduleItem.canDelete());
                }
            }
        });
        holder.backgroundImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onCoverClick(scheduleItem.id, card.category);
                }
            }
        });
    }

    private String formatTime(String timeStamp, String dateFormat) {
        // The stamp is in seconds, so "60" becomes 60000 ms. A non-numeric or empty string makes
        // Long.parseLong throw NumberFormatException. SimpleDateFormat uses the device's default
        // time zone and locale.
        Date date = new Date();
        date.setTime(Long.parseLong(timeStamp) * 1000);
        SimpleDateFormat sdf = new SimpleDateFormat(dateFormat);
        return sdf.format(date);
    }

    public static class CardViewHolder extends RecyclerView.ViewHolder {
        protected SimpleDraweeView backgroundImage;
        protected ImageView moreButton;
        protected TextView nameText;
        protected TextView timeText;
        protected TextView addressText;
        protected ImageView playIcon;
        protected TextView countText;
        protected TextView cityText;

        public CardViewHolder(View itemView, int type) {
            super(itemView);
            backgroundImage = (SimpleDraweeView) itemView.findViewById(R.id.sdv_schedule_bg);
            moreButton = (ImageView) itemView.findViewById(R.id.iv_more);
            // Only the views of the given type are looked up and the rest stay null, so binding
            // must touch just the fields of the same type.
            if (type == 2) {
                timeText = (TextView) itemView.findViewById(R.id.tv_schedule_time);
                cityText = (TextView) itemView.findViewById(R.id.tv_city);
            } else if (type == 1) {
                timeText = (TextView) itemView.findViewById(R.id.tv_schedule_time);
                nameText = (TextView) itemView.findViewById(R.id.tv_schedule_name);
                addressText = (TextView) itemView.findViewById(R.id.tv_schedule_addr);
            } else {
                playIcon = (ImageView) itemView.findViewById(R.id.iv_play);
                countText = (TextView) itemView.findViewById(R.id.tv_count);
            }
        }
    }
}
