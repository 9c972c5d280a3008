package com.iqiyi.mall.fanfan;

import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.util.ReflectionHelpers;

/**
 * The host's (Robolectric's) TabHost keeps added tabs in a list, puts each indicator among its own children and
 * leaves the TabWidget empty; a device's
 * TabHost puts each tab's indicator into its TabWidget, and pages count and remove tabs through it
 * (StarHomeFragment adds its goods tab only while the widget holds the one timeline tab). This does both.
 */
@Implements(TabHost.class)
public class ShadowTabHostWithIndicators extends ShadowTabHost {
    @RealObject
    private TabHost host;

    @Implementation
    @Override
    protected void addTab(TabHost.TabSpec spec) {
        View indicator = Shadow.<ShadowTabSpec>extract(spec).getIndicatorAsView();
        boolean laidOut = indicator != null && indicator.getLayoutParams() != null;
        super.addTab(spec);
        TabWidget widget = host.findViewById(android.R.id.tabs);
        if (indicator != null && widget != null) {
            host.removeView(indicator); // the host's TabHost puts it among the TabHost's own children
            if (!laidOut) { // and gives it the TabHost's layout; the widget gives its own (tabs share its width)
                ReflectionHelpers.setField(indicator, "mLayoutParams", null);
            }
            widget.addView(indicator);
        }
    }
}
