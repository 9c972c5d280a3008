/*
 * Page manager that keeps PPageStack and the FragmentManager in step while moving between page
 * ids. It also handles the back key and saves and restores the stack as int arrays in a Bundle.
 * gotoPage stacks a new page over the current one with a back-stack entry; showPage unwinds to the
 * target or clears the stack and shows a fresh page. pushPage, popPage, performTransaction and
 * hidePage are the low-level steps. performTransaction pushes or pops pageStack itself for states
 * 1, 2 and 3, so callers never push separately.
 */
package com.iqiyi.pui.base;

import android.os.Bundle;
import android.view.KeyEvent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.prefs.ErrorReporter;
import com.iqiyi.psdk.base.prefs.PingbackSender;

import java.util.List;

import org.velreren.android.video.ui.account.base.PUIPageActivity;

public class FragmentPageManager extends BasePageManager {
    public FragmentPageManager(PUIPageActivity activity) {
        super(activity);
    }

    public static FragmentPageManager create(PUIPageActivity activity) {
        return new FragmentPageManager(activity);
    }

    @Override
    public void saveState(Bundle outState) {
        // Page ids are written bottom to top; restoreState rebuilds them in the same order, so [3,
        // 7] restores page 7 on top.
        int[] values = new int[pageStack.size()];
        for (int i = 0; i < pageStack.size(); i++) {
            values[i] = pageStack.get(i).getPageId();
        }
        outState.putIntArray("STATE_TAG", values);

        int i = 0;
        // HashSet iteration order is unspecified, which is harmless because the set is rebuilt
        // without regard to order.
        int[] addKeys = new int[addedKeys.size()];
        for (int value : addedKeys) {
            addKeys[i++] = value;
        }
        logState("saveState", values, addKeys);
        outState.putIntArray("ADD_KEYS_TAG", addKeys);
    }

    @Override
    public boolean onKeyEvent(int keyCode, KeyEvent event) {
        PageFragment currentPage = pageStack.peek();
        if (currentPage != null) {
            // The page sees the key first. Only an unconsumed BACK with more than one page pops
            // the top page and reveals the one below. On a single page the page's own answer is
            // returned, so the activity handles the key.
            boolean isInterceptKey = currentPage.dispatchKeyEvent(keyCode, event);
            if (!isInterceptKey && event.getKeyCode() == KeyEvent.KEYCODE_BACK && pageStack.size() > 1) {
                popPage(true);
                PageFragment page = pageStack.peek();
                hidePage(page);
                // Because size was above 1, a page remains after a successful pop. If the pop
                // failed, the old top is back and its id is reported.
                notifyPageChanged(pageStack.peek().getPageId());
                return true;
            }
            return isInterceptKey;
        }
        return false;
    }

    @Override
    public void gotoPage(int pageId) {
        PageFragment currentPage = pageStack.peek();
        // Already on this page: only make sure it is visible.
        if (currentPage != null && currentPage.getPageId() == pageId && currentPage.isAdded()) {
            hidePage(currentPage);
            return;
        }
        // If the id is anywhere in the stack, pages are force-popped down to and including it, and
        // that same instance is pushed back without a back-stack entry. For example, [1,2,3] with
        // gotoPage(2) pops 3 and 2, then re-pushes 2, leaving [1,2].
        boolean hasOne = pageStack.hasOne(pageId) >= 0;
        if (hasOne) {
            while (true) {
                PageFragment page = popPage(true);
                // popPage returns null when the stack is empty or the FragmentManager refuses the
                // pop; the loop ends and a new page is created below.
                if (page == null) break;
                if (page.getPageId() == pageId) {
                    pushPage(page, false);
                    notifyPageChanged(pageId);
                    return;
                }
            }
        }
        // The new page goes on top with a back-stack entry, and its id is recorded in addedKeys.
        pushPage(fragmentFactory.createPage(pageId), true);
        notifyPageChanged(pageId);
    }

