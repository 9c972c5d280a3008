/*
 * Lists BrowseConent cards with a single view type and layout, and binds each card through a
 * BrowseViewHolder that is given this adapter. The adapter implements ViewProvider and
 * ScheduleCallback. It forwards each ScheduleCallback call to actionListener and answers getView
 * from viewProvider. When either target is unset, the call does nothing or returns null.
 * removeItemById deletes one card from the data and animates only that row's removal.
 */
package com.iqiyi.mall.fanfan.browse.holder;

import android.text.TextUtils;
import android.view.View;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.common.base.adapter.RecyclerBaseAdapter;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.BrowseConent;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.callbacks.ScheduleCallback;
import com.iqiyi.mall.fanfan.callbacks.ViewProvider;

import java.util.List;

public class BrowseContentAdapter extends RecyclerBaseAdapter<BrowseConent, BaseViewHolder> implements ViewProvider, ScheduleCallback {

    /**
     * getView delegates to this object's provideView.
     */
    protected ViewProvider viewProvider;

    /**
     * Receives every forwarded card and schedule callback. While it is null those events are
     * dropped.
     */
    protected ScheduleCallback actionListener;

    public BrowseContentAdapter(List<BrowseConent> data) {
        super(data);
    }

    @Override
    public void onRefresh2() {

        if (null != this.actionListener) {
            this.actionListener.onRefresh2();
        }

    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.vh_browse_content_pic;
    }

    @Override
    public int getItemViewType(int position) {
        // Always 0, so every row shares one holder type, and getLayoutId returns the same layout
        // whatever it is given.
        return 0;
    }

    @Override
    public BaseViewHolder generateViewHolder(View convertView, int viewType) {
        return new BrowseViewHolder(convertView, this);
    }

    @Override
    public void operatorViewHolder(BaseViewHolder holder, int position) {
        // The holder receives the position along with the item.
        holder.bindViewHolder(mData.get(position), position);
    }

    @Override
    public View getView() {
        if (null != this.viewProvider) {
            return this.viewProvider.provideView();
        }
        // Callers get null when no provider has been set.
        return null;
    }

    @Override
    public void onScheduleRemoved(String cardId) {
        if (null != this.actionListener) {
            this.actionListener.onScheduleRemoved(cardId);
        }
    }

    public void setViewProvider(ViewProvider provider) {
        this.viewProvider = provider;
    }

    public void setActionListener(ScheduleCallback listener) {
        this.actionListener = listener;
    }

    @Override
    public void onCardUpdated(String cardId, int cardType) {
        if (null != this.actionListener) {
            this.actionListener.onCardUpdated(cardId, cardType);
        }
    }

    @Override
    public void onCardVisibilityChanged(String cardId, boolean visible) {
        if (null != this.actionListener) {
            this.actionListener.onCardVisibilityChanged(cardId, visible);
        }
    }

    @Override
    public void showMoreMenu(View v, int menuIndex, int cardIndex) {
        if (null != this.actionListener) {
            this.actionListener.showMoreMenu(v, menuIndex, cardIndex);
        }
    }

    @Override
    public void onScheduleSelected(ScheduleItem item) {
        if (null != this.actionListener) {
            this.actionListener.onScheduleSelected(item);
        }
    }

    // Removes the first item with the given id and returns the remaining item count
    public int removeItemById(String cardId){

        try{

            for(int i=0; i<mData.size(); i++){

                // A null or empty id never matches, so the loop ends with nothing removed. With
                // ids [a, b, a], removing "a" deletes index 0 only and returns 2.
                if(!TextUtils.isEmpty(cardId) && cardId.equals(mData.get(i).id)){
                    mData.remove(i);
                    // Notifies only the removed position, so the rows after it shift up by one
                    // instead of the whole list rebinding.
                    notifyItemRemoved(i);
                    break;
                }

            }
        }catch (Exception e){
            e.printStackTrace();
        }

        return mData.size() ;
    }

}
