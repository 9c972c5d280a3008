/*
 * Binds one task row of the mine list. It picks an icon from the task type, draws the stroked
 * title next to an "x"-prefixed ticket count and shows finished/scheduled progress. It also styles
 * an action button from the status. The title width limit lives in a static field that the first
 * construction fills, and each bind shrinks it by the measured width of the ticket text. Taps on
 * the action button go to the adapter's listener, which is read at tap time and is called
 * according to the task's status.
 */
package com.iqiyi.mall.fanfan.ui.adapter.mine;

import android.graphics.Paint;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.adapter.MineAdapter;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.MineDataItem;
import com.iqiyi.mall.fanfan.util.LoginClickGuard;
import com.iqiyi.mall.fanfan.util.MineListBuilder;

/**
 * 我的任务
 */
public class MineTaskViewHolder extends BaseViewHolder<MineAdapter, MineDataItem> {
    /**
     * Screen width minus 215 dp. It is computed once and shared by every instance, and zero means
     * it has not been computed yet.
     */
    protected static int taskTitleMaxWidth;
    protected TextView titleTV;
    protected ImageView iconIV;
    protected TextView progressTV;
    protected TextView coinNumTV;
    protected TextView actionTV;


    public MineTaskViewHolder(View view, MineAdapter adapter) {
        super(view, adapter);

        titleTV = view.findViewById(R.id.tv_task_title);
        iconIV = view.findViewById(R.id.iv_icon);
        progressTV = view.findViewById(R.id.tv_task_progress);
        coinNumTV = view.findViewById(R.id.tv_coin_num);
        actionTV = view.findViewById(R.id.tv_get);


        // Only the first holder built measures the screen; later holders reuse the static value.
        if (taskTitleMaxWidth == 0)
            taskTitleMaxWidth = DeviceUtil.getScreenWidth() - DeviceUtil.dip2px(215);

    }


    @Override
    public void bindViewHolder(MineDataItem item) {
        final Object data = item.data;
        // An item whose data is null or not a Task leaves the row's views as they were, so a
        // recycled holder keeps its previous content.
        if (data != null && data instanceof MineBean.Task) {
            final MineBean.Task task = (MineBean.Task) data;


            // A type that matches none of the cases keeps this guard icon.
            int icon = R.mipmap.ffs_task_guard;

            switch (task.type){
                case "1":
                    icon = R.mipmap.ffs_task_guard;
                    break;
                case "2":
                    icon = R.mipmap.ffs_task_like;
                    break;
                case "3":
                    icon = R.mipmap.ffs_task_share;
                    break;
                case "4":
                    icon = R.mipmap.ffs_task_add_content;
                    break;
                case "5":
                    icon = R.mipmap.ffs_task_join;
                    break;
            }
            iconIV.setImageResource(icon);

            MineListBuilder.setStrokedText(titleTV, task.title);

            String ticketNumStr = "x" + task.ticketNum;
            // The ticket text is measured at 12 dp and subtracted from the shared limit so the
            // title and count fit together. For example, a limit of 435 px and "x20" measuring 40
            // px caps the title at 395 px.
            Paint p = new Paint();
            p.setTextSize(DeviceUtil.dip2px(12));
            titleTV.setMaxWidth(taskTitleMaxWidth - (int) p.measureText(ticketNumStr));
            coinNumTV.setText(ticketNumStr);
            progressTV.setText(ResourceUtil.getString(R.string.task_progress_tip,
                    task.finishedNum, task.scheduleNum));


            // By default the button shows the task's own label on solid red. Statuses "2" and "3"
            // replace all three values, and at most one of them can match.
            String actionText = task.opLabel;
            int bgResource = R.drawable.bg_button_red_solid;
            int textColor = ResourceUtil.getColor(R.color.color_button_solid);

            if ("2".equals(task.status)) {
                actionText = ResourceUtil.getString(R.string.receiving);
                bgResource = R.drawable.bg_button_red_hollow;
                textColor = ResourceUtil.getColor(R.color.color_button_red_hollow);
            }

            if ("3".equals(task.status)) {
                actionText = ResourceUtil.getString(R.string.received);
                // A resource id of 0 makes setBackgroundResource remove the background entirely.
                bgResource = 0;
                textColor = ResourceUtil.getColor(R.color.c20);
            }

            actionTV.setTextColor(textColor);
            actionTV.setText(actionText);
            actionTV.setBackgroundResource(bgResource);

            // Each bind attaches a new listener that captures this task, replacing the one from
            // the row's previous task.
            actionTV.setOnClickListener(new LoginClickGuard.LoginRequiredClickListener() {
                @Override
                public void onViewClick(View view) {
                    MineAdapter.OnMineActionListener listener = adapter.getListener();
                    if (listener == null)
                        return;

                    // Status "0" or "1" calls onTargetClick with the task's target, and "2" calls
                    // onJumpUrl with the task's type. Any other status, including "3", does
                    // nothing.
                    if ("0".equals(task.status) || "1".equals(task.status)) {
                        listener.onTargetClick(task.target);
                    } else if ("2".equals(task.status)) {
                        listener.onJumpUrl(task.type);
                    }
                }
            });

        }
    }
}
