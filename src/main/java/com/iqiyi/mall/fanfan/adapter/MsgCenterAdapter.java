/*
 * Shows message-center entries in one of two row styles, chosen once by mode. Every incoming
 * Message becomes two MsgCenterDataItem rows: the message row (type 0 for the like style, type 1
 * for the notice style) followed by a divider (type 2). getItemViewType, generateViewHolder and
 * getLayoutId all key off that type. The two nested holders fill in text and images, shade the row
 * by read status, and open the message's target through Navigator when it has one. addMessages
 * appends a page, while replaceMessages clears the list first.
 */
package com.iqiyi.mall.fanfan.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.MsgCenterBean;
import com.iqiyi.mall.fanfan.beans.MsgCenterDataItem;
import com.iqiyi.mall.fanfan.util.Navigator;

import java.util.List;

public class MsgCenterAdapter extends RecyclerBaseAdapter<MsgCenterDataItem, BaseViewHolder> {

    /**
     * Fixed at construction, so every row added later uses the same style; switching style takes a
     * new adapter.
     */
    protected int mode; // 为 1 时按点赞消息展示，否则按通知展示

    public MsgCenterAdapter(List<MsgCenterBean.Message> messages, int mode) {
        this.mode = mode;
        appendItems(messages);
    }

    /**
     * Appends after the existing rows without clearing. Neither this nor replaceMessages notifies
     * the RecyclerView itself.
     */
    public void addMessages(List<MsgCenterBean.Message> messages){
        appendItems(messages);
    }

    public void appendItems(List<MsgCenterBean.Message> messages){
        buildItems(mData, messages);
    }

    /**
     * Clearing before building keeps earlier pages from staying above the new set.
     */
    public void replaceMessages(List<MsgCenterBean.Message> messages){
        mData.clear();
        appendItems(messages);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).type;
    }

    @Override
    public void operatorViewHolder(BaseViewHolder holder, int position) {
        holder.bindViewHolder(mData.get(position));
    }

    @Override
    public BaseViewHolder generateViewHolder(View itemView, int viewType) {
        BaseViewHolder viewHolder = null;

        // Types outside 0–2 give a null holder; buildItems only produces 0, 1 and 2.
        switch (viewType){
            //点赞
            case 0:
                viewHolder = new MessageViewHolder(itemView, this);
                break;
            //通知
            case 1:
                viewHolder = new NoticeViewHolder(itemView, this);
                break;
            //分割线
            case 2:
                viewHolder = new BaseViewHolder(itemView, this);
                break;
        }
        return viewHolder;
    }

    /**
     * Two rows per message. For 3 messages in mode 1, the list grows by 6: like rows at offsets 0,
     * 2 and 4, and dividers at 1, 3 and 5. In any other mode the message rows are type 1 instead.
     */
    protected void buildItems(List<MsgCenterDataItem> items, List<MsgCenterBean.Message> messages){
        for (MsgCenterBean.Message msg : messages){
            if (1 == mode) {
                addItem(items, 0, msg);
            } else {
                addItem(items, 1, msg);
            }
            addItem(items, 2, msg);
        }
    }

    /**
     * The payload is stored untyped, and the holders cast data back to MsgCenterBean.Message,
     * which is what buildItems passes in.
     */
    protected static void addItem(List<MsgCenterDataItem> data, int type, Object object){
        MsgCenterDataItem item = new MsgCenterDataItem();
        item.type = type;
        item.data = object;
        data.add(item);
    }

    @Override
    public int getLayoutId(int viewType) {
        switch (viewType){
            case 0:
                return R.layout.vh_msg_center_like_tip;
            case 1:
                return R.layout.vh_msg_center_notice;
            case 2:
                return R.layout.vh_msg_center_divider;
        }

        // Reached only for view types other than 0, 1 and 2.
        return 0;
    }

    public static class MessageViewHolder extends BaseViewHolder<MsgCenterAdapter, MsgCenterDataItem>{

        protected SimpleDraweeView avatarView;
        protected SimpleDraweeView thumbView;
        protected TextView contentText;
        protected TextView timeText;
        protected ImageView videoIcon;

        public MessageViewHolder(View itemView, MsgCenterAdapter adapter) {
            super(itemView, adapter);
            avatarView = itemView.findViewById(R.id.sdv_avatar);
            thumbView = itemView.findViewById(R.id.sdv_thumb);
            contentText = itemView.findViewById(R.id.tv_content);
            timeText = itemView.findViewById(R.id.tv_time);
            videoIcon = itemView.findViewById(R.id.iv_video);
        }

        @Override
        public void bindViewHolder(MsgCenterDataItem item) {
            // The cast relies on buildItems having stored a Message in data. Divider rows hold the
            // same Message but use the base holder.
            final MsgCenterBean.Message message = (MsgCenterBean.Message)item.data;
            FrescoUtil.loadingImage(avatarView, message.avatar);
            FrescoUtil.loadingImage(thumbView, message.thumbnailUrl);

            contentText.setText(message.content);
            timeText.setText(message.displayTime);

            // Status "1" gives a white background, and anything else, including null, gives c11.
            // Both branches set a colour so a recycled row never keeps the previous one.
            if ("1".equals(message.status)){
                itemView.setBackgroundColor(ResourceUtil.getColor(R.color.white));
            } else {
                itemView.setBackgroundColor(ResourceUtil.getColor(R.color.c11));
            }

            // Category "2" shows the video icon; the explicit GONE branch resets recycled rows.
            if ("2".equals(message.category)){
                videoIcon.setVisibility(View.VISIBLE);
            } else {
                videoIcon.setVisibility(View.GONE);
            }

            if (null != message.target){
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Navigator.openTarget(mContext, message.target);
                    }
                });
            } else {
                // Clearing both the listener and clickability stops a recycled row from still
                // opening the previous message's target.
                itemView.setOnClickListener(null);
                itemView.setClickable(false);
            }

        }
    }

    public static class NoticeViewHolder extends BaseViewHolder<MsgCenterAdapter, MsgCenterDataItem>{

        protected TextView contentText;
        protected TextView timeText;
        protected TextView seeButton;

        public NoticeViewHolder(View itemView, MsgCenterAdapter adapter) {
            super(itemView, adapter);
            contentText = itemView.findViewById(R.id.tv_content);
            timeText = itemView.findViewById(R.id.tv_time);
            seeButton = itemView.findViewById(R.id.tv_to_see);
        }

        @Override
        public void bindViewHolder(final MsgCenterDataItem item) {
            final MsgCenterBean.Message message = (MsgCenterBean.Message) item.data;
            contentText.setText(message.content);
            timeText.setText(message.displayTime);

            if ("1".equals(message.status)){
                itemView.setBackgroundColor(ResourceUtil.getColor(R.color.white));
            } else {
                itemView.setBackgroundColor(ResourceUtil.getColor(R.color.c11));
            }

            // The button is hidden when there is no target; its old click listener stays attached,
            // but a GONE view receives no taps.
            if (null != message.target){
                seeButton.setVisibility(View.VISIBLE);
                seeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Navigator.openTarget(mContext, message.target);
                    }
                });
            } else {
                seeButton.setVisibility(View.GONE);
            }
        }
    }
}
