/*
 * Bottom-anchored, full-width popup dialog with an animation style, closing on outside touch. The
 * constructor sets up the window, inflates the subclass layout and calls initView and addListener
 * on the inflated view. The view becomes the dialog content only in onCreate.
 */
package com.iqiyi.mall.common.base;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.iqiyi.mall.common.R;

public abstract class BasePopUpDialog extends Dialog {
    protected Context mContext;
    private View mView;


    public BasePopUpDialog(Context context) {
        super(context, R.style.style_bottom_dlg);
        this.mContext = context;
        // init runs inside the constructor, so providerLayoutId, initView and addListener execute
        // before subclass field initializers and constructor bodies and must not rely on subclass
        // fields.
        init();
    }

    private void init() {
        initAttributes();
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mView = inflater.inflate(providerLayoutId(), null);
        initView(mView);
        addListener();
    }

    private void initAttributes() {
        Window window = getWindow();
        window.setWindowAnimations(R.style.style_bottom_popup_anim);
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
        window.setAttributes(lp);
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // onCreate runs on the first show, so setContentView waits until then.
        if (mView != null) {
            setContentView(mView);
        }
    }

    /**
     * 提供布局Id
     */
    public abstract int providerLayoutId();


    /**
     * 初始化View
     */
    public abstract void initView(View view);


    /**
     * 增加监听
     */
    public abstract void addListener();

}
