/*
 * Shows the home page as a paged vertical list fed by HomePagePresenter, which reports back
 * through onResult. pageNo is shared state: pull-down sets it to 1, load-more adds 1, and
 * fetchPageData requests that page. onResult either steps it back after an error or takes the page
 * number from the response. The first successful response creates the adapter, and later ones
 * update it.
 */
package com.iqiyi.mall.fanfan.ui.fragment;

import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.view.pull2refresh.XRefreshView;
import com.iqiyi.mall.common.view.pull2refresh.XRefreshViewScheduleListHeader;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.HomePageRsp;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.presenter.HomePagePresenter;
import com.iqiyi.mall.fanfan.ui.adapter.main.HomePageAdapter;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;

public class MainTabFragment extends VisibilityAwareFragment implements ResultView {

    protected RecyclerView recyclerView;
    protected XRefreshView refreshView;
    protected HomePageRsp homePageData;
    protected HomePageAdapter adapter;

    protected HomePagePresenter presenter;
    /**
     * 1-based page to request next.
     */
    protected int pageNo = 1;

    public static MainTabFragment newInstance() {
        return new MainTabFragment();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_tab_main;
    }

    @Override
    public void onResult(int reqCode, String errCode, Object objectData, String extraMsg) {
        // Only request code 0 is handled; results with any other code are ignored.
        if (reqCode == 0) {
            dismissLoadingDialog();
            refreshView.setPullRefreshEnable(true);

            // Ends the indicator that matches the request, since page 1 comes from a refresh and
            // later pages from load-more.
            if (1 == pageNo) {
                refreshView.stopRefresh();
            } else {
                refreshView.stopLoadMore();
            }

            if (!ApiErrorUtil.isEmptyCode(errCode)) {
                // A failed load-more steps pageNo back so the same page is requested again.
                if (pageNo > 1) {
                    pageNo -= 1;
                }
                // If data was shown before, it stays on screen after the error; only a first-time
                // failure replaces the page with the error UI and disables pull-down.
                if (homePageData != null)
                    return;
                refreshView.setPullRefreshEnable(false);
                showErrorResponeseUI("");
                return;
            }

            HomePageRsp hpData = (HomePageRsp) objectData;
            // A null payload with a success code ends the request but leaves the list and pageNo
            // as they were.
            if (hpData == null) return;

            homePageData = hpData;
            if (homePageData.isEnd()) {
                refreshView.setLoadComplete(true);
            }

            // The response's page number replaces the local counter; e.g. if it says 3, the next
            // load-more asks for 4.
            pageNo = homePageData.pageNo;
            if (adapter == null) {
                adapter = new HomePageAdapter(homePageData.banner, homePageData.card, homePageData.isEnd());
                recyclerView.setAdapter(adapter);

            } else {
                // Page 1 replaces the items; any later page is passed to refresh with that page's
                // banner and cards.
                if (1 == pageNo) {
                    adapter.replaceItems(homePageData.banner, homePageData.card, homePageData.isEnd());
                } else {
                    adapter.refresh(homePageData.banner, homePageData.card, homePageData.isEnd());
                }

                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    protected void findViews(View rootView) {
        refreshView = (XRefreshView) rootView.findViewById(R.id.x_refresh_view);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.recycler_view);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        XRefreshViewScheduleListHeader header = new XRefreshViewScheduleListHeader(getActivity());
        refreshView.setCustomHeaderView(header);
        refreshView.setPullLoadEnable(true);
        refreshView.setAutoLoadMore(true);
        refreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                pageNo = 1;
                fetchPageData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                pageNo += 1;
                fetchPageData();
            }
        });
    }

    @Override
    protected void fetchPageData()
    {
        if (presenter == null) {
            presenter = new HomePagePresenter(this);
        }
        // The loading UI is shown only before any data has arrived; later fetches use the pull
        // header or footer.
        if (homePageData == null) {
            showLoading();
        }
        presenter.fetchHomePageData(pageNo);
    }
}
