/*
 * Builds, in code, a placeholder panel made of a Lottie animation view, a message text and a
 * normally hidden button, and lets XML attributes and callers reconfigure it. Every constructor
 * sets the default net-error text color and then calls initViews. initViews adds the panel from
 * createEmptyLayout, finds its three children by id, attaches a listener that cancels the
 * animation while the image is not visible, and applies any styled attributes. setNetError
 * switches between two modes. Error mode shows a restyled refresh button that forwards taps to
 * this view's own click handling, and replaces the text with a fixed message whose linked part
 * calls TipsClickListener; the other mode hides the button. showNoPageContentAnimation plays a
 * bundled animation picked by night mode and leaves the view in the non-error mode.
 */
package org.velreren.basecore.widget;

import android.animation.ValueAnimator;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Keep;
import androidx.core.content.ContextCompat;

import com.airbnb.lottie.LottieAnimationView;
import com.velreren.baselib.utils.display.DensityUtils;
import com.velreren.baselib.utils.display.ScreenUtils;

import java.lang.ref.WeakReference;

import org.velreren.android.corejar.debug.DebugLog;
import org.velreren.context.theme.ThemeUtils;
import org.velreren.widget.R;

public class EmptyView extends RelativeLayout {
    /**
     * Called when the linked part of the net-error message is tapped; it may stay null, and then a
     * tap on the link does nothing.
     */
    private TipsClickListener tipsClickListener;
    /**
     * The three child views are assigned by findViewById in initViews, and the getters hand out
     * these same instances.
     */
    private Button emptyButton;
    private TextView emptyText;
    private LottieAnimationView lottieView;

    /**
     * Callback for taps on the clickable span that setTextClickableSpan installs.
     */
    public interface TipsClickListener {
        void onTipsClicked();
    }

    /**
     * Color given to the message text when setNetError(true) installs the net-error message;
     * setNetErrorTxtColor can replace it before that call.
     */
    private int netErrorTextColor;

