/*
 * Single callback carrying a numeric code, message, arbitrary data object and a tag.
 */
package com.iqiyi.mall.fanfan.listener;

import com.iqiyi.mall.common.base.IBaseView;

public interface ResultView extends IBaseView {

    void onResult(int code,String msg, Object data, String tag);
}
