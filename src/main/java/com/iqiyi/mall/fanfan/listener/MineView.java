/*
 * Callbacks for loaded mine data with two ad item strings, and an update's outcome.
 */
package com.iqiyi.mall.fanfan.listener;

import com.iqiyi.mall.common.base.IBaseView;
import com.iqiyi.mall.fanfan.beans.MineBean;

public interface MineView extends IBaseView {
    void onMineLoaded(MineBean value, String adItem, String avatarAdItem);

    void onMineUpdated(boolean result, String msg);

}
