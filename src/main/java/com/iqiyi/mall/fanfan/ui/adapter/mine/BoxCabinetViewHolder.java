/*
 * A mine-page row with no bound data. Clicking it opens a fixed H5 page for logged-in users and
 * the login screen otherwise.
 */
package com.iqiyi.mall.fanfan.ui.adapter.mine;

import android.os.Bundle;
import android.view.View;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.fanfan.adapter.MineAdapter;
import com.iqiyi.mall.fanfan.beans.MineDataItem;
import com.iqiyi.mall.fanfan.util.Navigator;

/**
 * 盲盒展示
 */

public class BoxCabinetViewHolder extends BaseViewHolder<MineAdapter, MineDataItem>{

    public BoxCabinetViewHolder(View itemView, MineAdapter adapter) {
        super(itemView, adapter);
        // The listener is set once here rather than in bindViewHolder, because the row's behaviour
        // does not depend on the item.
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(UserInfoGetter.getInstance().hasLogin()){
                    // The URL is passed both in the bundle under "url" and as the route argument,
                    // with "hasTitlebar" set to false for the H5 activity.
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("hasTitlebar",false);
                    bundle.putString("url","https://mall.example/fanfan/blindBox/boxCabinet");
                    ActivityRouter.launchActivity(mContext,"/common/ACTIVITY_H5","https://mall.example/fanfan/blindBox/boxCabinet",bundle);
                }else{
                    Navigator.openLogin(mContext);

                }
            }
        });
    }

    @Override
    public void bindViewHolder(MineDataItem item) {

    }
}
