/*
 * Turns a MineBean into a flat list of typed MineDataItem rows and renders each row with a holder
 * class chosen by its integer type. refresh clears the list and asks MineListBuilder to fill it
 * from the current bean, so both the constructor and setBean rebuild the rows. getItemViewType
 * reads each row's type, and generateViewHolder and getLayoutId both switch on that same number. A
 * type from 0 to 8 therefore needs a case in both switches to get a holder and a layout. Each
 * holder receives this adapter and binds itself from its own item.
 */
package com.iqiyi.mall.fanfan.adapter;

import android.view.View;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.MineDataItem;
import com.iqiyi.mall.fanfan.ui.adapter.mine.AuthStatusViewHolder;
import com.iqiyi.mall.fanfan.ui.adapter.mine.BoxCabinetViewHolder;
import com.iqiyi.mall.fanfan.ui.adapter.mine.EmptyViewHolder;
import com.iqiyi.mall.fanfan.ui.adapter.mine.IdolViewHolder;
import com.iqiyi.mall.fanfan.ui.adapter.mine.MineTaskViewHolder;
import com.iqiyi.mall.fanfan.ui.adapter.mine.MineTitleViewHolder;
import com.iqiyi.mall.fanfan.ui.adapter.mine.ReleaseViewHolder;
import com.iqiyi.mall.fanfan.ui.adapter.mine.UserInfoViewHolder;
import com.iqiyi.mall.fanfan.util.MineListBuilder;

public class MineAdapter extends RecyclerBaseAdapter<MineDataItem, BaseViewHolder> {

    protected MineBean bean;
    /**
     * Package-private; holders receive the adapter and can reach this through getListener.
     */
    OnMineActionListener listener;

    public MineAdapter(MineBean bean) {
        this.bean = bean;
        refresh();
    }

    /**
     * Rebuilds the rows from the new bean. refresh itself issues no change notification, so the
     * RecyclerView redraws only when something else notifies it.
     */
    public void setBean(MineBean bean){
        this.bean = bean;
        refresh();
    }

    public MineBean getBean() {
        return bean;
    }

    public OnMineActionListener getListener() {
        return listener;
    }

    /**
     * Clearing first keeps rows from the previous bean from staying mixed in with the new ones.
     */
    public void refresh(){
        mData.clear();
        MineListBuilder.buildMineItems(mData, bean);
    }

    @Override
    public int getItemViewType(int position) {
        return mData.get(position).type;
    }

    @Override
    public BaseViewHolder generateViewHolder(View itemView, int viewType) {
        // Any view type outside 0–8 leaves this null, and null is what gets returned.
        BaseViewHolder viewHolder = null;

        switch (viewType){
            //用户信息
            case 0:
                viewHolder = new UserInfoViewHolder(itemView, this);
                break;
            //认证信息
            case 1:
                viewHolder = new AuthStatusViewHolder(itemView, this);
                break;
            //标题
            case 2:
                viewHolder = new MineTitleViewHolder(itemView, this);
                break;
            //爱豆列表
            case 3:
                viewHolder = new IdolViewHolder(itemView, this);
                break;
            //无爱豆
            case 4: {
                viewHolder = new EmptyViewHolder(itemView, this);
                break;
            }
            //分割线
            case 5: {
                // Type 5 is the only case that uses the base holder class directly rather than a
                // subclass.
                viewHolder = new BaseViewHolder(itemView, this);
                break;
            }
            //任务中心
            case 6:
                viewHolder = new MineTaskViewHolder(itemView, this);
                break;
            //发布功能说明
            case 7: {
                viewHolder = new ReleaseViewHolder(itemView, this);
                break;
            }
            case 8: {
                viewHolder = new BoxCabinetViewHolder(itemView, this);
                break;
            }
        }
        return viewHolder;
    }

    @Override
    public void operatorViewHolder(BaseViewHolder holder, int position) {
        // Each holder binds itself from its own MineDataItem. Adding a row type therefore takes a
        // holder class plus a case in each of the two switches.
        holder.bindViewHolder(mData.get(position));
    }

    public void setListener(OnMineActionListener listener){
        this.listener = listener;
    }

    /**
     *获取布局文件的id，这里mine item 是根据viewType 来区分
     */
    @Override
    public int getLayoutId(int viewType) {
        // Stays 0 for types outside 0–8, and 0 is not a layout resource.
        int layoutId = 0;

        switch (viewType){
            //用户信息
            case 0:
                layoutId = R.layout.vh_mine_info;
                break;
            //认证信息
            case 1:
                layoutId = R.layout.vh_mine_auth_status;
                break;
            //标题
            case 2:
                layoutId = R.layout.vh_mine_title;
                break;
            //我的爱豆列表
            case 3:
                layoutId = R.layout.vh_mine_idol;
                break;
            // 无爱豆
            case 4:
                layoutId = R.layout.vh_mine_no_idol;
                break;
            //分割线
            case 5: {
                layoutId = R.layout.vh_mine_divider_line;
                break;
            }
            //任务中心
            case 6:
                layoutId = R.layout.vh_mine_task;
                break;
            //发布功能说明
            case 7:{
                layoutId = R.layout.vh_mine_good_explain;
                break;
            }
            case 8: {
                layoutId = R.layout.vh_mine_box_entrance;
                break;
            }
        }
        return layoutId;
    }

    /**
     * Callbacks that let holders report a tapped Target or a URL to open; this adapter only stores
     * the listener and never calls these itself.
     */
    public interface OnMineActionListener{

        void onTargetClick(Target target);

        void onJumpUrl(String url);
    }


}
