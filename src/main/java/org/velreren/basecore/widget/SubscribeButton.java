/*
 * Wraps an inflated button layout. A click marks a pending animation when the button is not yet
 * selected, and is forwarded to the listener set with setOnClickListener. The host then reports
 * the result through setSubscribeState. True plays the subscribe sequence once, if a click is
 * pending and the button has a width, or otherwise shows the selected text directly; false shows
 * the normal text. The sequence shows an optional toast, fades the text out and squeezes the
 * container width down to its height. It then plays the icon after 400 ms and, 600 ms later,
 * restores the selected text and springs the width back, notifying the SubscribeAnimationListener
 * along the way.
 */
package org.velreren.basecore.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.airbnb.lottie.LottieAnimationView;

import org.velreren.widget.R;

public class SubscribeButton extends RelativeLayout implements View.OnClickListener {
    private String normalText, selectedText, toastText;
    private View container;
    private TextView text;
    private ImageView icon;
    /**
     * Set by a click on an unselected button or by setToAnima. It is consumed by the next
     * setSubscribeState(true) that is able to animate.
     */
    private boolean toAnimate;
    /**
     * Width captured before the squeeze; the expand step returns to it.
     */
    private int buttonWidth;
    private OnClickListener clickListener;
    private SubscribeAnimationListener animationListener;
    /**
     * Shared by both width animations. Each frame writes the animated value into the container's
     * layout width, truncated to int, and asks for a new layout.
     */
    private ValueAnimator.AnimatorUpdateListener updateListener = new ValueAnimator.AnimatorUpdateListener() {
        @Override
        public void onAnimationUpdate(ValueAnimator animation) {
            float val = (float) animation.getAnimatedValue();
            container.getLayoutParams().width = (int) val;
            container.requestLayout();
        }
    };

    public SubscribeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public SubscribeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    public TextView getTxt() {
        return this.text;
    }

    @Override
    public void onClick(View v) {
        // Clicks on an already selected button are still forwarded but never trigger the
        // animation.
        if (!container.isSelected()) {
            toAnimate = true;
        }
        if (clickListener != null) {
            clickListener.onClick(this);
        }
    }

    public void setBackgroud(int resid) {
        if (container != null) {
            container.setBackgroundDrawable(getContext().getResources().getDrawable(resid));
        }
    }

    public void setNormalText(String text) {
        normalText = text;
    }

    @Override
    public void setOnClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public void setSelectedText(String text) {
        selectedText = text;
    }

    public void setSubscribeAnimationListen(SubscribeAnimationListener listener) {
        animationListener = listener;
    }

    public void setSubscribeState(boolean state) {
        // Lifts the disabled state set in initViews and in the sequence, so the button accepts
        // clicks only after the host has supplied a state.
        container.setEnabled(true);
        if (state) {
            buttonWidth = container.getWidth();
            // A zero width means the container has not been laid out yet. In that case the state
            // is shown without animation and the pending flag stays set.
            if (toAnimate && buttonWidth > 0) {
                toAnimate = false;
                playSubscribeAnimation();
                return;
            }
            container.setSelected(true);
            text.setText(selectedText);
            text.setAlpha(1.0f);
            return;
        }
        container.setSelected(false);
        text.setText(normalText);
        text.setAlpha(1.0f);
    }

    public void setTextColor(int textColor) {
        if (text != null) {
            text.setTextColor(textColor);
        }
    }

    public void setToAnima(boolean toAnima) {
        toAnimate = toAnima;
    }

    public void setToastText(String toastText) {
        this.toastText = toastText;
    }

    private void fadeOutText() {
        ObjectAnimator.ofFloat(text, "alpha", new float[]{1.0f, 0.0f}).setDuration(300).start();
    }

