/*
 * Shows one star's news card, a cover image with an update count, or a no-news panel when there is
 * nothing to show. fetchPageData starts requestStarNews. When shouldUpdate is set, requestStarNews
 * first asks StarNewsViewModel.hasNewUpdate and loads the news only if that reports true;
 * otherwise it loads directly through fetchStarNewsData. The loaded bean is kept as the card's tag
 * so a later tap in onViewClick can hand it to the detail page. initParams sets starId,
 * shouldUpdate and the view model, and the request steps log and stop while the view model is
 * still null.
 */
package com.iqiyi.mall.fanfan.ui.activity.starnews;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.lifecycle.ViewModelProvider;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.StarNewsBean;
import com.iqiyi.mall.fanfan.util.Navigator;

@Route(path = "/app/ACTIVITY_STAR_NEWS")
public class FFStarNewsActivity extends FFBaseActivity {
    @BindView(R.id.iv_star_news_cover)
    SimpleDraweeView mIVStarNewsImage;
    @BindView(R.id.ll_star_news_image)
    CardView mLLImage;
    @BindView(R.id.tv_update_num)
    TextView mTVUpdateNum;
    @BindView(R.id.ll_no_news)
    LinearLayout mllNoNews;
    @BindView(R.id.scrl_star_news)
    ScrollView mSclNews;
    /**
     * Both defaults, starId "1" and shouldUpdate true, stay in effect only when the intent carries
     * no "param" bundle.
     */
    private String starId = "1";
    private StarNewsViewModel viewModel;
    private Boolean shouldUpdate = true;


    @Override
    public void addListener() {

    }

    private void requestStarNews() {
        if (!DeviceUtil.isNetworkConnected()) {
            showNoNetWorkUI(null);
            return;
        }
        if (viewModel == null || StringUtils.isEmpty(starId)) {
            LogUtils.DebugError();
            return;
        }

        // With shouldUpdate false, as StarNewsPopupHelper passes after doing its own check, the
        // update query is skipped and news is loaded straight away.
        if (shouldUpdate) {
            showLoading();
            StarNewsViewModel.hasNewUpdate(this, starId).observe(this, hasNewsUpdate -> {
                        hideLoading();
                        // The null check guards the unboxing; a false or null answer reveals the
                        // no-news panel and no news request is made.
                        if (hasNewsUpdate != null && hasNewsUpdate) {
                            fetchStarNewsData();
                        } else {
                            mllNoNews.setVisibility(View.VISIBLE);
                        }
                    }
            );
        } else {
            fetchStarNewsData();
        }

    }

    private void fetchStarNewsData() {
        if (viewModel == null) {
            LogUtils.DebugError();
            return;
        }
        showLoading();
        // Each call starts a fresh request through the view model; a null bean stands for any
        // failure in the repository and shows the no-news panel.
        viewModel.loadStarNews(starId).observe(this, starNewsBean -> {
                    hideLoading();
                    if (starNewsBean == null) {
                        LogUtils.DebugError();
                        mllNoNews.setVisibility(View.VISIBLE);
                    } else {
                        showStarNews(starNewsBean);
                    }
                }
        );
    }

    private void openDetailPage(StarNewsBean starNewsBean) {
        if (starNewsBean == null) return;
        Navigator.openContentBrowse(this, starNewsBean);
    }

    private void showStarNews(StarNewsBean starNewsBean) {
        if (starNewsBean != null) {
            mLLImage.setVisibility(View.VISIBLE);
            // The bean rides on the card's tag, which onViewClick reads back; until this runs the
            // tag is null and a tap does nothing, because openDetailPage ignores null.
            mLLImage.setTag(starNewsBean);
            mIVStarNewsImage.setImageURI(starNewsBean.getCover());
            mTVUpdateNum.setText(starNewsBean.getUpdates());
        } else {
            mLLImage.setVisibility(View.GONE);
        }
    }

    private void onStarNewsImageClick(StarNewsBean starNewsBean) {
        openDetailPage(starNewsBean);
    }
    @Override
    public void fetchPageData() {
        super.fetchPageData();
        requestStarNews();
    }

    @Override
    public void findViewByIds(View view) {
        ButterKnife.bind(this, view);
        setBackIcon(R.mipmap.ffs_nav_close_black);
    }

    @Override
    public void finish() {
        super.finish();
        // Runs after super.finish so the exit animation slides the page down, mirroring the
        // slide-in used when StarNewsPopupHelper opens it.
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    @Override
    public void initParams() {
        Bundle intent_param = getIntent().getBundleExtra("param");
        if (intent_param != null) {
            // Bundle.getBoolean returns false when "update" is absent, so a bundle with only a
            // star id turns the update check off.
            starId = intent_param.getString("star_id");
            shouldUpdate = intent_param.getBoolean("update");
        }

        //ViewModel
        viewModel = new ViewModelProvider(this).get(StarNewsViewModel.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_news);
    }

    public void onViewClick(View view) {
        if (view == null) return;
        int viewId = view.getId();
        if (viewId == R.id.ll_star_news_image) {
            onStarNewsImageClick((StarNewsBean) mLLImage.getTag());
        }
    }
}
