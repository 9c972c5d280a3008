/*
 * Fragment base that binds its hosting PUIPageActivity, logs each lifecycle step to LogBuffer and
 * inflates the layout that a subclass names through getLayoutId. It keeps the page id across
 * recreation by writing it to the saved-state Bundle and reading it back in onCreate. An
 * InflateException is reported and finishes the host activity.
 */
package com.iqiyi.pui.base;

import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.iqiyi.passportsdk.utils.LogBuffer;
import com.iqiyi.psdk.base.prefs.ErrorReporter;

import org.velreren.android.video.ui.account.base.PUIPageActivity;

import passport.ui.common.util.DialogUtils;
import passport.ui.dialog2.ViewUtils2;

public class BasePageFragment extends PageFragment {

    /**
     * Set in onAttach only when the Context is a PUIPageActivity, otherwise left null. Subclasses
     * dereference it without checks.
     */
    protected PUIPageActivity activity;

    private void bindActivity(Context context) {
        if (context instanceof PUIPageActivity) {
            activity = (PUIPageActivity) context;
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        bindActivity(context);
        LogBuffer.log(getClass().getSimpleName(), "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogBuffer.log(getClass().getSimpleName(), "onCreate");
        if (savedInstanceState != null) {
            // A fragment rebuilt by the framework lacks the id that PageFactory set, so it is read
            // back here. -1 means the key is missing, so any other stored value replaces the
            // current id.
            int pageId = savedInstanceState.getInt("pageId", -1);
            LogBuffer.log(getClass().getSimpleName(), "onCreate restore pageId=" + pageId);
            if (pageId != -1) {
                setPageId(pageId);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        LogBuffer.log(getClass().getSimpleName(), "onCreateView");
        // The result of the super call is discarded; the view always comes from the layout that
        // getLayoutId returns.
        return inflateView(inflater, container, getLayoutId());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("pageId", getPageId());
        LogBuffer.log(getClass().getSimpleName(), "onSaveInstanceState ");
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        LogBuffer.log(getClass().getSimpleName(), "onViewCreated");
        ViewUtils2.incrementCount();

        // Subclasses opt out of status-bar fitting by overriding needStatusBarPadding.
        if (needStatusBarPadding()) {
            DialogUtils.fitStatusBar(view);
        }
    }

    @Override
    public String toString() {
        return getClass().getSimpleName()
                + "{"
                + getTag() + " "
                + hashCode()
                + "}";
    }

    /**
     * 根据给定的LayoutId插入页面布局
     */
    private View inflateView(LayoutInflater inflater, ViewGroup container, int layoutId) {
        View view;
        try {
            view = inflater.inflate(layoutId, container, false);
        } catch (InflateException e) {
            ErrorReporter.report(e);
            // Finishes the host and returns a null view, so the page shows nothing.
            activity.finish();
            return null;
        }
        return view;
    }

    /**
     * Subclasses must override this; the default 0 is not a layout resource id.
     */
    protected int getLayoutId() {
        return 0;
    }

    protected boolean needStatusBarPadding() {
        return true;
    }
}
