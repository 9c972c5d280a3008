/*
 * Callback reporting a finished crop with the resulting image URL.
 */
package com.iqiyi.mall.fanfan.listener;

import com.iqiyi.mall.common.base.IBaseView;

public interface CropView extends IBaseView {

    void onCropSucess(String url);
}
