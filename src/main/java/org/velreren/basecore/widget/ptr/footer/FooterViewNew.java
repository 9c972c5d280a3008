/*
 * A footer with the same layout as FooterView, except that getFooterHeight recomputes 53dp from
 * the view's context on every call instead of reading the stored field.
 */
package org.velreren.basecore.widget.ptr.footer;

import android.content.Context;
import android.util.AttributeSet;

import com.velreren.baselib.utils.display.DensityUtils;

/**
 * 优化下拉加载的视图
 */
public class FooterViewNew  extends FooterView
{
    public FooterViewNew(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    @Override
    protected void initView(Context context)
    {
        super.initView(context);
    }

    @Override
    public int getFooterHeight() {
        // Called from initView while the superclass constructor is still running, so it uses
        // getContext rather than any field of this subclass.
        return DensityUtils.dpToPx(getContext(), 53.0f);
    }

    public FooterViewNew(Context context, AttributeSet attrs, int defStyleAttr)
    {
        super(context, attrs, defStyleAttr);
    }
}