    private void initViews() {
        // The fields have no initializers, so these defaults from string resources always apply at
        // construction; the setters can replace them later.
        if (normalText == null) {
            normalText = getContext().getString(R.string.subscribe_txt_normal);
        }
        if (selectedText == null) {
            selectedText = getContext().getString(R.string.subscribe_txt_done);
        }
        if (toastText == null) {
            toastText = getContext().getString(R.string.subscirbe_txt_toast);
        }
        // If the main layout throws while being set up, the fallback layout is inflated and wired
        // the same way, but no animation file is loaded.
        try {
            View btn = inflate(getContext(), R.layout.layout_button_subscribe, null);
            LayoutParams btnLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            btnLp.addRule(CENTER_HORIZONTAL, TRUE);
            addView(btn, btnLp);
            icon = (ImageView) btn.findViewById(R.id.img_c);
            // Only a LottieAnimationView icon gets the subscribe animation; a plain ImageView
            // stays hidden, and only the timing of the sequence is kept.
            if (icon instanceof LottieAnimationView) {
                ((LottieAnimationView) icon).setAnimation("subscribe.json");
            }
            icon.setVisibility(View.GONE);
            text = (TextView) btn.findViewById(R.id.txt);
            container = btn;
            container.setOnClickListener(this);
            container.setEnabled(false);
        } catch (Exception e) {
            e.printStackTrace();
            View btn = inflate(getContext(), R.layout.layout_button_subscribe_1, null);
            LayoutParams btnLp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            btnLp.addRule(CENTER_HORIZONTAL, TRUE);
            addView(btn, btnLp);
            icon = (ImageView) btn.findViewById(R.id.img_c);
            icon.setVisibility(View.GONE);
            text = (TextView) btn.findViewById(R.id.txt);
            container = btn;
            container.setOnClickListener(this);
            container.setEnabled(false);
        }
    }

    private void playSubscribeAnimation() {
        if (!TextUtils.isEmpty(toastText)) {
            ToastHelper.showToast(getContext(), toastText);
        }
        fadeOutText();
        container.setEnabled(false);
        int buttonHeight = container.getHeight();
        // Width keyframes with a bounce: buttonWidth 300 and height 100 give 300, 80, 120, 90, 100
        // over 600 ms, ending as a square.
        ValueAnimator anim = ValueAnimator.ofFloat(new float[]{(float) buttonWidth, ((float) buttonHeight) * 0.8f, ((float) buttonHeight) * 1.2f, ((float) buttonHeight) * 0.9f, (float) buttonHeight}).setDuration(600);
        anim.addUpdateListener(updateListener);
        anim.start();
        // The icon starts 400 ms in, while the squeeze is still running.
        icon.postDelayed(new Runnable() {
            @Override
            public void run() {
                SubscribeButton.this.playIconAnimation();
            }
        }, 400);
    }

    private void playIconAnimation() {
        if (icon instanceof LottieAnimationView) {
            icon.setVisibility(View.VISIBLE);
            // If play throws, the error is logged and the sequence still reaches showDoneState
            // after 600 ms.
            try {
                ((LottieAnimationView) icon).playAnimation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            icon.postDelayed(new Runnable() {
                @Override
                public void run() {
                    SubscribeButton.this.icon.setVisibility(View.GONE);
                    SubscribeButton.this.showDoneState();
                }
            }, 600);
            return;
        }
        icon.postDelayed(new Runnable() {
            @Override
            public void run() {
                SubscribeButton.this.icon.setVisibility(View.GONE);
                SubscribeButton.this.showDoneState();
            }
        }, 600);
    }

    private void showDoneState() {
        // onSubscribed runs after the selected text is set but before the fade-in and expansion.
        container.setSelected(true);
        text.setText(selectedText);
        if (animationListener != null) {
            animationListener.onSubscribed(container, text);
        }
        fadeInText();
        // Expands from the current height back to the stored width with overshoot: height 100 and
        // width 300 give 100, 330, 285, 315, 300.
        ValueAnimator anim = ValueAnimator.ofFloat(new float[]{(float) container.getHeight(), ((float) buttonWidth) * 1.1f, ((float) buttonWidth) * 0.95f, ((float) buttonWidth) * 1.05f, (float) buttonWidth}).setDuration(600);
        anim.addUpdateListener(updateListener);
        anim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                container.setEnabled(true);
                // Sets the exact stored width at the end, so truncated animated values cannot
                // leave the container a pixel off.
                container.getLayoutParams().width = buttonWidth;
                container.requestLayout();
                if (animationListener != null) {
                    animationListener.onAnimationEnd(animation);
                }
            }
        });
        anim.start();
    }

    private void fadeInText() {
        ObjectAnimator.ofFloat(text, "alpha", new float[]{0.0f, 1.0f}).setDuration(300).start();
    }

    /**
     * Receives onSubscribed partway through the sequence, and onAnimationEnd from the
     * AnimatorListenerAdapter methods when the expansion finishes.
     */
    public static abstract class SubscribeAnimationListener extends AnimatorListenerAdapter {
        public abstract void onSubscribed(View container, TextView text);
    }
}
