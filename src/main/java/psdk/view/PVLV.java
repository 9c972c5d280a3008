/*
 * A one-density-pixel line whose colour follows the view state: the warning colour when selected,
 * the tag background colour when enabled, and the card border colour when disabled. Both shorter
 * constructors chain to the three-argument one, so every path builds the background once from the
 * current theme colours. A StateListDrawable uses the first entry that matches the state, so the
 * selected entry is checked before the enabled one. The empty state set at the end catches any
 * state the earlier entries miss.
 */
package psdk.view;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;

import androidx.annotation.Keep;

import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.psdk.base.utils.PsdkUtils;

@Keep
public class PVLV extends View {
    public PVLV(Context context) {
        this(context, null);
    }

    public PVLV(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PVLV(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LightColors uiStyle = ThemeManager.getInstance().getColors();

        GradientDrawable normalShape = new GradientDrawable();
        normalShape.setShape(GradientDrawable.LINE);
        normalShape.setStroke(PsdkUtils.dip2px(1.0F), PsdkUtils.parseColor(uiStyle.tagBackgroundColor));

        GradientDrawable disabledShape = new GradientDrawable();
        disabledShape.setShape(GradientDrawable.LINE);
        disabledShape.setStroke(PsdkUtils.dip2px(1.0F), PsdkUtils.parseColor(uiStyle.cardBorderColor));

        GradientDrawable selectedShape = new GradientDrawable();
        selectedShape.setShape(GradientDrawable.LINE);
        selectedShape.setStroke(PsdkUtils.dip2px(1.0F), PsdkUtils.parseColor(uiStyle.warningColor));

        StateListDrawable backgroundSLD = new StateListDrawable();
        backgroundSLD.addState(new int[]{android.R.attr.state_selected}, selectedShape);
        backgroundSLD.addState(new int[]{android.R.attr.state_enabled}, normalShape);
        backgroundSLD.addState(new int[]{-android.R.attr.state_enabled}, disabledShape);
        backgroundSLD.addState(new int[]{}, normalShape);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(backgroundSLD);
        } else {
            setBackgroundDrawable(backgroundSLD);
        }

    }
}
