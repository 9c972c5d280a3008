/*
 * One marketing entry's texts, images, link and business data; each field starts as an empty
 * string.
 */
package com.iqiyi.commoncashier.model;

import java.io.Serializable;

/**
 * One marketing entry of a pay result page (cashier/newMarket).
 */
public class MarketItem implements Serializable {
    public String H5Link = "";
    public String bizData = "";
    /**
     * Filled from the "btn_name" key by MarketDataParser.
     */
    public String btnNane = "";
    public String des1 = "";
    public String des2 = "";
    public String logo_pic = "";
    public String tip_pic = "";
    public String title = "";
    public String topTitle = "";
    public String type = "";
}
