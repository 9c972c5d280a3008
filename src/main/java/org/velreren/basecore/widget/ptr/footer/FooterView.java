/*
 * A pull-to-load footer that holds one spinning loading view, vertically centred and sized 40dp
 * tall, inside a full-width layout whose height comes from getFooterHeight. The spinner stays GONE
 * until onPrepare shows it, and onReset or onCompleteMessage hides it again. When bound to a pull
 * layout, the footer tells the position indicator how far a pull must travel to load, using its
 * height only if it is enabled. Disabling it collapses the layout height to 0.
 */
package org.velreren.basecore.widget.ptr.footer;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.Resources;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.RelativeLayout;

import com.velreren.baselib.utils.display.DensityUtils;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.basecore.util.ExceptionUtils;
import org.velreren.basecore.widget.SpinLoadingView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.PositionIndicator;
import org.velreren.basecore.widget.ptr.internal.SimplePtrUICallbackView;

public class FooterView extends SimplePtrUICallbackView {

	/**
	 * Pixel height of the footer, 53dp converted by DensityUtils, which getFooterHeight returns by
	 * default.
	 */
	protected int footerHeight;
	protected final SpinLoadingView loadingView;

	public FooterView(Context context) {
		this(context, null);
	}

	public FooterView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FooterView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// Both the height and the spinner must exist before initView runs, because initView reads
		// getFooterHeight and configures loadingView.
		footerHeight = DensityUtils.dpToPx(context, 53.0f);
		loadingView = new SpinLoadingView(context, attrs, defStyleAttr);
		initView(context);
	}

	protected void initView(Context context) {
		setGravity(Gravity.CENTER);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, getFooterHeight());
		setLayoutParams(lp);

		// A default id of 1 is used when neither branch below replaces it.
		int loadingId = 1;
		// 为了4.0手机的兼容。
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			// From API 17 onward a unique id is generated at runtime. Older devices instead look
			// up the id resource by name, and if that lookup throws NotFoundException the default
			// is kept and the error is logged.
			loadingId = View.generateViewId();
		} else {
			try {
				loadingId = context.getResources().getIdentifier("pull_to_refresh_footer_loading", "id", context.getPackageName());
			} catch (Resources.NotFoundException e) {
				String msg = "GetIdError: " + e.getLocalizedMessage();
				if (DebugLog.isDebug()) {
					ExceptionUtils.logException(e);
				}
				DebugLog.log("FooterView", msg);
			}
		}
		// The spinner plays automatically and repeats forever, but it starts GONE, so nothing is
		// seen until onPrepare makes it visible.
		loadingView.setAutoPlay(true);
		loadingView.setRepeatCount(ValueAnimator.INFINITE);
		loadingView.setVisibility(View.GONE);
		loadingView.setId(loadingId);

		RelativeLayout.LayoutParams loadingLp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(context, 40.0f));
	    loadingLp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
	    addView(loadingView, loadingLp);
	}

	public int getFooterHeight() {
		return this.footerHeight;
	}
	
	@Override
	public void onPrepare() {
		loadingView.setVisibility(View.VISIBLE);
	}

	@Override
	public void onReset() {
		loadingView.setVisibility(View.GONE);
	}

	public void setAnimColor(int color) {
		loadingView.setLoadingColor(color);
	}

	@Override
	public void bindLayout(PtrAbstractLayout ptrLayout, PositionIndicator positionIndicator) {
		// The pull-load height is read only at bind time, so a later setEnabled call does not
		// change it.
		super.bindLayout(ptrLayout, positionIndicator);
		// 此处设置是为了支持上啦刷新，避开上拉刷新的偏移量
		positionIndicator.setPullLoadHeight(isEnabled() ? getFooterHeight() : 0);
	}

	@Override
	public void onCompleteMessage(String msg) {
		loadingView.setVisibility(View.GONE);
	}

	@Override
	public void setEnabled(boolean enabled) {
		// Returning early when the state is unchanged avoids a needless layout pass. Enabling sets
		// the height to WRAP_CONTENT rather than back to footerHeight, and disabling sets it to 0.
		// This relies on initView having installed layout params.
		if (enabled == isEnabled()) {
			return;
		}
		super.setEnabled(enabled);
		getLayoutParams().height = enabled ? RelativeLayout.LayoutParams.WRAP_CONTENT : 0;
		requestLayout();
	}
}
