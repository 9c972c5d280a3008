/*
 * Maps page ids to fragment classes and builds a new fragment for an id on demand, stamping the id
 * into it.
 */
package com.iqiyi.pui.base;

import android.app.Activity;

import androidx.fragment.app.Fragment;

import com.iqiyi.psdk.base.prefs.ErrorReporter;

import java.util.LinkedHashMap;

public class PageFactory {
    /**
     * Registering the same id again replaces the earlier class.
     */
    private LinkedHashMap<Integer, Class<? extends PageFragment>> pageClasses = new LinkedHashMap<>();
    private Activity activity = null;

    public PageFactory(Activity activity) {
        this.activity = activity;
    }

    public BasePageFragment createPage(int pageId) {
        BasePageFragment fragment = null;
        Class<? extends PageFragment> pageClass = pageClasses.get(pageId);
        if (pageClass != null) {
            try {
                // Fragment.instantiate needs a public no-arg constructor. The cast requires each
                // registered class to extend BasePageFragment, and a ClassCastException is not
                // caught here.
                fragment = (BasePageFragment) Fragment.instantiate(activity, pageClass.getName());
            } catch (Fragment.InstantiationException e) {
                ErrorReporter.report(e);
            }
        }
        if (fragment != null) {
            fragment.setPageId(pageId);
        }
        // Null for an unregistered id or a failed instantiation.
        return fragment;
    }

    public void registerPage(int pageId, Class<? extends PageFragment> pageClass) {
        pageClasses.put(pageId, pageClass);
    }

    public void clearPages() {
        pageClasses.clear();
    }
}
