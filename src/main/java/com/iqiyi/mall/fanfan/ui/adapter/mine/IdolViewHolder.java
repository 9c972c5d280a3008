/*
 * Binds an idol row on the mine page: the avatar, the name and a guard-days line styled with
 * spans. It also sets a login-guarded tap on the ID-card view that opens the ID card screen with
 * the idol's idCard.
 */
package com.iqiyi.mall.fanfan.ui.adapter.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.adapter.MineAdapter;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.MineDataItem;
import com.iqiyi.mall.fanfan.util.LoginClickGuard;

public class IdolViewHolder extends BaseViewHolder<MineAdapter, MineDataItem> {

    protected TextView idolName;
    protected SimpleDraweeView avatarView;
    protected TextView guardTimeView;

    public IdolViewHolder(View itemView, MineAdapter adapter) {
        super(itemView, adapter);

        idolName = (TextView) itemView.findViewById(R.id.tv_idol_name);
        avatarView = (SimpleDraweeView) itemView.findViewById(R.id.sdv_avatar);
        guardTimeView = (TextView) itemView.findViewById(R.id.tv_guard_time);
    }

    @Override
    public void bindViewHolder(MineDataItem item) {
        Object object = item.data;
        // Items whose data is null or not a MineBean.Idol are skipped entirely, leaving the views
        // as the previous bind left them.
        if (object != null && object instanceof MineBean.Idol) {
            final MineBean.Idol idol = (MineBean.Idol) object;
            FrescoUtil.loadingImage(avatarView, idol.avatar);
            idolName.setText(idol.name);
            String content = ResourceUtil.getString(R.string.guard_idol_time, idol.guardDays);
            SpannableStringBuilder sb = new SpannableStringBuilder(content);
            StyleSpan boldStyleSpan = new StyleSpan(Typeface.BOLD);
            ForegroundColorSpan yellowColorSpan   = new ForegroundColorSpan(ResourceUtil.getColor(R.color.c5));
            // Both spans start at index 4. Bold stops one character before the end and colour runs
            // to the end, so for a 12-character string bold covers characters 4–10 and colour
            // covers 4–11. The string must have at least 5 characters, or setSpan throws.
            sb.setSpan(boldStyleSpan,4,content.length()-1,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.setSpan(yellowColorSpan,4,content.length(),Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            guardTimeView.setText(sb);

            // The captured idol supplies idCard at click time, and it is put as a Serializable
            // extra under KEY_ID_CARD.
            LoginClickGuard.setLoginClickListener(itemView.findViewById(R.id.iv_idol_card), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("KEY_ID_CARD",idol.idCard);
                    ActivityRouter.launchActivity(mContext, "/app/ACTIVITY_ID_CARD", bundle);
                }
            });
        }
    }
}
