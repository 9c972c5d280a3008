/*
 * Hosts account pages through a page manager, which createPageController makes in onCreate and
 * which is released in onDestroy. Navigation calls store an extra-data object, which the next page
 * can read back with getExtraData, and then ask the manager to show a page id. Key presses and
 * activity results reach the manager first. Page state is saved to and restored from the bundle
 * only when getPageMode returns 2.
 */
package org.velreren.android.video.ui.account.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.iqiyi.psdk.base.session.UserSession;
import com.iqiyi.pui.base.BasePageFragment;
import com.iqiyi.pui.base.BasePageManager;
import com.iqiyi.pui.base.FragmentPageManager;
import com.iqiyi.pui.base.PageFragment;

public class PUIPageActivity extends AccountBaseActivity implements BasePageManager.PageChangeListener {

    /**
     * Null before onCreate and after onDestroy. Most methods check for this and do nothing in that
     * case.
     */
    private BasePageManager pageController = null;
    private Object extraData = null;

    /**
     * 页面模式，为2时保存并恢复页面状态
     */
    protected int getPageMode() {
        // The default mode is 1. A subclass returns 2 to keep page state when the activity is
        // recreated.
        return 1;
    }

    private boolean shouldSaveState() {
        return getPageMode() == 2;
    }

    /**
     * 重建Activity时按页面模式处理bundle中的状态
     *
     * @param bundle
     */
    private void restoreState(Bundle bundle) {
        // In other modes the back stack is cleared instead of restored. saveState here passes the
        // bundle to the manager's restoreState.
        if (getPageMode() != 2) {
            initPages();
        } else {
            // 从bundle恢复PageController的状态
            saveState(bundle);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // In modes other than 2, neither the manager nor the superclass writes anything into
        // outState.
        if (shouldSaveState()) {
            if (null != pageController) {
                // 把PageController中的状态信息暂存到bundle
                pageController.saveState(outState);
            }
            super.onSaveInstanceState( outState);
        }
    }

    /**
     * 初始化页面管理器的页面
     */
    public void initPages() {
        if (pageController != null) {
            pageController.clearBackStack();
        }
    }

    public int getCurrentPageId() {
        // Gives 0 when there is no manager.
        return pageController != null ? pageController.getCurrentPageId() : 0;
    }

    public void onPageInit() {

    }

    @Override
    public void onPageChanged(int pageId) {

    }

    public BasePageFragment getCurrentPage() {
        if (pageController != null) {
            // Gives null when there is no manager or when the current page is not a
            // BasePageFragment.
            PageFragment displayFrag = pageController.findPage(getCurrentPageId());
            if (displayFrag instanceof BasePageFragment) {
                return (BasePageFragment) displayFrag;
            }
        }
        return null;
    }

    /**
     * Fetch the extra data which will be used
     * withing the Page.
     *
     * @return The extra data.
     */
    public Object getExtraData() {
        return extraData;
    }

    protected BasePageManager createPageController() {
        return FragmentPageManager.create(this);
    }

    /**
     * 模拟返回键，页面未处理时关闭Activity
     */
    public void onBackKey() {
        final KeyEvent event = new KeyEvent(
                KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

        // A null manager also returns without finishing. The activity finishes only when a manager
        // exists and does not consume the back event.
        if (null == pageController || pageController.onKeyEvent(KeyEvent.KEYCODE_BACK, event)) {
            return;
        }
        finish();
    }

    public void showPage(int pageId, Object data) {
        if (pageController != null) {
            // The data is set before navigating, so the target page can read it. With no manager,
            // the data is not stored.
            setExtraData(data);
            pageController.gotoPage(pageId);
        }
    }

    public void showPageWithData(int pageId, Object data) {
        showPageWithFlag(pageId, false, data);
    }

    public void switchPage(int pageId) {
        if (pageController != null) {
            // Each switch clears the session's overseas flag and leaves the extra data unchanged.
            UserSession.getInstance().setOverseas(false);
            pageController.gotoPage(pageId);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The manager gets the result before the superclass, which forwards it to the lite-account
        // proxy. This needs a manager, so it must run between onCreate and onDestroy.
        pageController.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        pageController = createPageController();
        pageController.setPageListener(this);

        // Runs after the manager and its listener exist, so an override can register pages or bind
        // a container before any state is restored.
        onPageInit();

        // State is restored only when the activity is being recreated.
        if (null != savedInstanceState) {
            restoreState(savedInstanceState);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is detached before super.onDestroy and the reference dropped after it, so
        // later calls with null checks do nothing.
        pageController.setPageListener(null);
        super.onDestroy();
        pageController = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (null == pageController) {
            return super.onKeyDown(keyCode, event);
        }

        // The manager gets the first chance at each key. Keys it does not consume go to the
        // default handling.
        if (pageController.onKeyEvent(keyCode, event)) {
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        return super.onKeyUp(keyCode, event);
    }

    public void saveState(Bundle bundle) {
        if (null != pageController) {
            // 从bundle恢复PageController的状态
            pageController.restoreState(bundle);
        }
    }


    public void showPageWithFlag(int pageId, boolean reset, Object data) {
        if (pageController != null) {
            setExtraData(data);
            // The reset flag is passed to the manager as is, and the extra data is set first, as
            // in showPage.
            pageController.showPage(pageId, reset);
        }
    }

    /**
     * Set the extra data which will be used
     * withing the Page.
     */
    public void setExtraData(Object data) {
        extraData = data;
    }

    /**
     * Bind the page manager with container.
     *
     * @param container The activity root view.
     */
    protected void bindContainer(ViewGroup container) {
        if (null != pageController) {
            pageController.setContainer(container);
        }
    }

    public void showPageClass(int pageId, Class<? extends PageFragment> pageClass) {
        if (pageController != null) {
            // Only registers the class for the id; showing it still takes showPage or switchPage.
            pageController.registerPage(pageId, pageClass);
        }
    }
}
