/*
 * Base fragment that inflates the subclass layout once into a FrameLayout wrapper and keeps
 * returning that wrapper, so a recreated view reuses the same hierarchy. The first onViewCreated
 * binds views, fetches data and registers notifications, and onDestroy unregisters them. The
 * wrapper also hosts a lazily added error view over the page; tapping it hides the view and calls
 * fetchPageData, then onReload. Loading calls are forwarded to a hosting FFBaseActivity, and
 * permission checks and results go through the PermissionUtil singleton.
 */
package com.iqiyi.mall.common.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.iqiyi.mall.common.util.PermissionUtil;
import com.iqiyi.mall.common.view.ErrorUiView;

/**
 * FFFragment with Loading
 *
 */
public abstract class BaseFragment extends Fragment implements IBaseView {
    protected String TAG = getClass().getSimpleName();
    protected Context context = null;
    protected View rootView = null;
    /**
     * Wrapper returned from onCreateView. It holds rootView and, after initErrorUi, the error view
     * stacked on top of it.
     */
    protected FrameLayout containerView = null;
    protected ErrorUiView errorUiView;
    /**
     * Subclasses override marginTop and marginBottom to keep strips of the page uncovered by the
     * error view. Values are pixels, so 120 leaves the top 120 pixels of rootView visible.
     */
    protected int marginTop() {
        return 0;
    }
    protected int marginBottom() {
        return 0;
    }

    /**
     * Makes the setup in onViewCreated run once per fragment instance, even when the view is
     * created again from the reused containerView.
     */
    private boolean isViewCreated = false;

    /**
     * 提供布局
     */
    @LayoutRes
    protected abstract int provideLayoutResId();

    /**
     * 查找View
     */
    abstract protected void findViews(View rootView);

    /**
     * 获取数据
     */
    protected void fetchPageData(){}

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (containerView == null) {
            rootView = inflater.inflate(provideLayoutResId(), container, false);
            containerView = new FrameLayout(context);
            containerView.addView(rootView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        }
        return containerView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!isViewCreated) {
            // findViews runs before fetchPageData, so fetched data can be bound to views already
            // found.
            findViews(view);
            fetchPageData();
            registerNotifications();
            isViewCreated = true;
        }
    }

    @Override
    public void onDestroy() {
        unRegisterNotifications();
        super.onDestroy();
    }

    protected void registerNotifications() {
    }

    protected void unRegisterNotifications() {
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The result is also forwarded, with the host activity, to the PermissionUtil singleton
        // that requestPermissions uses.
        PermissionUtil.getInstance().onRequestPermissionsResult(getActivity(), requestCode, permissions, grantResults);
    }

    @SuppressWarnings("unchecked")
    public final <T extends View> T findViewById(int id) {
        // Returns null for id -1 or before onCreateView. Only rootView is searched, so views
        // inside errorUiView are not found.
        if (id == -1 || rootView == null) {
            return null;
        }
        return rootView.findViewById(id);
    }

    @Override
    public void showLoading() {
        showLoading("");
    }

    @Override
    public void showLoading(String info) {
        // Nothing is shown when the fragment is not visible to the user or the host is not an
        // FFBaseActivity.
        if (!getUserVisibleHint())
            return;
        FragmentActivity activity = getActivity();
        if (activity instanceof FFBaseActivity) {
            ((FFBaseActivity) activity).showLoading(info);
        }
    }

    public void dismissLoadingDialog() {
        // Unlike showLoading, this ignores the visibility hint, so an earlier loader is still
        // hidden after the fragment becomes invisible; only isAdded is checked.
        if (!isAdded())
            return;
        FragmentActivity activity = getActivity();
        if (activity instanceof FFBaseActivity) {
            ((FFBaseActivity) activity).hideLoading();
        }
    }

    @Override
    public void hideLoading() {
        dismissLoadingDialog();
    }

    @Override
    public void hideErrorUI() {
        if (errorUiView != null && errorUiView.getVisibility() == View.VISIBLE) {
            errorUiView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showNoNetWorkUI(String errorMsg) {
        // Each show method builds the error view on first use and passes its own type code with
        // the message. initErrorUi adds to containerView, so these must be called after
        // onCreateView.
        if (errorUiView == null)
            initErrorUi();
        errorUiView.setErrorType(2, errorMsg);
    }

    @Override
    public void showWeakNetWorkUI(String errorMsg) {
        if (errorUiView == null)
            initErrorUi();
        errorUiView.setErrorType(1, errorMsg);
    }

    @Override
    public void showErrorResponeseUI(String errorMsg) {
        if (errorUiView == null)
            initErrorUi();
        errorUiView.setErrorType(3, errorMsg);
    }

    @Override
    public void showEmptyUI(String emptyTip) {
        if (errorUiView == null)
            initErrorUi();
        errorUiView.setErrorType(4, emptyTip);
    }

    protected void onReload() {
    }

    public void initErrorUi() {
        errorUiView = new ErrorUiView(context);
        errorUiView.setVisibility(View.GONE);
        // A tap on the error area hides it and re-runs fetchPageData before the onReload hook.
        errorUiView.getErrorLl().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideErrorUI();
                fetchPageData();// 再获取数据
                onReload();
            }
        });
        FrameLayout.LayoutParams parms = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        parms.bottomMargin = marginBottom();
        parms.topMargin = marginTop();
        // Added after rootView, so it is drawn above the page inside the FrameLayout.
        containerView.addView(errorUiView, parms);
    }

    /***
     * 动态权限
     */
    public boolean hasSelfPermission(Context context, String permission) {
        return PermissionUtil.getInstance().hasSelfPermission(context, permission);
    }

    public void requestPermissions(Context context, String[] permissions, int requestCode, PermissionUtil.RequestPermissionCallBack permissionCallBack) {
        PermissionUtil.getInstance().requestPermissions(context, permissions, requestCode, permissionCallBack);
    }
}
