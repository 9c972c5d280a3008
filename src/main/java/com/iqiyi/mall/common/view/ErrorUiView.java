/*
 * Full-screen placeholder shown when a page fails to load or has no data. init inflates
 * view_error_ui into this vertical layout and caches its image, tip text, retry text and
 * extra-content children. setErrorType then makes the view visible and fills those children with
 * the image and strings for one of four error types. Subclasses reach the children through the
 * protected fields and the two getters.
 */
package com.iqiyi.mall.common.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.mall.common.R;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.util.DeviceUtil;

/**
 * @description: 错误ui
 */
public class ErrorUiView extends LinearLayout {

    protected ImageView tipIV;
    protected TextView tipTV, retryTV;
    protected View addContentView;

    /**
     * Last type passed to setErrorType; it stays 0 until that method is called.
     */
    protected int errorType = 0;    //错误类型

    public static final int TYPE_ERROR_WEAK_NETWORK = 1;
    public static final int TYPE_ERROR_NO_NETWORK = 2;
    public static final int TYPE_ERROR_ERROR_RESPONSE = 3;  //具体为：请求成功但response的code码不对、或者解析数据为null
    public static final int TYPE_EMPTY = 4;

    protected LinearLayout mErrorLl;

    public ErrorUiView(Context context) {
        this(context, null);
    }

    public ErrorUiView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ErrorUiView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public View getAddContentView() {
        return addContentView;
    }

    public LinearLayout getErrorLl() {
        return mErrorLl;
    }

    /**
     * Runs from the constructor after the LinearLayout superclass is built, so a subclass override
     * runs before that subclass's own field initialisers.
     */
    protected void init() {
        setGravity(Gravity.CENTER_HORIZONTAL);
        setOrientation(VERTICAL);
        LayoutInflater.from(getContext()).inflate(R.layout.view_error_ui, this, true);

        tipIV = findViewById(R.id.iv_error_tip);
        tipTV = findViewById(R.id.tv_error_tip);
        retryTV = findViewById(R.id.tv_retry_tip);
        addContentView = findViewById(R.id.ll_add_content);
        // The background follows AppConfig's input-box flag at inflation time only; it is not
        // re-read later.
        addContentView.setBackgroundResource(AppConfig.getInstance().isInputBoxEnable() ? R.drawable.bg_button_blue_solid_gradient :
                R.drawable.bg_button_grey_solid);

        mErrorLl = findViewById(R.id.ll_error);

        // The cast relies on the image's parent giving it margin layout params. Example: a screen
        // height of 2000 px gives a 600 px top margin.
        MarginLayoutParams lp = (MarginLayoutParams) tipIV.getLayoutParams();
        lp.topMargin = (int) (DeviceUtil.getScreenHeight() * 0.3);    //顶部间距为屏幕高度的0.3
    }

    public void setErrorType(int errorType, String defaultText) {
        // Every call shows the view and hides the extra-content area, so a caller that needs that
        // area must show it again afterwards.
        setVisibility(VISIBLE);
        addContentView.setVisibility(GONE);

        this.errorType = errorType;
        int tipIVResId = 0;
        // These empty defaults remain for any errorType other than the four constants, giving
        // image resource 0 and blank texts.
        String tipText = "", retryText = "";

        switch (errorType) {

            case TYPE_ERROR_WEAK_NETWORK:   //请求失败/网络超时
                tipIVResId = R.mipmap.ffs_pic_networktimeout;
                tipText = getContext().getString(R.string.weak_network_tip);
                retryText = getContext().getString(R.string.click_retroy);
                break;

            case TYPE_ERROR_NO_NETWORK:    //无网络
                tipIVResId = R.mipmap.ffs_pic_nonetwork;
                tipText = getContext().getString(R.string.no_network_tip);
                retryText = getContext().getString(R.string.check_network_tip);
                break;

            case TYPE_ERROR_ERROR_RESPONSE:    //请求成功但response的code码不对、或者解析数据为null
                tipIVResId = R.mipmap.ffs_pic_error;
                // For the response-error and empty types, a non-empty defaultText replaces the
                // default message, and the retry text stays blank.
                tipText = TextUtils.isEmpty(defaultText) ?
                        getContext().getString(R.string.error_msg_default) : defaultText;
                break;

            case TYPE_EMPTY:    //数据列表为空
                tipIVResId = R.mipmap.ffs_pic_nonews;
                tipText = TextUtils.isEmpty(defaultText) ?
                        getContext().getString(R.string.empty_msg_default) : defaultText;
                break;
        }

        tipIV.setImageResource(tipIVResId);
        tipTV.setText(tipText);
        retryTV.setText(retryText);

    }
}
