/*
 * Wraps an inflated subscribe-button layout and drives its change between an unsubscribed and a
 * subscribed look. A tap on the inner button view goes to the outer listener and, if the button
 * was not selected, marks an animation as pending; the caller then reports the outcome through
 * setSubscribeState. If an animation is pending and the button has a measured width, subscribing
 * shows an optional toast and fades the text out. After 300 ms it hides the button and plays the
 * Lottie animation through a chain of delayed steps; otherwise the final look is applied at once.
 * The inner button starts disabled, and setSubscribeState enables it.
 */
package org.velreren.basecore.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.velreren.widget.R;

public class FilmSubscribeButton extends RelativeLayout implements View.OnClickListener {
    private String toastText;
    private View btnView;
    private View.OnClickListener clickListener;
    private String normalText;
    /**
     * Set by a tap while unselected and cleared only on the animated path of
     * setSubscribeState(true). It stays set if the next report is false or the width is still
     * zero.
     */
    private boolean pendingAnimation;
    private String selectedText;
    /**
     * Width of the inner button when subscribed is reported; zero means it has not been laid out
     * yet, which forces the instant path.
     */
    private int subscribedWidth;
    private TextView txtView;
    private ImageView animView;

    public FilmSubscribeButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews();
    }

    public FilmSubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public TextView getTxt() {
        return this.txtView;
    }

    /**
     * Passes this outer view, not the inner button, so callers see the FilmSubscribeButton as the
     * source.
     */
    public void onClick(View v) {
        if (!this.btnView.isSelected()) {
            this.pendingAnimation = true;
        }
        if (this.clickListener != null) {
            this.clickListener.onClick(this);
        }
    }

    /**
     * Takes a drawable resource id and applies it to the inner button view, not to this layout.
     */
    public void setBackgroud(int res) {
        if (this.btnView != null) {
            this.btnView.setBackgroundDrawable(getContext().getResources().getDrawable(res));
        }
    }

    /**
     * Used by the next setSubscribeState(false); the text on screen is not changed now.
     */
    public void setNormalText(String normalText) {
        this.normalText = normalText;
    }

    /**
     * Overrides View.setOnClickListener. The listener is only stored and called from onClick, so
     * taps that miss the inner button view never reach it.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * Used by the next subscribed state; the text on screen is not changed now.
     */
    public void setSelectedText(String selectedText) {
        this.selectedText = selectedText;
    }

    /**
     * Enables the inner button first, since initViews leaves it disabled. Subscribed with no
     * pending tap or no width: selects at once with the selected text, full alpha, the packed ARGB
     * text color and the bg_film_btn_green background. Subscribed after a tap on a laid-out
     * button: clears the flag and animates. Not subscribed: deselects and restores the normal
     * text, white text and round_rect_green background.
     */
    public void setSubscribeState(boolean isSubscribed) {
        this.btnView.setEnabled(true);
        if (isSubscribed) {
            this.subscribedWidth = this.btnView.getWidth();
            if (!this.pendingAnimation || this.subscribedWidth <= 0) {
                this.btnView.setSelected(true);
                this.txtView.setText(this.selectedText);
                this.txtView.setAlpha(1.0f);
                setTextColor(-14429154);
                setBackgroud(R.drawable.bg_film_btn_green);
                return;
            }
            this.pendingAnimation = false;
            playSubscribeAnimation();
            return;
        }
        this.btnView.setSelected(false);
        setBackgroud(R.drawable.round_rect_green);
        setTextColor(Color.WHITE);
        this.txtView.setText(this.normalText);
        this.txtView.setAlpha(1.0f);
    }

    public void setTextColor(int color) {
        if (this.txtView != null) {
            this.txtView.setTextColor(color);
        }
    }

    /**
     * A null or empty string suppresses the toast, because playSubscribeAnimation checks it with
     * TextUtils.isEmpty.
     */
    public void setToastText(String toastText) {
        this.toastText = toastText;
    }

    /**
     * 300 ms, matching the delay in playSubscribeAnimation, so the button is hidden just as the
     * text has faded.
     */
    private void fadeOutText() {
        ObjectAnimator.ofFloat(this.txtView, "alpha", 1.0f, 0.0f).setDuration(300).start();
    }

    private void fadeInText() {
        ObjectAnimator.ofFloat(this.txtView, "alpha", 0.0f, 1.0f).setDuration(300).start();
    }

    /**
     * Defaults are filled only into null fields, which they all are when the constructors call
     * this. The first layout is tried first. If inflation or lookup throws, the second layout is
     * inflated with the same ids and wiring but with no animation file set.
     */
    private void initViews() {
        if (this.normalText == null) {
            this.normalText = getContext().getString(R.string.subscribe_txt_normal);
        }
        if (this.selectedText == null) {
            this.selectedText = getContext().getString(R.string.subscribe_txt_done);
        }
        if (this.toastText == null) {
            this.toastText = getContext().getString(R.string.subscirbe_txt_toast);
        }
        try {
            View view = inflate(getContext(), R.layout.layout_button_film_subscribe, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(CENTER_HORIZONTAL, TRUE);
            addView(view, lp);
            this.animView = (ImageView) view.findViewById(R.id.img_c);
            // Only a Lottie view at img_c gets the animation file. A plain ImageView takes the
            // non-animated branch of showSubscribedState.
            if (this.animView instanceof LottieAnimationView) {
                ((LottieAnimationView) this.animView).setAnimation("sub.json");
            }
            this.animView.setVisibility(View.GONE);
            this.txtView = (TextView) view.findViewById(R.id.txt);
            this.btnView = view.findViewById(R.id.btn_click);
            this.btnView.setOnClickListener(this);
            this.btnView.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            View view = inflate(getContext(), R.layout.layout_button_subscribe_1, null);
            LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            lp.addRule(CENTER_HORIZONTAL, TRUE);
            addView(view, lp);
            this.animView = (ImageView) view.findViewById(R.id.img_c);
            this.animView.setVisibility(View.GONE);
            this.txtView = (TextView) view.findViewById(R.id.txt);
            this.btnView = view.findViewById(R.id.btn_click);
            this.btnView.setOnClickListener(this);
            this.btnView.setEnabled(false);
        }
    }

    /**
     * The inner button stays disabled for the whole sequence so repeated taps cannot restart it;
     * showSubscribedState enables it again at the end.
     */
    private void playSubscribeAnimation() {
        if (!TextUtils.isEmpty(this.toastText)) {
            ToastHelper.showToast(getContext(), this.toastText);
        }
        fadeOutText();
        this.btnView.setEnabled(false);
        this.animView.postDelayed(new Runnable() {
            public void run() {
                FilmSubscribeButton.this.btnView.setVisibility(View.GONE);
                FilmSubscribeButton.this.showSubscribedState();
            }
        }, 300);
    }

    /**
     * With a Lottie view, counting from this call: the animation plays; at 1230 ms the selected
     * text appears on a transparent background and fades in; at 2300 ms the animation is hidden,
     * the final background is set, and the button is enabled and selected. So selection comes 300
     * + 2300 = 2600 ms after the subscribe report. Without a Lottie view the selected state is
     * shown at once with a fade-in.
     */
    private void showSubscribedState() {
        if (this.animView instanceof LottieAnimationView) {
            this.animView.setVisibility(View.VISIBLE);
            // Play failures are printed, and the delayed steps still run.
            try {
                ((LottieAnimationView) this.animView).playAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            this.animView.postDelayed(new Runnable() {
                public void run() {
                    FilmSubscribeButton.this.setTextColor(-14429154);
                    FilmSubscribeButton.this.txtView.setText(FilmSubscribeButton.this.selectedText);
                    FilmSubscribeButton.this.btnView.setBackgroundColor(Color.TRANSPARENT);
                    FilmSubscribeButton.this.btnView.setVisibility(View.VISIBLE);
                    FilmSubscribeButton.this.fadeInText();
                }
            }, 1230);
            this.animView.postDelayed(new Runnable() {
                public void run() {
                    FilmSubscribeButton.this.animView.setVisibility(View.GONE);
                    FilmSubscribeButton.this.setBackgroud(R.drawable.bg_film_btn_green);
                    FilmSubscribeButton.this.btnView.setEnabled(true);
                    FilmSubscribeButton.this.btnView.setSelected(true);
                }
            }, 2300);
            return;
        }
        this.btnView.setEnabled(true);
        this.btnView.setSelected(true);
        this.txtView.setText(this.selectedText);
        this.btnView.setVisibility(View.VISIBLE);
        fadeInText();
    }
}
