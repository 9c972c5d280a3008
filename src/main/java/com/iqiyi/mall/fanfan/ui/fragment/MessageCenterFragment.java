/*
 * Shows a paged list of either the user's messages (msgType 1) or notices (any other value) in a
 * pull-to-refresh RecyclerView. The first fetch and a pull-down both call refresh, which resets to
 * page 0. A pull-up calls loadMore, which moves to the next page. Both ask the presenter for that
 * page, and the presenter reports back through onResult. onResult reads the shared pageNo,
 * loadComplete and firstLoad fields to decide whether to stop an animation, build or update the
 * adapter, or show an empty or error screen.
 */
package com.iqiyi.mall.fanfan.ui.fragment;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.base.BaseFragment;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.view.pull2refresh.XRefreshView;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.adapter.MsgCenterAdapter;
import com.iqiyi.mall.fanfan.beans.MsgCenterBean;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.presenter.MessageCenterPresenter;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

import java.util.List;

/**
 * Description ：我的消息 或 系统通知消息
 */
public class MessageCenterFragment extends BaseFragment implements ResultView {

    protected XRefreshView refreshView;
    protected RecyclerView recyclerView;
    protected MsgCenterAdapter adapter;
    protected MessageCenterPresenter presenter;
    protected MessageStateListener listener;

    /**
     * Page number of the latest request; refresh resets it to 0 and a failed load-more moves it
     * back by one.
     */
    protected int pageNo = 0;
    protected int msgType;
    /**
     * Set once a page comes back shorter than pageSize or empty, so the list shows no further
     * pages to load.
     */
    protected boolean loadComplete = false;
    /**
     * Stays true until the first successful response. While it is true, refresh shows the loading
     * indicator and failures show a full-screen error page instead of only stopping the animation.
     */
    protected boolean firstLoad = true;

    /**
     * msgType 1 selects the user's messages; every other value selects notices.
     */
    public static MessageCenterFragment newInstance(int msgType) {
        MessageCenterFragment fragment = new MessageCenterFragment();
        fragment.msgType = msgType;
        return fragment;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_msg_center_mine;
    }

    @Override
    protected void fetchPageData() {
        refresh();
    }

    @Override
    protected void findViews(View rootView) {
        refreshView = rootView.findViewById(R.id.x_refresh_view);
        recyclerView = rootView.findViewById(R.id.recycler_view);

        refreshView.setPinnedTime(1000);
        refreshView.setPullLoadEnable(true);
        refreshView.setPullRefreshEnable(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                loadMore();
            }

            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                refresh();
            }
        });
        LinearLayoutManager manager = new LinearLayoutManager(getActivity());
        manager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(manager);

        presenter = new MessageCenterPresenter(this);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The listener is set only when the host implements the interface; otherwise it stays null
        // and onResult skips the notification.
        if (context instanceof MessageStateListener) {
            listener = (MessageStateListener) context;
        }
    }

    protected void loadMore() {
        // The page is incremented before the request, so after a refresh at page 0 the first
        // pull-up asks for page "1".
        pageNo++;
        if (1 == msgType) {
            presenter.getMsgCenterMineInfo(pageNo + "");
        } else {
            presenter.getMsgCenterNoticeInfo(pageNo + "");
        }
    }

    protected void refresh() {
        if (firstLoad) {
            showLoading();
        }
        // a refresh always starts again from the first page
        pageNo = 0;
        loadComplete = false;
        if (1 == msgType) {
            presenter.getMsgCenterMineInfo(pageNo + "");
        } else {
            presenter.getMsgCenterNoticeInfo(pageNo + "");
        }
    }

    @Override
    public void onResult(int type, String code, Object data, String message) {
        dismissLoadingDialog();
        if (ApiErrorUtil.isEmptyCode(code) && data != null && data instanceof MsgCenterBean) {
            MsgCenterBean bean = (MsgCenterBean) data;
            // The host is told only on the first successful response; for notices, hasUnRead is
            // true only when the field is exactly "1".
            if (firstLoad && listener != null) {
                if (msgType == 1) {
                    listener.setEmptyState(bean.message != null && !bean.message.isEmpty());
                } else {
                    listener.setEmptyState(bean.message != null && !bean.message.isEmpty(), "1".equals(bean.hasUnRead));
                }
            }
            firstLoad = false;
            if (bean.message != null && !bean.message.isEmpty()) {
                hideErrorUI();
                // A short page marks the end: with pageSize "20" and 12 messages, loadComplete
                // becomes true and further pull-up loading stops.
                if (bean.message.size() < NumberUtils.parseInt(bean.pageSize)) {
                    loadComplete = true;
                }
                if (pageNo == 0) {
                    refreshView.stopRefresh();
                    refreshView.setLoadComplete(loadComplete);
                } else {
                    if (loadComplete) {
                        refreshView.setLoadComplete(loadComplete);
                    } else {
                        refreshView.stopLoadMore();
                    }
                }
                if (adapter == null) {
                    adapter = new MsgCenterAdapter(bean.message, msgType);
                    recyclerView.setAdapter(adapter);
                } else {
                    // Chooses between replacing and appending using the page number echoed in the
                    // response, not the pageNo field.
                    if (NumberUtils.parseInt(bean.pageNo) == 0) {
                        adapter.replaceMessages(bean.message);
                    } else {
                        adapter.addMessages(bean.message);
                    }
                    adapter.notifyDataSetChanged();
                }
            } else if (pageNo == 0) {
                refreshView.stopRefresh();
                // An empty first page shows the empty screen instead of a list.
                showEmptyUI("");
            } else {
                // An empty later page means the previous page was the last one.
                loadComplete = true;
                refreshView.setLoadComplete(loadComplete);
            }
        } else {
            if (firstLoad) {
                if (ApiErrorUtil.isTimeoutCode(code)) {
                    showWeakNetWorkUI("");
                } else if (ApiErrorUtil.isNoNetworkCode(code)){
                    showNoNetWorkUI("");
                } else {
                    showErrorResponeseUI("");
                }
            } else {
                if (pageNo == 0) {
                    refreshView.stopRefresh();
                } else {
                    refreshView.stopLoadMore();
                    // A failed load-more moves pageNo back, so the next pull-up asks for the same
                    // page again.
                    pageNo--;
                }
            }
            ToastUtils.showText(context, message);
        }
    }

    /**
     * The host uses the two-argument form for notices, which also reports unread state, and the
     * one-argument form for the user's messages.
     */
    public interface MessageStateListener {
        void setEmptyState(boolean hasMessage, boolean hasUnRead);

        void setEmptyState(boolean hasMessage);
    }
}
