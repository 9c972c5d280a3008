/*
 * Holds the IP pool LiveData for a card; each loadIPPool call replaces ipPool with
 * IPPoolPresenter.getIPPool's result and returns it.
 */
package com.iqiyi.mall.fanfan.ui.activity.IPPools;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;

import com.iqiyi.mall.fanfan.beans.IPPool.IPPoolBean;
import com.iqiyi.mall.fanfan.presenter.IPPoolPresenter;

public class IPPoolViewModel extends ViewModel {
    public LiveData<IPPoolBean> ipPool;

    public LiveData<IPPoolBean> loadIPPool(String cardId) {
        ipPool = IPPoolPresenter.getIPPool(cardId);
        return ipPool;
    }
}
