/*
 * Base for an off-screen layout that is filled with a share target's data and then drawn to a
 * bitmap: the constructor inflates the subclass layout into this frame, setShareInfo fills it, and
 * createImage renders it once SetInfoListener reports completion.
 */
package com.iqiyi.mall.common.util.SharePicGenerator;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;

import com.iqiyi.mall.common.bean.Target;

/**
 * desc: 创建分享图片视图 <br/>
 */
public abstract class AbsShareView extends FrameLayout {

    protected View rootView;

    public AbsShareView(Context context) {
        super(context);
        setBackgroundColor(Color.TRANSPARENT);
        //必须要attach到容器中，inflate才能使layout_xxx的属性生效
        rootView = View.inflate(getContext(), layoutId(), this);
    }

    protected abstract int layoutId();

    /**
     * Implementations call onSetComplete when the views are ready, because callers render only
     * from that callback.
     */
    protected abstract void setShareInfo(Target target, SetInfoListener listener);

    protected abstract Bitmap createImage();

    interface SetInfoListener {
        void onSetComplete();
    }
}
