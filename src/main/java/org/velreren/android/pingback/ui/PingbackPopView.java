/*
 * Floating debug overlay of two stacked text panes that the user can drag and tap to clear. It
 * depends on PopWindowHolder's static windowManager and layoutParams: the constructor queries the
 * display through the manager, and each drag writes a new position into the shared layoutParams
 * before calling updateViewLayout. Both must therefore be set before the view is built or touched.
 */
package org.velreren.android.pingback.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velreren.baselib.utils.display.DensityUtils;

import java.lang.reflect.Field;

public class PingbackPopView extends LinearLayout {
    private final int statusBarHeight;
    private float rawTouchX;
    private float rawTouchY;
    private float touchOffsetX;
    private float touchOffsetY;
    private float downX;
    private float downY;
    private float upRawX;
    private float upRawY;
    private long downTime = 0;
    private long upTime = 0;
    TextView topTextView;
    TextView bottomTextView;

    StringBuilder logBuffer = new StringBuilder();
    StringBuilder infoBuffer = new StringBuilder();

    public PingbackPopView(Context context, AttributeSet attr) {
        this(context, attr, -1);
    }

    public PingbackPopView(final Context context, AttributeSet attr, int def) {
        super(context, attr, def);

        final int width = PopWindowHolder.windowManager.getDefaultDisplay().getWidth();
        final int height = PopWindowHolder.windowManager.getDefaultDisplay().getHeight();

        statusBarHeight = getStatusBarHeight(context);

        topTextView = new TextView(context);
        bottomTextView = new TextView(context);
        // Sizes are converted from dp to pixels and then passed to setTextSize, which reads a bare
        // float as sp.
        topTextView.setTextSize(DensityUtils.dpToPx(context, 3.5f));
        bottomTextView.setTextSize(DensityUtils.dpToPx(context, 3f));
        topTextView.setTextColor(0xffffffff);
        bottomTextView.setTextColor(0xffffffff);
        setOrientation(VERTICAL);
        // With weight 1 on each, the two panes split the
        // height evenly.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.weight = 1;
        topTextView.setBackgroundColor(0xbb003300);
        bottomTextView.setBackgroundColor(0xbb000033);

        addView(topTextView, params);
        addView(bottomTextView, params);

    }

    /**
     * Looks up the platform's internal status_bar_height dimen id by reflection and resolves it to
     * pixels; any failure is printed and -1 is returned.
     */
    public static int getStatusBarHeight(Context context) {
        int result = -1;
        try {
            Class c = Class.forName("com.android.internal.R$dimen");
            Object obj = c.newInstance();
            Field field = c.getField("status_bar_height");
            int x = Integer.parseInt(field.get(obj).toString());
            result = context.getResources().getDimensionPixelSize(x);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        rawTouchX = event.getRawX();
        rawTouchY = event.getRawY() - statusBarHeight;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The offset inside the view is subtracted while dragging so the grabbed spot
                // stays under the finger. For example, touching 30 px from the left edge and
                // dragging to raw x 200 puts the window at x 170.
                touchOffsetX = event.getX();
                touchOffsetY = event.getY();
                downX = event.getRawX();
                downY = event.getRawY();
                downTime = System.currentTimeMillis();
                break;

            case MotionEvent.ACTION_MOVE:
                updatePosition();
                break;

            case MotionEvent.ACTION_UP:
                upRawX = event.getRawX();
                upRawY = event.getRawY();
                upTime = System.currentTimeMillis();
                // A tap means the finger lifts within 500 ms and moves under 20 px on each axis.
                // For example, a down at (100,100) and an up 300 ms later at (110,95) clears both
                // buffers and panes.
                if (upTime - downTime < 500 &&
                        (Math.abs(downX - upRawX) < 20
                                && Math.abs(downY - upRawY) < 20)) {
                    logBuffer.setLength(0);
                    infoBuffer.setLength(0);
                    topTextView.setText("清屏");
                    bottomTextView.setText("清屏");
                }
                break;
        }

        // Every event is consumed, so the events after ACTION_DOWN keep arriving here.
        return true;
    }


    private void updatePosition() {

        WindowManager.LayoutParams params = PopWindowHolder.layoutParams;
        params.x = (int) (rawTouchX - touchOffsetX);
        params.y = (int) (rawTouchY - touchOffsetY);

        PopWindowHolder.windowManager.updateViewLayout(this,
                PopWindowHolder.layoutParams);
    }

}
