/*
 * Resolves a bundle name to its index path through the shared BundleManager instance for the given
 * activity.
 */
package com.velreren.qyreact;

import android.app.Activity;

import com.velreren.qyreact.utils.BundleManager;

public final class ReactHelper {

    public static String resolve(final Activity activity, final String name) {
        return BundleManager.getInstance(activity).getIndexPath(name, activity);
    }

}
