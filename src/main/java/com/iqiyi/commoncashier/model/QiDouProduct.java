package com.iqiyi.commoncashier.model;

import java.io.Serializable;

/**
 * One Qidou amount of the recharge list; the custom amount has canEdit set.
 */
public class QiDouProduct implements Serializable {
    public String amount = "";
    public int bySort;
    public boolean canEdit;
    public String checked = "";
    public int index;
    public boolean isChecked;
    public String sale_promotion = "";
}
