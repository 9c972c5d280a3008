package com.iqiyi.commoncashier.model;

import com.iqiyi.basepay.parser.PayBaseModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * The pay result page's marketing answer (cashier/newMarket): its entries in markets, the first
 * entry's texts on the data itself.
 */
public class MarketData extends PayBaseModel implements Serializable {
    public String code = "";
    public List<MarketItem> markets = new ArrayList<>();
    public String H5Link = "";
    public String bizData = "";
    public String btnNane = "";
    public String des1 = "";
    public String des2 = "";
    public String logo_pic = "";
    public String tip_pic = "";
    public String title = "";
    public String topTitle = "";
    public String type = "";
}
