/*
 * Both children are built in code: a 44 dp square back image pinned to the left and vertically
 * centered, and a title centered in the bar. The title is centered against the whole bar, not the
 * space beside the image, so a long title can run under the image. The getters let callers set the
 * title text and the back action. The shorter constructors chain to the three-argument one.
 */
package psdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;

/**
 * Passport title bar: a back image on the left and a centered title.
 */
@Keep
public class PTB extends RelativeLayout {
    private ImageView leftBackImgView;
    private TextView centerTv;

    public PTB(Context context) {
        this(context, null);
    }

    public PTB(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PTB(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // 44 dp in pixels is both the width and height of the back image; at density 3 that is 132
        // px.
        int size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44,
                getResources().getDisplayMetrics());
        leftBackImgView = new ImageView(context);
        // The icon is a platform drawable, so it looks the same under any app theme.
        leftBackImgView.setImageResource(android.R.drawable.ic_media_previous);
        LayoutParams backParams = new LayoutParams(size, size);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(CENTER_VERTICAL);
        addView(leftBackImgView, backParams);
        centerTv = new TextView(context);
        centerTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        // Gravity matters only if the title wraps onto more than one line, since the view is
        // wrap_content.
        centerTv.setGravity(Gravity.CENTER);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // CENTER_IN_PARENT centers the title on both axes of the whole bar.
        titleParams.addRule(CENTER_IN_PARENT);
        addView(centerTv, titleParams);
    }

    public ImageView getLeftBackImgView() {
        return leftBackImgView;
    }

    public TextView getCenterTv() {
        return centerTv;
    }
}
