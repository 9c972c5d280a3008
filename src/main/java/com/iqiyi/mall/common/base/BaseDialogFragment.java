/*
 * Base for dialog-styled fragments. Subclasses supply a layout id and bind views in findViews.
 * onViewCreated calls onConfigWindow, then findViews, then registerNotifications. onDestroy
 * dismisses the local loading dialog and then calls unRegisterNotifications. Loading indicators go
 * to a hosting FFBaseActivity unless mainLevel is true; in that case the fragment keeps its own
 * lazily built Dialog in loadingDialog.
 */
package com.iqiyi.mall.common.base;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.LayoutRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.iqiyi.mall.common.R;

/**
 * Dialog基类
 * FFDialogFragment with Loading
 *
 */
public abstract class BaseDialogFragment extends DialogFragment {
    protected String TAG = getClass().getSimpleName();

    protected View rootView = null;
    /**
     * Set in onAttach and not cleared in the shown code. The dismiss overrides use it as an
     * attached check, and the loading dialog is built from it.
     */
    protected Context mActivity = null;
    /**
     * Created on the first showLoadingDialog call that does not hand off to the activity, then
     * reused on later calls.
     */
    protected Dialog loadingDialog = null;
    protected String rPage;
    protected String prvRpage;

    /**
     * 提供页面布局
     */
    @LayoutRes
    abstract protected int provideLayoutResId();

    /**
     * 查找View
     */
    abstract protected void findViews(View rootView);

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setStyle must run before the dialog is created, so it is applied here in onCreate rather
        // than later in the view lifecycle.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.Dialog_NoTitle);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(provideLayoutResId(), container, false);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Window setup comes first, then view binding, then notification registration, so
        // listeners a subclass registers can use views already found.
        onConfigWindow();
        findViews(view);
        registerNotifications();
    }

    @Override
    public void onDestroy() {
        // Only the local dialog is dismissed here; a loader shown through FFBaseActivity is left
        // to the activity.
        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
        super.onDestroy();
        unRegisterNotifications();
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (manager == null) return;
        // A commit after onSaveInstanceState throws IllegalStateException, so in that state the
        // dialog is simply not shown.
        if (!(manager.isStateSaved())) {
            show(manager.beginTransaction(), tag);
        }
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Removing first in the same transaction lets an instance that is already added be shown
        // again under the tag instead of being added twice.
        transaction.remove(this);
        transaction.add(this, tag);
        return transaction.commit();
    }

    @Override
    public void dismiss() {
        // No-op when no dialog exists yet or the fragment was never attached.
        if (getDialog() == null)
            return;
        if (mActivity != null) {
            super.dismiss();
        }
    }

    @Override
    public void dismissAllowingStateLoss() {
        if (getDialog() == null)
            return;
        if (mActivity != null) {
            super.dismissAllowingStateLoss();
        }
    }

    /**
     * Subclasses may override to place the dialog; the base reads the window attributes and sets
     * centered wrap-content values on them.
     */
    protected void onConfigWindow() {
        Window window = getDialog().getWindow();
        if (window == null)
            return;
        WindowManager.LayoutParams params = window.getAttributes();
        params.gravity = Gravity.CENTER;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
    }

    protected void registerNotifications() {
    }

    protected void unRegisterNotifications() {
    }

    public void showLoadingDialog() {
        showLoadingDialog("");
    }

    public void showLoadingDialog(String info) {
        showLoadingDialog(info, false);
    }

    /**
     * 加载动画
     *
     * @param info      显示语句
     * @param mainLevel 为true时不使用Activity的加载框
     */
    public void showLoadingDialog(String info, boolean mainLevel) {
        // Returns without showing anything when the fragment is not visible to the user or not
        // added.
        if (!getUserVisibleHint())
            return;

        if (!isAdded())
            return;

        FragmentActivity activity = getActivity();
        // With an FFBaseActivity host and mainLevel false, the activity's loader is used and the
        // local dialog stays untouched.
        if (activity instanceof FFBaseActivity && !mainLevel) {
            ((FFBaseActivity) activity).showLoading(info);
            return;
        }

        if (null != loadingDialog && loadingDialog.isShowing()) return;

        // The info text is bound only when the dialog is created. For example, a first call with
        // "Loading" and a later call with "Saving" both display "Loading".
        if (null == loadingDialog) {
            View view = LayoutInflater.from(mActivity).inflate(R.layout.view_progress_dialog, null);
            TextView tv_info = view.findViewById(R.id.tv_info);
            tv_info.setText(info);

            View imageLoadingItem = view.findViewById(R.id.loading_view);
            if (imageLoadingItem != null) {
                // The loading_view background must be an AnimationDrawable, otherwise this cast
                // throws ClassCastException.
                AnimationDrawable mAnimationDrawable = (AnimationDrawable) imageLoadingItem.getBackground();
                mAnimationDrawable.start();

            }
            loadingDialog = new Dialog(mActivity, R.style.loading_dialog);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            loadingDialog.setContentView(view, params);
        }
        loadingDialog.show();
    }

    public void dismissLoadingDialog() {
        dismissLoadingDialog(false);
    }

    /**
     * 关闭加载动画
     *
     * @param mainLevel 为true时不使用Activity的加载框
     */
    public void dismissLoadingDialog(boolean mainLevel) {
        FragmentActivity activity = getActivity();
        // Pass the same mainLevel used when showing. False hides the activity loader and true
        // hides the local dialog, so a mismatch leaves the shown one visible.
        if (activity instanceof FFBaseActivity && !mainLevel) {
            ((FFBaseActivity) activity).hideLoading();
            return;
        }

        if (loadingDialog != null && loadingDialog.isShowing())
            loadingDialog.dismiss();
    }
}
