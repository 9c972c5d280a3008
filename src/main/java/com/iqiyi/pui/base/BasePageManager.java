/*
 * Shared state for classes that switch page fragments inside one container view. A PageFactory
 * builds fragments from ids, and pageStack mirrors the page order with the current page on top.
 * addedKeys holds the ids of pages added through back-stack transactions. Subclasses implement
 * navigation, key handling and state saving. Changes reach one optional listener through
 * notifyPageChanged.
 */
package com.iqiyi.pui.base;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.HashSet;

import org.velreren.android.video.ui.account.base.PUIPageActivity;

public abstract class BasePageManager {
    protected PageFactory fragmentFactory;
    protected FragmentManager fragmentManager;
    protected PPageStack pageStack = new PPageStack();
    /**
     * Page ids whose fragments were added with a FragmentManager back-stack entry;
     * FragmentPageManager uses them to decide between add and replace.
     */
    protected HashSet<Integer> addedKeys = new HashSet<>();
    /**
     * Must be set before any page is pushed; FragmentPageManager skips its transactions while this
     * is null.
     */
    protected ViewGroup container;
    protected PageChangeListener pageListener;

    public interface PageChangeListener {
        void onPageChanged(int pageId);
    }

    public BasePageManager(PUIPageActivity activity) {
        fragmentFactory = new PageFactory(activity);
        fragmentManager = activity.getSupportFragmentManager();
    }

    public void setContainer(ViewGroup container) {
        this.container = container;
    }

    /**
     * -1 on an empty stack, because PPageStack.peek returns null instead of throwing.
     */
    public int getCurrentPageId() {
        PageFragment fragment = pageStack.peek();
        return fragment != null ? fragment.getPageId() : -1;
    }

    public void clearFactory() {
        fragmentFactory.clearPages();
    }

    public void registerPage(int pageId, Class<? extends PageFragment> pageClass) {
        fragmentFactory.registerPage(pageId, pageClass);
    }

    public PageFragment findPage(int pageId) {
        // Scans from the bottom (index 0) upward and returns the first match, so with duplicate
        // ids the oldest page wins.
        for (int i = 0; i < pageStack.size(); i++) {
            PageFragment page = pageStack.get(i);
            if (page.getPageId() == pageId) {
                return page;
            }
        }
        return null;
    }

    public abstract void gotoPage(int pageId);

    public abstract void showPage(int pageId, boolean addToBackStack);

    public abstract void restoreState(Bundle savedInstanceState);

    public abstract void saveState(Bundle outState);

    /**
     * Empty hook that subclasses may override to log stack contents.
     */
    protected void logState(String tag, int[] values, int[] addedKeys) {
    }

    public abstract void clearBackStack();

    public abstract boolean onKeyEvent(int keyCode, KeyEvent event);

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the top page receives activity results.
        Fragment fragment = pageStack.peek();
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void setPageListener(PageChangeListener listener) {
        this.pageListener = listener;
    }

    protected void notifyPageChanged(int pageId) {
        // Reading the field into a local means a setPageListener(null) between the check and the
        // call cannot cause a NullPointerException.
        PageChangeListener listener = this.pageListener;
        if (listener != null) {
            listener.onPageChanged(pageId);
        }
    }
}
