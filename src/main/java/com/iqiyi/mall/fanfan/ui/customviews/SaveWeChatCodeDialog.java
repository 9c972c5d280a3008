/*
 * Shows a non-cancelable dialog with a save button and a cancel button for a WeChat code, and
 * reports the choice to a listener. The content view is inflated in the constructor but attached
 * only in onCreate. Each button click calls the listener and then dismisses the dialog.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.iqiyi.mall.fanfan.R;

public class SaveWeChatCodeDialog extends Dialog implements View.OnClickListener {

    private View mView;
    private TextView mTvSave;
    private TextView mTvCancle;
    private OnDialogClickListener mListener;

    public SaveWeChatCodeDialog(Context context) {
        super(context, R.style.dialogNormalStyle);
        init();
    }

    private void init(){
        // Inflated with a null parent because the dialog window becomes its container when
        // setContentView runs in onCreate.
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_save_wechat_code,null);
        mTvSave = mView.findViewById(R.id.tv_save_wechat_code);
        mTvCancle = mView.findViewById(R.id.tv_cancel_save_wechat_code);

        mTvSave.setOnClickListener(this);
        mTvCancle.setOnClickListener(this);


    }

    /**
     * A listener must be set through setClickListener before either button can be tapped, because
     * both branches call it directly.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_save_wechat_code:
                mListener.OnSaveClick();
                break;
            case R.id.tv_cancel_save_wechat_code:
                mListener.OnCancleClick();
                break;
            default:
                break;
        }
        // Runs after every branch, so the dialog closes whichever button was clicked.
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null != mView) {
            setContentView(mView);
        }
    }

    public void setClickListener(OnDialogClickListener listener){
        mListener = listener;
    }

    public interface OnDialogClickListener {
        void OnSaveClick();
        void OnCancleClick();
    }

    /**
     * Cancelable is turned off right after showing, so the back key and outside touches cannot
     * close the dialog; only the two buttons do.
     */
    public void showDlg(){
        this.show();
        this.setCancelable(false);
    }
}
