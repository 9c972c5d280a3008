/*
 * Adds a 170dp image background, loaded from a URL, behind the inherited circular loader. The
 * background's height grows by the current pull distance. Once the pull passes the loader's
 * height, the loader is pushed a fixed 41dp further down.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.velreren.baselib.utils.StringUtils2;
import com.velreren.baselib.utils.display.DensityUtils;

import org.velreren.basecore.imageloader.ImageLoaderManager;
import org.velreren.basecore.widget.QiyiDraweeView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;

public class HeaderVipView extends HeaderView {
    private QiyiDraweeView backgroundView;
    private int backgroundHeight;
    private String backgroundUrl;

    public HeaderVipView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderVipView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void initView(Context context) {
        backgroundView = new QiyiDraweeView(context);
        backgroundHeight = DensityUtils.dpToPx(context, 170);
        // Added before super.initView so that the loader, added afterwards, draws over the image.
        addView(backgroundView, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, backgroundHeight));
        super.initView(context);
    }

    @Override
    protected float getMoreTranslation() {
        // Returns a fixed 41dp that replaces baseTranslation instead of adding to it.
        return DensityUtils.dpToPx(41);
    }

    public void setBackgroundUrl(String url) {
        // A repeated non-null URL is ignored, while null always goes through. A null or empty URL
        // hides the image view. The URL is set as the view's tag before loadView, which receives
        // only the view.
        if (url != null && TextUtils.equals(url, backgroundUrl))
            return;
        backgroundUrl = url;
        backgroundView.setVisibility(StringUtils2.isEmpty(backgroundUrl) ? View.GONE : View.VISIBLE);
        backgroundView.setTag(backgroundUrl);
        ImageLoaderManager.loadView(backgroundView);
    }

    @Override
    public void onStatusChanged(boolean alreadyBeginRefresh, PtrAbstractLayout.PtrStatus currentStatus) {
        super.onStatusChanged(alreadyBeginRefresh, currentStatus);
        ViewGroup.LayoutParams layoutParams = backgroundView.getLayoutParams();
        int curPos = indicator.getCurrentPos();
        // The layout height is raised to 170dp plus the pull; at density 3 a 90px pull gives 510 +
        // 90 = 600px. Positions of zero or less leave the last height in place.
        if (curPos > 0) {
            layoutParams.height = backgroundHeight + curPos;
            backgroundView.requestLayout();
        }
    }
}
