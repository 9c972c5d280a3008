package com.iqiyi.mall.fanfan.ui.fragment;

import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.mall.common.bean.Target;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.common.view.GradientTitleView;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.adapter.MineAdapter;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.listener.MineView;
import com.iqiyi.mall.fanfan.presenter.MinePresenter;
import com.iqiyi.mall.fanfan.util.Navigator;

/**
 * "Mine" tab. It reloads whenever it is shown or resumed, and keeps a red dot on the title for
 * message updates not yet seen.
 */
public class MineFragment extends VisibilityAwareFragment implements MineView, NotificationUtil.NotificationCenterDelegate, MineAdapter.OnMineActionListener {

    protected RecyclerView recyclerView;
    protected GradientTitleView titleView;
    protected MineAdapter adapter;
    protected int scrollOffset = 0;
    protected MinePresenter presenter;
    protected MineBean mineBean;
    protected String updateTime = "";

    public MineFragment() {
        DeviceUtil.dip2px(90.0F);
    }

    public static MineFragment newInstance() {
        return new MineFragment();
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_tab_mine;
    }

    /**
     * Each show reloads without a loading dialog.
     */
    @Override
    protected void onFragmentShown() {
        refreshData();
    }

    /*
     * 刷新数据
     * */
    protected void refreshData() {
        loadData(false);
    }

    @Override
    public void onMineUpdated(boolean isSucc, String msg) {
        // Only a successful update reloads the data and shows the toast.
        if (isSucc) {
            loadData(false);
            ToastUtils.showText(context, R.string.receive_sucess);
        }
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        switch (id) {
            // Falls through on purpose. Login clears the stored last-seen time so the new account
            // gets a fresh red-dot state, then it refreshes like logout.
            case R.id.EVENT_ID_LOGIN_NOTIFY:
                updateTime = "";
                AppPrefs.getInstance().putString("KEY_MSG_UPDATE_TIME", "");
            case R.id.EVENT_ID_LOGOUT_NOTIFY:
                refreshData();
                break;
        }

    }

    protected void loadData(boolean showLoading) {
        if (showLoading) {
            showLoading();
        }
        presenter.getMineData();
    }

    @Override
    protected void findViews(View rootView) {
        // updateTime is the last message time the user has seen. onMineLoaded compares it with the
        // server's value to drive the red dot.
        updateTime = AppPrefs.getInstance().getString("KEY_MSG_UPDATE_TIME", "");
        recyclerView = rootView.findViewById(R.id.rv);
        titleView = rootView.findViewById(R.id.gtv_title);
        titleView.setOnBtnClickListener(new GradientTitleView.OnBtnClickListener() {
            @Override
            public void onRightBtnClick() {
                ActivityRouter.launchActivity(context, "/app/ACTIVITY_MESSAGE_CENTER");
                // Opening the message center marks the current server time as seen, hides the dot
                // and persists the time across restarts.
                if (mineBean != null && mineBean.message != null) {
                    updateTime = mineBean.message.updateTime;
                    titleView.mReddotIv.setVisibility(View.GONE);
                    AppPrefs.getInstance().putString("KEY_MSG_UPDATE_TIME", mineBean.message.updateTime);
                }
            }

            @Override
            public void onRightBtn2Click() {
                ActivityRouter.launchActivity(context, "/app/ACTIVITY_SETTING");
            }

            @Override
            public void onRightBtn3Click() {

            }

            @Override
            public void onBackBtnClick() {

            }
        });
        adapter = new MineAdapter(null);
        adapter.setListener(this);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Uses the list's absolute scroll offset rather than summing dy, so the title
                // gradient matches the real position.
                scrollOffset = MineFragment.this.recyclerView.computeVerticalScrollOffset();
                titleView.updateTitleBar(scrollOffset);
            }
        });
        presenter = new MinePresenter(this);
    }

    @Override
    public void onJumpUrl(String url) {
        presenter.receive(url);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The loading dialog appears only while no data has been loaded yet.
        if (!hidden) {
            loadData(mineBean == null);
        }
    }

    @Override
    protected void registerNotifications() {
        // The ids here must match the ones removed in unRegisterNotifications.
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
        NotificationUtil.getInstance().addObserver(this, R.id.EVENT_ID_LOGOUT_NOTIFY);
    }

    @Override
    protected void unRegisterNotifications() {
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_LOGIN_NOTIFY);
        NotificationUtil.getInstance().removeObserver(this, R.id.EVENT_ID_LOGOUT_NOTIFY);
    }

    @Override
    public void onMineLoaded(MineBean bean, String code, String message) {
        dismissLoadingDialog();
        if (bean != null) {
            // Equal non-empty md5 values mean unchanged data, so rebinding and the red-dot update
            // are skipped. An empty md5 on either side always rebinds.
            if (!TextUtils.isEmpty(bean.md5Value) && mineBean != null && !TextUtils.isEmpty(mineBean.md5Value) && bean.md5Value.equals(mineBean.md5Value)) {
                return;
            }
            mineBean = bean;
            // The dot shows when the server time is non-empty and differs from the seen time. For
            // example, stored "" and a server value present shows it.
            if (bean.message != null && !TextUtils.isEmpty(bean.message.updateTime) && !updateTime.equals(bean.message.updateTime)) {
                titleView.mReddotIv.setVisibility(View.VISIBLE);
            } else {
                titleView.mReddotIv.setVisibility(View.GONE);
            }
            adapter.setBean(bean);
            adapter.notifyDataSetChanged();
        } else {
            // A null bean with an empty message shows nothing.
            if (!TextUtils.isEmpty(message)) {
                ToastUtils.showText(context, message);
            }
        }
    }

    @Override
    public void onTargetClick(Target target) {
        Navigator.openTarget(context, target);
    }
}
