package com.iqiyi.finance.commonforpay.widget;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

/**
 * One cell of a CodeInputLayout: shows one typed digit (a dot when the layout hides its input).
 */
public class CodeInputItemView extends TextView {

    public CodeInputItemView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setTextSize(20);
    }
}
