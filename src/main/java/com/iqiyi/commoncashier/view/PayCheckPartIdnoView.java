package com.iqiyi.commoncashier.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The minor check's overlay on its last try: the server's desc tells which part of the ID to enter.
 */
public class PayCheckPartIdnoView extends PayCheckIdnoView {

    public interface PartIdnoResultCallback extends IdnoResultCallback {
    }

    public PayCheckPartIdnoView(Context context) {
        super(context);
    }

    public PayCheckPartIdnoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDesc(String desc) {
        descView.setText(desc);
    }

    @Override
    protected String checkType() {
        return "2";
    }
}
