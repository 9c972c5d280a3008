/*
 * Declares nothing of its own; all behaviour is inherited from QYWXPayEntryActivity.
 */
package com.iqiyi.mall.fanfan.wxapi;

import com.iqiyi.payment.wx.QYWXPayEntryActivity;

public class WXPayEntryActivity extends QYWXPayEntryActivity {

}
