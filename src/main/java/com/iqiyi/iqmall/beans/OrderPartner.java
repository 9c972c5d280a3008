/*
 * Serializable holder of four strings identifying a partner order and page.
 */
package com.iqiyi.iqmall.beans;

import java.io.Serializable;

public class OrderPartner implements Serializable {
    public String partner;
    public String pids;
    public String partner_order_no;
    public String pageId;
}
