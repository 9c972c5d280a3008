/*
 * FragmentTabHost subclass whose only change is that an IllegalStateException thrown during window
 * attachment is printed instead of propagated; other exceptions still pass through.
 */
package com.iqiyi.mall.common.view;

import android.content.Context;
import android.util.AttributeSet;

import androidx.fragment.app.FragmentTabHost;

public class FragmentTabHostV2 extends FragmentTabHost {

    public FragmentTabHostV2(Context context) {
        super(context);
    }

    public FragmentTabHostV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * 捕获父类在attach时抛出的IllegalStateException并忽略
     */
    @Override
    protected void onAttachedToWindow() {
        try {
            super.onAttachedToWindow();
        }catch (IllegalStateException e){
            e.printStackTrace();
        }
    }

}
