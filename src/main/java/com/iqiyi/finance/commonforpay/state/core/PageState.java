package com.iqiyi.finance.commonforpay.state.core;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 页面状态接口类
 */

public interface PageState {

    /**
     * state 的名称，会作为其在 {@link PageStateHelper} 中的标识使用
     * @return state 名称
     */
    String getStateName();

    /**
     * 创建 state 内容视图
     * @param context    上下文
     * @param root       state 从属的容器视图
     * @return           state 的内容视图
     */
    View createView(Context context, ViewGroup root);

    /**
     * 当此 state 被展示时的钩子，会在 state 视图被添加到 {@link StateWrapperLayout} 中之后触发
     * @param contract 辅助获取 state 信息、获取相关其他 state 信息接口
     */
    void onShow(PageStateHelper contract);

    /**
     * 当此 state 被隐藏时的钩子
     * @param contract 辅助获取 state 信息、获取相关其他 state 信息接口
     */
    void onHide(PageStateHelper contract);
}
