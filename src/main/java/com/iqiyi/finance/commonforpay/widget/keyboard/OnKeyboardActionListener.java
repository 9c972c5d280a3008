package com.iqiyi.finance.commonforpay.widget.keyboard;

/**
 * Delete callbacks come even when nothing was typed. Content is always null for them.
 */
public interface OnKeyboardActionListener {

    /**
     * 点击事件回调：action 为 0 时 content 是输入的数字，为 1 时表示删除
     */
    void onKeyAction(int action, String content);
}
