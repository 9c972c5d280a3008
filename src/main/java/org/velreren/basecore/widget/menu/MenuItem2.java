/*
 * Holds one menu row's data. Only the title and icon are set, through the constructors, so
 * subtitle and custom view start null, style and alignRule start at 0, and enabled starts true.
 */
package org.velreren.basecore.widget.menu;

import android.graphics.drawable.Drawable;
import android.view.View;

public class MenuItem2 {

    /**显示的文字*/
    private String title;

    /**副标题*/
    private String subtitle;

    /**图标*/
    private Drawable icon;

    /**附加视图*/
    private View customView;

    /**
     * style picks the title style in the adapter (1, 2 or default). alignRule is a RelativeLayout
     * rule applied against the title view when the custom view already has layout params.
     */
    private int alignRule, style;

    private boolean enabled = true;

    public MenuItem2(String title) {
        this.title = title;
    }

    public MenuItem2(String title,Drawable icon) {
        this(title);
        this.icon = icon;
    }

    public boolean isEnabled() {
        return enabled;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public Drawable getIcon() {
        return icon;
    }

    public String getTitle() {
        return title;
    }

    public View getCustomView() {
        return customView;
    }

    public int getStyle() {
        return style;
    }

    public int getAlignRule() {
        return alignRule;
    }
}
