/*
 * Declares no members; everything it does is inherited from WXEntryActivityAbstract in another
 * package.
 */
package com.iqiyi.mall.fanfan.wxapixxxx;

public class WXEntryActivity extends com.velreren.video.wxapi.WXEntryActivityAbstract {

}
