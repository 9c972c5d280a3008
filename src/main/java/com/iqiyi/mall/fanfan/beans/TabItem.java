/*
 * Describes one tab: resource icons defaulting to 0, or icon strings for normal and selected
 * states, plus text and dot and large-icon flags.
 */
package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

public class TabItem implements Serializable {

    public boolean isBigIcon = false;
    public int iconRes = 0;
    public int selectedIconRes = 0;
    public boolean hasDot;
    public String icon;
    public String selectedIcon;
    public String text;
}
