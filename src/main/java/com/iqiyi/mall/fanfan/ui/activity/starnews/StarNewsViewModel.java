/*
 * Turns the server's news update time into a yes/no answer and loads star news for the page, both
 * through StarNewsRepository.
 */
package com.iqiyi.mall.fanfan.ui.activity.starnews;

import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.fanfan.beans.StarNewsBean;

public class StarNewsViewModel extends ViewModel {
    public LiveData<StarNewsBean> starNews;

    /**
     * The answer is true only when the stored KEY_STAR_NEWS_UPDATE_TIME is smaller than the server
     * value. With nothing stored (0) and an update of "1700" it is true. A missing update string
     * becomes "0", which against the default 0 gives false. Bad arguments and failed requests post
     * false, so observers never see null from this method.
     */
    public static LiveData<Boolean> hasNewUpdate(LifecycleOwner lifecycleOwner, String starId){
        MutableLiveData<Boolean> result = new MutableLiveData<>();
        if(lifecycleOwner==null||StringUtils.isEmpty(starId)){
            LogUtils.DebugError();
            result.postValue(false);
            return result;
        }
       StarNewsRepository.fetchNewsUpdateTime(starId).observe(lifecycleOwner,beans -> {
            if(beans==null){
                result.postValue(false);
                return;
            }
            String updateTime = StringUtils.isEmpty(beans.getUpdate())?"0":beans.getUpdate();
            Long localTime =Long.valueOf(AppPrefs.getInstance().getLong("KEY_STAR_NEWS_UPDATE_TIME", 0));
            if(localTime<Long.valueOf(updateTime)) result.postValue(true);
            else  result.postValue(false);
        });
        return result;
    }

    public LiveData<StarNewsBean> loadStarNews(String starId) {
        // Replaces starNews on every call, so each call starts a new request.
        this.starNews = StarNewsRepository.fetchStarNews(starId);
        return this.starNews;
    }
}
