/*
 * A mine-page row whose tap, guarded by LoginClickGuard, opens bean.myReleaseTarget from the
 * adapter's MineBean.
 */
package com.iqiyi.mall.fanfan.ui.adapter.mine;

import android.view.View;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.fanfan.adapter.MineAdapter;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.MineDataItem;
import com.iqiyi.mall.fanfan.util.LoginClickGuard;
import com.iqiyi.mall.fanfan.util.Navigator;

public class ReleaseViewHolder extends BaseViewHolder<MineAdapter, MineDataItem> {
    public ReleaseViewHolder(View itemView, MineAdapter adapter) {
        super(itemView, adapter);
    }

    @Override
    public void bindViewHolder(MineDataItem item) {
        LoginClickGuard.setLoginClickListener(itemView, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The bean is read when the row is clicked, not when it is bound, so a bean loaded
                // later is used. A null bean makes the tap do nothing.
                MineBean bean = adapter.getBean();
                if (bean == null) return;
                Navigator.openTarget(mContext, bean.myReleaseTarget);
            }
        });
    }
}