    // 清除FragmentManager的Back Stack
    @Override
    public void clearBackStack() {
        // The count is read once. popBackStack is asynchronous, so the entries are only queued for
        // removal here.
        int backStackCount = fragmentManager.getBackStackEntryCount();
        for (int i = 0; i < backStackCount; i++) {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void showPage(int pageId, boolean addToBackStack) {
        PageFragment currentPage = pageStack.peek();
        if (currentPage != null && currentPage.getPageId() == pageId && currentPage.isAdded()) {
            hidePage(currentPage);
            return;
        }
        // Target already stacked: force-pop from the top until it is on top, then reveal it
        // without recreating it.
        if (pageStack.hasOne(pageId) >= 0) {
            while (true) {
                PageFragment page = pageStack.peek();
                if (page == null) break;
                if (page.getPageId() == pageId) {
                    hidePage(page);
                    notifyPageChanged(pageId);
                    return;
                }
                // A failed pop stops the loop, and a fresh page for pageId is pushed over whatever
                // remains.
                if (popPage(true) == null) break;
            }
        } else {
            // Target not stacked: pop once per page. Without addToBackStack a top page in
            // addedKeys is not popped, so [1,2] with 2 in addedKeys pops nothing.
            int size = pageStack.size();
            for (int i = 0; i < size; i++) {
                popPage(addToBackStack);
            }
            // With addToBackStack, pages whose pop failed are dropped from pageStack and from
            // addedKeys anyway.
            if (addToBackStack) {
                pageStack.clear();
                addedKeys.clear();
            }
        }
        // Pushed without a back-stack entry, so it replaces the container unless the page below is
        // in addedKeys.
        pushPage(fragmentFactory.createPage(pageId), false);
        notifyPageChanged(pageId);
    }

    /**
     * Pops the top of pageStack together with one FragmentManager back-stack entry. Without force,
     * a top page whose id is in addedKeys stays and null is returned. If popBackStackImmediate
     * throws IllegalStateException, for example after state is saved, the page is pushed back and
     * null is returned.
     */
    private PageFragment popPage(boolean force) {
        PageFragment page = pageStack.peek();
        if (force || page == null || !addedKeys.contains(page.getPageId())) {
            int size = pageStack.size();
            if (size > 0) {
                page = pageStack.pop();
                try {
                    fragmentManager.popBackStackImmediate();
                    if (page != null) {
                        addedKeys.remove(page.getPageId());
                    }
                    return page;
                } catch (IllegalStateException e) {
                    pageStack.push(page);
                    ErrorReporter.report("uipage", e);
                }
            }
        }
        return null;
    }

    // 将当前页面加入FragmentManger的Back Stack和NewPageStack中，用于维护Back Stack的正常操作
    private void pushPage(PageFragment page, boolean addToBackStack) {
        // A null page, from an unregistered id or a failed instantiation, sends the B1000 event
        // and leaves the stack unchanged.
        if (page == null) {
            PingbackSender.sendEvent("", "B1000", "", "", "", "", "", "");
            LogBuffer.log("uipage", "passport push uiPage  back stack failed ");
            return;
        }
        // Stacking: hide the current top and add the new page in a back-stack transaction, or
        // replace the container when the stack is empty. Either way the id goes into addedKeys.
        if (addToBackStack) {
            if (pageStack.size() > 0) {
                performTransaction(pageStack.peek(), 5, false);
                performTransaction(page, 2, true);
            } else {
                performTransaction(page, 1, false);
            }
            addedKeys.add(page.getPageId());
        } else {
            // Without back-stack: stack over the top only if the top itself is in addedKeys,
            // otherwise replace. The new id is not added to addedKeys.
            if (pageStack.peek() != null &&
                    addedKeys.contains(pageStack.peek().getPageId())) {
                performTransaction(pageStack.peek(), 5, false);
                performTransaction(page, 2, true);
            } else {
                performTransaction(page, 1, false);
            }
        }
        // Shows the new page if it is hidden.
        hidePage(page);
    }

    // activeState 为 1、2 时页面入栈，为 3 时出栈
    private void performTransaction(PageFragment page, int activeState, boolean addToBackStack) {
        // A null page or container commits nothing and leaves pageStack unchanged. State 5 hides
        // and state 4 shows without touching pageStack; any other value commits an empty
        // transaction.
        if (page != null && container != null) {
            FragmentTransaction transaction = fragmentManager.beginTransaction();
            switch (activeState) {
                case 1:
                    transaction.replace(container.getId(), page);
                    pageStack.push(page);
                    break;
                case 2:
                    transaction.add(container.getId(), page);
                    pageStack.push(page);
                    break;
                case 5:
                    transaction.hide(page);
                    break;
                case 3:
                    transaction.remove(page);
                    pageStack.pop();
                    break;
                case 4:
                    transaction.show(page);
                default:
                    break;
            }
            if (addToBackStack) {
                transaction.addToBackStack((String) null);
            }
            // commit is asynchronous, while pageStack has already changed at this point.
            transaction.commit();
        }
    }

    /**
     * Commits a show only for a hidden page; a visible page needs no transaction.
     */
    private void hidePage(PageFragment page) {
        if (page != null && page.isHidden()) {
            performTransaction(page, 4, false);
        }
    }

    @Override
    public void restoreState(Bundle savedInstanceState) {
        // Rebuilds pageStack from the saved ids. Fragments the FragmentManager has already
        // restored are reused when their id matches, or new ones are created. When several
        // restored fragments share an id, the last one in getFragments wins.
        int[] values = savedInstanceState.getIntArray("STATE_TAG");
        // This local array shadows the field, which is updated through this.addedKeys below.
        int[] addedKeys = savedInstanceState.getIntArray("ADD_KEYS_TAG");
        logState("restoreState", values, addedKeys);
        if (values == null || values.length == 0) return;
        pageStack.clear();
        for (int value : values) {
            PageFragment page = null;
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && fragments.size() > 0) {
                for (Fragment fragment : fragments) {
                    if (fragment instanceof PageFragment) {
                        PageFragment p = (PageFragment) fragment;
                        if (p.getPageId() == value) {
                            page = p;
                        }
                    }
                }
            }
            // createPage returns null for an unregistered id, and setPageId below would then fail,
            // so pages must be registered before restore.
            if (page == null) {
                page = fragmentFactory.createPage(value);
            }
            // Sets the id again so it is in place even before the fragment's own onCreate restores
            // it.
            page.setPageId(value);
            pageStack.push(page);
        }
        // Queues removal of every FragmentManager back-stack entry after the rebuild.
        clearBackStack();
        // A missing or empty added-keys array leaves the field as it was.
        if (addedKeys == null || addedKeys.length == 0) return;
        this.addedKeys.clear();
        for (int key : addedKeys) {
            this.addedKeys.add(key);
        }
    }
}
