/*
 * Carries a goods detail text and a list of name and value pairs, each held in the nested
 * GoodsParams class.
 */
package com.iqiyi.iqmall.beans.fanfan;

import java.io.Serializable;
import java.util.List;

/** 商品参数 */
public class GoodsExtraEntity implements Serializable {
    public String details;
    public List<GoodsParams> params;

    public static class GoodsParams implements Serializable {
        public String name;
        public String value;
    }
}