    /**
     * Code-only constructor: attrs is null, so initViews skips all styled-attribute handling and
     * the children keep the defaults from createEmptyLayout.
     */
    public EmptyView(Context context) {
        super(context);
        this.netErrorTextColor = ContextCompat.getColor(getContext(), R.color.base_level3_CLR);
        initViews(context, null);
        this.netErrorTextColor = ContextCompat.getColor(context, R.color.base_level3_CLR);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.netErrorTextColor = ContextCompat.getColor(getContext(), R.color.base_level3_CLR);
        initViews(context, attrs);
    }

    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.netErrorTextColor = ContextCompat.getColor(getContext(), R.color.base_level3_CLR);
        initViews(context, attrs);
    }

    /**
     * The four-argument View constructor exists only from API 21, and TargetApi records that for
     * lint.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public EmptyView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.netErrorTextColor = ContextCompat.getColor(getContext(), R.color.base_level3_CLR);
        initViews(context, attrs);
    }

    /**
     * The lookups only work after addView, because the ids empty_image, empty_text and empty_btn
     * are set on the children that createEmptyLayout just built. The cast to LottieAnimationView
     * holds because that method gives the image id to a SafeLottieView.
     */
    private void initViews(Context context, AttributeSet attrs) {
        addView(createEmptyLayout(context), new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        this.lottieView = (LottieAnimationView) findViewById(R.id.empty_image);
        // The listener holds the view through a WeakReference, so it does not keep the view
        // reachable on its own.
        this.lottieView.addAnimatorUpdateListener(new LottieStopListener(this.lottieView));
        this.emptyText = (TextView) findViewById(R.id.empty_text);
        this.emptyButton = (Button) findViewById(R.id.empty_btn);
        if (attrs != null) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.EmptyView);
            // Each attribute is applied only when it is present, so a missing one keeps the
            // programmatic default and the fallback passed to the getter is never used.
            if (typedArray.hasValue(R.styleable.EmptyView_imgSrc)) {
                Drawable lottieFileDraw = typedArray.getDrawable(R.styleable.EmptyView_imgSrc);
                this.lottieView.setImageDrawable(lottieFileDraw);
            }
            // These are the params from createEmptyLayout. They are edited in place and then set
            // again so the view requests a new layout pass with the new margins.
            LayoutParams imageParams = (LayoutParams) this.lottieView.getLayoutParams();
            if (typedArray.hasValue(R.styleable.EmptyView_imgMarginTop)) {
                int defaultMarginTop = typedArray.getDimensionPixelSize(R.styleable.EmptyView_imgMarginTop, 280);
                if (imageParams != null) {
                    imageParams.topMargin = defaultMarginTop;
                }
            }
            if (typedArray.hasValue(R.styleable.EmptyView_imgMarginBottom)) {
                int defaultMarginBottom = typedArray.getDimensionPixelSize(R.styleable.EmptyView_imgMarginBottom, 14);
                if (imageParams != null) {
                    imageParams.bottomMargin = defaultMarginBottom;
                }
            }
            this.lottieView.setLayoutParams(imageParams);
            // Lottie settings are read only when a file name is given. The assets folder is set
            // before setAnimation so that images the animation refers to are looked up there.
            if (typedArray.hasValue(R.styleable.EmptyView_lottieFileName)) {
                if (typedArray.hasValue(R.styleable.EmptyView_lottieImageAssetsFolder)) {
                    this.lottieView.setImageAssetsFolder(typedArray.getString(R.styleable.EmptyView_lottieImageAssetsFolder));
                }
                this.lottieView.setAnimation(typedArray.getString(R.styleable.EmptyView_lottieFileName));
                if (typedArray.hasValue(R.styleable.EmptyView_lottieLoop)) {
                    this.lottieView.loop(Boolean.valueOf(typedArray.getBoolean(R.styleable.EmptyView_lottieLoop, true)));
                }
                // Autoplay needs the attribute to be present and true; otherwise the animation is
                // loaded but not started.
                if (typedArray.hasValue(R.styleable.EmptyView_lottieAutoPlay) && typedArray.getBoolean(R.styleable.EmptyView_lottieAutoPlay, false)) {
                    this.lottieView.playAnimation();
                }
            }
            if (typedArray.hasValue(R.styleable.EmptyView_text)) {
                this.emptyText.setText(typedArray.getText(R.styleable.EmptyView_text));
            }
            if (typedArray.hasValue(R.styleable.EmptyView_textColor)) {
                this.emptyText.setTextColor(typedArray.getColor(R.styleable.EmptyView_textColor, Color.parseColor("#8b8b8b")));
            }
            // The button is visible only when showBtn is present and true. An attribute set
            // without showBtn therefore sets it to GONE again.
            this.emptyButton.setVisibility((typedArray.hasValue(R.styleable.EmptyView_showBtn) ? typedArray.getBoolean(R.styleable.EmptyView_showBtn, false) : false) ? View.VISIBLE : View.GONE);
            if (typedArray.hasValue(R.styleable.EmptyView_btnBackground)) {
                Drawable buttonBackground = typedArray.getDrawable(R.styleable.EmptyView_btnBackground);
                // setBackground exists only from API 16, so older releases use
                // setBackgroundDrawable.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
                    this.emptyButton.setBackgroundDrawable(buttonBackground);
                } else {
                    this.emptyButton.setBackground(buttonBackground);
                }
            }
            if (typedArray.hasValue(R.styleable.EmptyView_btnText)) {
                this.emptyButton.setText(typedArray.getText(R.styleable.EmptyView_btnText));
            }
            if (typedArray.hasValue(R.styleable.EmptyView_btnTextColor)) {
                this.emptyButton.setTextColor(typedArray.getColor(R.styleable.EmptyView_btnTextColor, Color.parseColor("#0FD651")));
            }
            // Recycling hands the TypedArray back to the framework, so no value may be read from
            // it after this line.
            typedArray.recycle();
        }
    }

    /**
     * Keep stops code shrinking from removing or renaming this method. Nothing happens if the
     * animation view is null. A running animation is cancelled before the new file is loaded, and
     * the folder is relative to the app's assets. setNetError(false) then hides the button and
     * makes the panel clickable again.
     */
    @Keep
    public void showNoPageContentAnimation(String message) {
        LottieAnimationView imageView = getLottieView();
        if (imageView != null) {
            if (imageView.isAnimating()) {
                imageView.cancelAnimation();
            }
            imageView.setImageAssetsFolder("images/");
            // The dark file is chosen whenever the app reports night mode. The check runs once per
            // call, so a later mode change needs another call.
            if (ThemeUtils.isAppNightMode(getContext())) {
                imageView.setAnimation("no_page_content_dark.json");
            } else {
                imageView.setAnimation("no_page_content.json");
            }
            // An INFINITE repeat count loops until cancelled, for example by LottieStopListener
            // when the view is hidden.
            imageView.setRepeatCount(ValueAnimator.INFINITE);
            imageView.playAnimation();
            if (this.emptyText != null) {
                this.emptyText.setText(message);
            }
            setNetError(false);
        }
    }

    public TextView getTextView() {
        return this.emptyText;
    }

    /**
     * Returns the same Lottie view typed as ImageView, which LottieAnimationView extends.
     */
    public ImageView getImageView() {
        return this.lottieView;
    }

    public LottieAnimationView getLottieView() {
        return this.lottieView;
    }

    public Button getButton() {
        return this.emptyButton;
    }

    public void setTipsClickListener(TipsClickListener listener) {
        this.tipsClickListener = listener;
    }

    /**
     * Replaces any listener on the button, including the one bindButtonClick installed for the
     * refresh button. A null button raises IllegalStateException instead of a
     * NullPointerException.
     */
    public void setOnButtonClickListener(OnClickListener listener) {
        if (this.emptyButton == null) {
            throw new IllegalStateException("empty button is not initial");
        }
        this.emptyButton.setOnClickListener(listener);
    }

    /**
     * Takes pixels. It does nothing when the view or its params are null, and setting the params
     * again triggers a relayout.
     */
    public void setImageMarginTop(int top) {
        if (this.lottieView != null) {
            LayoutParams layoutParams = (LayoutParams) this.lottieView.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.topMargin = top;
                this.lottieView.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * In error mode the panel itself is made non-clickable, so only the button and the linked span
     * react. With false the button is hidden and the panel becomes clickable. The false branch
     * does not restore the text, so the net-error message stays until new text is set.
     */
    public void setNetError(boolean isNetError) {
        if (isNetError) {
            showRefreshButton();
            setTextClickableSpan(this.emptyText);
            setClickable(false);
            return;
        }
        this.emptyButton.setVisibility(View.GONE);
        setClickable(true);
    }

    /**
     * Sends button taps to EmptyView.performClick, so the OnClickListener set on the panel handles
     * the refresh. It binds only while the button is visible, which showRefreshButton makes sure
     * of first.
     */
    private void bindButtonClick() {
        if (this.emptyButton != null && this.emptyButton.getVisibility() == View.VISIBLE) {
            this.emptyButton.setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
                    EmptyView.this.performClick();
                }
            });
            this.emptyButton.setClickable(true);
        }
    }

    /**
     * Takes a resolved color int, not a resource id. It affects only later setNetError(true)
     * calls, because setTextClickableSpan reads the field when it runs.
     */
    public void setNetErrorTxtColor(int netErrorTextColor) {
        this.netErrorTextColor = netErrorTextColor;
    }

    /**
     * Replaces the text with a fixed message and links the characters from index 8 up to, but not
     * including, 14.
     */
    private void setTextClickableSpan(TextView textView) {
        SpannableString ss = new SpannableString("网络遇到问题了，查看解决方案");
        ClickableSpan span = new ClickableSpan() {
            // The link color is read from a resource on every redraw, with underline and shadow
            // removed, so it can differ from the netErrorTextColor used for the rest of the text.
            public void updateDrawState(TextPaint ds) {
                ds.setColor(ContextCompat.getColor(EmptyView.this.getContext(), R.color.base_green2_CLR));
                ds.setUnderlineText(false);
                ds.clearShadowLayer();
            }

            public void onClick(View widget) {
                if (EmptyView.this.tipsClickListener != null) {
                    EmptyView.this.tipsClickListener.onTipsClicked();
                }
            }
        };
        // Text inserted at either edge is not linked.
        ss.setSpan(span, 8, 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the span is
        // only drawn.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setTextColor(this.netErrorTextColor);
        textView.setText(ss);
    }

    /**
     * Builds in code the hierarchy named in the log line: a container holding the image, the text
     * below it and the button below the text, all centered horizontally. initViews later finds
     * these children by the ids set here.
     */
    private View createEmptyLayout(Context context) {
        if (DebugLog.isDebug()) {
            DebugLog.log("X2C", String.format("===> use X2C inflate layout : R.layout.empty_view_page", new Object[0]));
        }
        Resources res = context.getResources();
        RelativeLayout root = new RelativeLayout(context);
        root.setId(R.id.empty_page_container);
        ImageView image = new SafeLottieView(context);
        // The image height is 48% of the cached screen width. For a 1080 px wide screen that is
        // (int)(1080 × 0.48) = 518 px.
        LayoutParams imageParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (((float) ScreenUtils.getCachedScreenWidth(context)) * 0.48f));
        image.setId(R.id.empty_image);
        imageParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // 0 dp converts to 0 px at any density, so the bottom margin is zero until the
        // imgMarginBottom attribute changes it.
        imageParams.bottomMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 0.0f, res.getDisplayMetrics());
        image.setLayoutParams(imageParams);
        root.addView(image);
        TextView textView = new TextView(context);
        LayoutParams textParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textView.setId(R.id.empty_text);
        textParams.addRule(RelativeLayout.BELOW, R.id.empty_image);
        textParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        textView.setGravity(Gravity.CENTER);
        textView.setText(R.string.empty_nothing);
        textView.setTextColor(ContextCompat.getColor(getContext(), R.color.base_level3_CLR));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
        textView.setLayoutParams(textParams);
        root.addView(textView);
        Button button = new Button(context);
        LayoutParams buttonParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        button.setId(R.id.empty_btn);
        buttonParams.addRule(RelativeLayout.BELOW, R.id.empty_text);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL, RelativeLayout.TRUE);
        // The gap above the button is 22 dp; at density 2.0 that is 44 px.
        buttonParams.topMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 22.0f, res.getDisplayMetrics());
        button.setText(R.string.empty_login);
        button.setTextColor(Color.parseColor("#0FD651"));
        // Hidden by default; the showBtn attribute or showRefreshButton decides when it appears.
        button.setVisibility(View.GONE);
        button.setLayoutParams(buttonParams);
        root.addView(button);
        return root;
    }

    /**
     * Restyles only when the button is not yet visible, so repeated error calls neither redo the
     * styling nor rebind the click. A button already shown through showBtn keeps its own text and
     * gets no click binding.
     */
    private void showRefreshButton() {
        if (this.emptyButton != null && this.emptyButton.getVisibility() != View.VISIBLE) {
            this.emptyButton.setTextColor(this.emptyButton.getResources().getColor(R.color.base_level1_CLR));
            this.emptyButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14.0f);
            this.emptyButton.setText("刷新页面");
            // 30 dp converted to pixels by DensityUtils.
            this.emptyButton.setHeight(DensityUtils.dpToPx(30.0f));
            this.emptyButton.setBackgroundResource(R.drawable.empty_btn_bg);
            this.emptyButton.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            this.emptyButton.setVisibility(View.VISIBLE);
            bindButtonClick();
        }
    }

    // Stops a running animation once the view is no longer visible.
    private static class LottieStopListener implements ValueAnimator.AnimatorUpdateListener {
        private WeakReference<LottieAnimationView> viewRef;

        public LottieStopListener(LottieAnimationView lottieView) {
            this.viewRef = new WeakReference<>(lottieView);
        }

        /**
         * Runs on every animation frame. While the view is INVISIBLE or GONE and still animating,
         * the animation is cancelled, which also ends an infinite loop. Once the view has been
         * collected the check does nothing.
         */
        public void onAnimationUpdate(ValueAnimator animation) {
            LottieAnimationView lotti = this.viewRef.get();
            if (lotti != null && lotti.getVisibility() != View.VISIBLE && lotti.isAnimating()) {
                lotti.cancelAnimation();
            }
        }
    }

    /**
     * createEmptyLayout uses this type for the image slot, and initViews casts that child to
     * LottieAnimationView.
     */
    public static class SafeLottieView extends LottieAnimationView {
        public SafeLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
            super(context, attrs, defStyleAttr);
        }

        public SafeLottieView(Context context, AttributeSet attrs) {
            super(context, attrs);
        }

        public SafeLottieView(Context context) {
            super(context);
        }

        // Draw errors are swallowed unless running in debug mode.
        @Override
        protected void onDraw(Canvas canvas) {
            try {
                super.onDraw(canvas);
            } catch (Exception e) {
                if (DebugLog.isDebug()) {
                    // The rethrow compiles without a throws clause because super.onDraw declares
                    // no checked exceptions, so e can only be unchecked.
                    throw e;
                }
            }
        }
    }
}
