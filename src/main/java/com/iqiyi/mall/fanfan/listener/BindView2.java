/*
 * Callbacks delivering loaded bind info and a bind attempt's result and message.
 */
package com.iqiyi.mall.fanfan.listener;

import com.iqiyi.mall.fanfan.beans.BindInfo;

public interface BindView2 {
    void onBindInfoLoaded(BindInfo value);

    void onBindResult(boolean result, String msg);
}
