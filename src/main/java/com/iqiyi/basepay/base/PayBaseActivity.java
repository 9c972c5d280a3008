/*
 * Hosts payment fragments in one container and owns the shared loading dialogs. Fragments are
 * swapped with replace transactions whose tag and back-stack name are both the class string, so
 * getTopFragment can map the newest entry back to its fragment. Back presses go to that fragment's
 * onBack when it is visible; otherwise popFragment pops or finishes. Two PayDialog slots are
 * created on demand: each show method first dismisses what it replaces, and onDestroy dismisses
 * both. The destroyed flag lets fragments avoid the window after teardown.
 */
package com.iqiyi.basepay.base;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.iqiyi.basepay.R;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.dialog.PayDialog;
import com.iqiyi.basepay.log.LogConfig;
import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.utils.CommonUtils;

public class PayBaseActivity extends FragmentActivity {

    /**
     * Holds plain loading dialogs and common dialogs that have no auto-dismiss duration.
     */
    protected PayDialog defaultDialog;
    /**
     * Holds common dialogs that close themselves after a duration.
     */
    protected PayDialog commonDialog;

    private boolean destroyed = false;

    @Override
    protected void onCreate(Bundle save) {
        if (save != null) {
            // Clearing the saved fragment state before super.onCreate keeps FragmentActivity from
            // recreating the previous fragments on restore; doing it after super would be too
            // late.
            save.putParcelable("android:support:fragments", null);
        }
        super.onCreate(save);
        LogConfig.debugEnabled = false;
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so fragments torn down during that call already see
        // isActivityDestroyed() as true.
        destroyed = true;
        super.onDestroy();
        dismissDialogs();
    }

    private void replaceFragment(BaseFragment2 fragment, boolean addToBackStack) {
        if (fragment == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();// 开启事务
        // The tag has the form "class " followed by the fully qualified class name, so two
        // instances of one class share a tag.
        transaction.replace(R.id.mainContainer,
                fragment, fragment.getClass().toString());
        if (addToBackStack) {
            transaction.addToBackStack(fragment.getClass().toString()); // 将此次事务添加到返回栈
        }
        // Unlike commit, this does not throw after onSaveInstanceState; the transaction may be
        // lost if the activity is later restored.
        transaction.commitAllowingStateLoss(); // 提交事务
    }

    public void addFragment(BaseFragment2 fragment, boolean addToBackStack) {
        addFragmentToContainer(fragment, addToBackStack, R.id.mainContainer);
    }

    /**
     * 清空fragment堆栈
     */
    protected void clearFragmentStack() {
        FragmentManager fragmentManager = getSupportFragmentManager();
        // popBackStack is asynchronous, so the count does not drop during the loop and one pop is
        // queued for each entry present at the start.
        for (int i = 0; i < fragmentManager.getBackStackEntryCount(); i++) {
            fragmentManager.popBackStack();
        }

    }

    public void popFragment() {
        // With a single entry or none left, the activity finishes instead of popping, so the container is
        // never left empty.
        if (getSupportFragmentManager().getBackStackEntryCount() <= 1) {
            finish();
        } else {
            getSupportFragmentManager().popBackStack();
        }
    }

    public BaseFragment2 getTopFragment() {
        String tag;
        if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
            // The newest entry's name is the class tag set in addFragmentToContainer; fragments
            // added without addToBackStack never appear here.
            tag = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1).getName();
            if (isFragmentVisible(tag)) {
                return (BaseFragment2) getSupportFragmentManager().findFragmentByTag(tag);
            }
        }
        return null;
    }

    @Override
    public void onBackPressed() {

        // A visible top fragment takes over the back key entirely; popFragment is not called for
        // it.
        if (getTopFragment() != null) {
            getTopFragment().onBack();
        } else {
            popFragment();
        }
    }

    public boolean isActivityDestroyed() {
        return this.destroyed;
    }

    @Override
    public void finish() {
        // Every finish, including the one from popFragment, first sets PayBaseInfoUtils.enabled to
        // true.
        PayBaseInfoUtils.enabled = true;
        super.finish();
    }

    public boolean isFragmentVisible(String tag) {
        if (CommonUtils.isEmpty(tag)) {
            return false;
        }
        BaseFragment2 fragment = (BaseFragment2) getSupportFragmentManager().findFragmentByTag(tag);
        if (fragment != null) {
            // A fragment that is hidden, not added or has no view attached to a window counts as
            // not visible.
            return fragment.isVisible();
        }
        return false;
    }

    public void showLoadingText(String msg) {
        // Always replaces whatever is showing with a new default dialog, unlike showLoading.
        dismissDialogs();
        defaultDialog = PayDialog.create(this);
        defaultDialog.showLoading(msg);
    }

    public void showLoading() {
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }

        // A default dialog that is already showing is kept, so repeated calls do not stack
        // spinners.
        if (defaultDialog != null && defaultDialog.isShowing()) {
            return;
        }
        defaultDialog = PayDialog.create(this);
        defaultDialog.showBlankLoading();
    }

    public void showCommonDialog(String msg, int imagResId, String animfile, int duration) {
        dismissDialogs();
        // Example: duration 2000 puts the dialog in commonDialog, which dismisses itself after
        // 2000 ms; duration 0 puts it in defaultDialog, where it stays until dismissed.
        if (duration > 0) {
            commonDialog = PayDialog.create(this);
            commonDialog.showCommonLoading(msg, imagResId, animfile, duration);
        } else {
            defaultDialog = PayDialog.create(this);
            defaultDialog.showCommonLoading(msg, imagResId, animfile, duration);
        }

    }

    /**
     * 将fragment添加到指定的响应的容器
     * @param fragment 展示的fragment对象
     * @param addToBackStack 是否将展示的fragment添加到栈中
     * @param container 显示容器响应的资源id
     */
    public void addFragmentToContainer(BaseFragment2 fragment, boolean addToBackStack, int container) {
        if (fragment == null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        try {
            FragmentTransaction transaction = fragmentManager.beginTransaction();// 开启事务
            transaction.replace(container, fragment, fragment.getClass().toString());
            if (addToBackStack) {
                transaction.addToBackStack(fragment.getClass().toString()); // 将此次事务添加到返回栈
            }
            // commit throws IllegalStateException once state has been saved; the fallback redoes
            // the transaction with commitAllowingStateLoss, always into mainContainer whatever
            // container was passed.
            transaction.commit();
        } catch (IllegalStateException e) {
            replaceFragment(fragment, addToBackStack);
            LogUtils2.logException(e);
        }

    }

    public void dismissDialogs() {
        // Only dialogs that are showing get dismissed; the fields keep their last instances.
        if (defaultDialog != null && defaultDialog.isShowing()) {
            defaultDialog.dismiss();
        }
        if (commonDialog != null && commonDialog.isShowing()) {
            commonDialog.dismiss();
        }
    }
}
