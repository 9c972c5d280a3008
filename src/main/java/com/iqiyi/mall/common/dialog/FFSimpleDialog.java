/*
 * Shows a two-button message dialog whose view is inflated and wired in the constructor, so the
 * text setters work before or after show(). onCreate attaches that prebuilt view as the content. A
 * click on either button forwards to the optional listener and then dismisses the dialog.
 */
package com.iqiyi.mall.common.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.mall.common.R;

public class FFSimpleDialog extends Dialog implements View.OnClickListener {
    private TextView mTvTitle;
    private TextView mTvContent;
    private TextView mBtnLeft;
    private TextView mBtnRight;
    private LinearLayout mBtnsLay;
    private View mView;

    /**
     * Optional. When it is null, a button click only dismisses the dialog.
     */
    private OnDialogClickListener onDialogClickListener;

    public interface OnDialogClickListener {
        void OnLeftClick();
        void OnRightClick();
    }

    public FFSimpleDialog(Context context) {
        super(context, R.style.dialogNormalStyle);
        init();
    }

    private void init() {
        // Inflating here rather than in onCreate means every find-by-id field is set once the
        // constructor returns, so callers may configure text before show().
        mView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_common_two_btn, null);
        mTvTitle = (TextView) mView.findViewById(R.id.common_dialog_title);
        mTvContent = (TextView) mView.findViewById(R.id.common_dialog_content);
        mBtnLeft = (TextView) mView.findViewById(R.id.common_dialog_left_btn);
        mBtnRight = (TextView) mView.findViewById(R.id.common_dialog_right_btn);
        mBtnsLay = (LinearLayout) mView.findViewById(R.id.btns_lay);

        mBtnLeft.setOnClickListener(this);
        mBtnRight.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.common_dialog_left_btn) {
            if(onDialogClickListener != null) {
                onDialogClickListener.OnLeftClick();
            }
        } else if (v.getId() == R.id.common_dialog_right_btn) {
            if(onDialogClickListener != null) {
                onDialogClickListener.OnRightClick();
            }
        }
        // Runs for every click, after the listener, whether or not a listener is set.
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (mView != null) {
            setContentView(mView);
        }
    }

    @Override
    public void setTitle(int title) {
        // Resolves the string resource and delegates to the String overload. An unknown id throws
        // Resources.NotFoundException from getString.
        this.setTitle(getContext().getString(title));
    }

    public void setTitle(String title) {
        if (title != null && mTvTitle != null) {
            // A non-null title makes the title view visible. A null title leaves the view's
            // current visibility and text as they are.
            mTvTitle.setVisibility(View.VISIBLE);
            mTvTitle.setText(title);
        }
    }

    public void setContent(int content) {
        setContent(getContext().getString(content));
    }

    public void setContent(String content) {
        if (content != null && mTvContent != null) {
            mTvContent.setText(content);
        }
    }

    public void setContentTextColor(int color) {
        if(mTvContent != null) {
            // Takes a color resource id, not an ARGB value. getColor resolves it against the
            // current theme-less resources.
            mTvContent.setTextColor(getContext().getResources().getColor(color));
        }
    }

    public void setLeftButton(int text) {
        setLeftButton(getContext().getString(text));
    }

    public void setLeftButton(String text) {
        if (mBtnLeft != null && mBtnsLay != null) {
            // A null or empty label hides the left button with GONE, so the right button is left
            // alone in the row. mBtnsLay is only checked for null and never changed.
            if (!TextUtils.isEmpty(text)) {
                mBtnLeft.setText(text);
                mBtnLeft.setVisibility(View.VISIBLE);
            } else {
                mBtnLeft.setVisibility(View.GONE);
            }
        }
    }

    public void setOnDialogClickListener(OnDialogClickListener onDialogClickListener) {
        this.onDialogClickListener = onDialogClickListener;
    }

    public void setRightButton(int text) {
        setRightButton(getContext().getString(text));
    }

    public void setRightButton(String text) {
        // A null or empty label leaves the previous right-button text in place rather than hiding
        // the button.
        if (!TextUtils.isEmpty(text) && mBtnRight != null) {
            mBtnRight.setText(text);
        }
    }
}
