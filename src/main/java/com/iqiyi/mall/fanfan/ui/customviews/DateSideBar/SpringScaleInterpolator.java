/*
 * Eases animation fractions toward 1 with a damped sine, overshooting before settling.
 */
package com.iqiyi.mall.fanfan.ui.customviews.DateSideBar;

import android.view.animation.Interpolator;

public class SpringScaleInterpolator implements Interpolator {

    private float factor; //晃动周期系数

    public SpringScaleInterpolator(float factor) {
        this.factor = factor;
    }

    @Override
    public float getInterpolation(float input) {
        // At input 0 the sine term is sin(-π/2), so output starts at 0.
        return (float) (Math.pow(2, -10 * input) * Math.sin((input - factor / 4) * (2 * Math.PI) / factor) + 1);
    }
}
