/*
 * Shows a two-column grid of pool items for one card id, loaded through a view model and refreshed
 * by pulling down. fetchPageData checks the network, creates the view model on first use and reads
 * the card id from the arguments once. It then observes the returned LiveData, whose callback
 * either clears the list and shows an error, or stores the title and builds or resets the adapter.
 * findViews sets up the grid, whose span lookup reads each item's spanSize from the adapter, and a
 * scroll listener that fades the host activity's title through updateTitleAlpha. The host must be
 * an FFBaseActivity, since the title calls cast to it.
 */
package com.iqiyi.mall.fanfan.ui.fragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;

import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.iqiyi.mall.common.base.BaseFragment;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.common.view.pull2refresh.XRefreshView;
import com.iqiyi.mall.common.view.pull2refresh.XRefreshViewScheduleListHeader;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.photoalbum.widget.decoration.GridSpaceDecoration;
import com.iqiyi.mall.fanfan.ui.activity.IPPools.IPPoolViewModel;
import com.iqiyi.mall.fanfan.ui.adapter.IPPool.IPPoolAdapter;
import com.iqiyi.mall.fanfan.ui.adapter.IPPool.IPPoolItem;

public class IPPoolFragment extends BaseFragment {


    @BindView(R.id.x_refresh_view)
    XRefreshView mXRefreshView;
    @BindView(R.id.recycler_view)
    RecyclerView mRecyclerView;
    /**
     * Title shown in the activity once the fade passes halfway; it comes from the loaded bean or a
     * string resource fallback.
     */
    private String title;
    /**
     * Empty until the first fetch copies it from the arguments; it is kept from then on.
     */
    private String cardId;
    private IPPoolViewModel viewModel;
    private IPPoolAdapter adapter;

    public static IPPoolFragment newInstance(String cardId) {
        IPPoolFragment fragment = new IPPoolFragment();
        Bundle bundle = new Bundle();
        // fetchPageData reads the id back from this key while cardId is still empty.
        bundle.putString("KEY_CARD_ID", cardId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_ip_pool;
    }

    @SuppressLint("NewApi")
    protected void updateTitleAlpha(int alpha) {
        // The offset is clamped to 90dp in pixels, so the title is fully opaque after that much
        // scrolling; e.g. with stop = 270, an offset of 135 gives 0.5 and any offset of 270 or
        // more gives 1.0.
        int stop = DeviceUtil.dip2px(90.0F);
        alpha = alpha >= stop ? stop : alpha;
        // Rounded to two decimals
        float alphaf = Math.round((float) alpha / stop * 100.0F) / 100.0F;
        ((FFBaseActivity) getActivity()).setTilteAlpha(alphaf);

        // At exactly 0.5 the title text is still blank; it appears only above half opacity.
        if (alphaf > 0.5F) {
            ((FFBaseActivity) getActivity()).setTitle(title);
        } else {
            ((FFBaseActivity) getActivity()).setTitle("");
        }
    }

    @Override
    protected void fetchPageData() {
        // When offline, the refresh is stopped and any shown items are cleared before the
        // no-network UI appears, so old data does not stay behind it.
        if (!DeviceUtil.isNetworkConnected()) {
            mXRefreshView.stopRefresh();
            if (adapter != null) {
                adapter.mData.clear();
                adapter.notifyDataSetChanged();
            }
            showNoNetWorkUI("");
            return;
        }
        if (viewModel == null) {
            viewModel = new ViewModelProvider(this).get(IPPoolViewModel.class);
        }

        if (StringUtils.isEmpty(cardId)) {
            cardId = getArguments().getString("KEY_CARD_ID");
        }
        // The full loading UI is shown only before the adapter exists; later refreshes rely on the
        // pull header.
        if (adapter == null)
            showLoading();
        viewModel.loadIPPool(cardId).observe(this, ipPoolBean -> {
            hideLoading();
            mXRefreshView.stopRefresh();
            // A null bean counts as a failed load, so the list is emptied and the error UI shown.
            if (ipPoolBean==null) {
                if (adapter != null) {
                    adapter.mData.clear();
                    adapter.notifyDataSetChanged();
                }
                showErrorResponeseUI("");
            } else {
                // The pool arrives as one response, so loading is marked complete.
                mXRefreshView.setLoadComplete(true);
                title = ipPoolBean.getTitle();
                if(StringUtils.isEmpty(title))
                    title = ResourceUtil.getString(R.string.ip_pool_patener);
                // The first successful load creates and attaches the adapter, and later ones reset
                // its data in place.
                if (null == adapter) {
                    adapter = new IPPoolAdapter(ipPoolBean);
                    mRecyclerView.setAdapter(adapter);
                } else {
                    adapter.resetData(ipPoolBean);
                }
                adapter.notifyDataSetChanged();
            }

        });
    }


    @Override
    protected void findViews(View view) {
        ButterKnife.bind(this, view);


        GridLayoutManager gridLayoutManager = new GridLayoutManager(getActivity(), 2);
        gridLayoutManager.setOrientation(RecyclerView.VERTICAL);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Each item sets its own width, so a spanSize of 2 fills the row and 1 takes one
                // of the two columns. The grid only asks for spans once an adapter is attached in
                // fetchPageData.
                return adapter.mData.get(position).spanSize;
            }
        });

        mRecyclerView.setLayoutManager(gridLayoutManager);
        int dp15 = DeviceUtil.dip2px(15.0F);
        mRecyclerView.addItemDecoration(new GridSpaceDecoration(0, dp15, dp15));

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Total vertical offset in pixels, so scrolling back to the top makes the title
                // transparent again.
                int alpha = mRecyclerView.computeVerticalScrollOffset();
                updateTitleAlpha(alpha);
            }
        });
        XRefreshViewScheduleListHeader header = new XRefreshViewScheduleListHeader(getActivity());
        mXRefreshView.setCustomHeaderView(header);
        mXRefreshView.setPullLoadEnable(true);
        mXRefreshView.setAutoLoadMore(true);
        mXRefreshView.setXRefreshViewListener(new XRefreshView.SimpleXRefreshListener() {
            @Override
            public void onRefresh(boolean isPullDown) {
                super.onRefresh(isPullDown);
                // Pulling down repeats the whole fetch, including the network check.
                fetchPageData();
            }

            @Override
            public void onLoadMore(boolean isSilence) {
                super.onLoadMore(isSilence);
                // Load-more only closes the footer; no further page is requested.
                mXRefreshView.stopLoadMore();
            }
        });

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
