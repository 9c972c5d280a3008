/*
 * Shows a small popup at the bottom-left of an anchor view's window. It is built from an inflated
 * layout with a content or tips line, a logo, close and back buttons and a slide-in guide strip.
 * The constructor inflates the views before wrapping them in a PopupWindow, so the setters work
 * before or after show. slideInGuide and slideOutGuide form a timed sequence that also switches
 * the container's background colour. show acts only while hidden, and updatePosition and dismiss
 * only while showing; show and dismiss catch BadTokenException.
 */
package org.velreren.context.back;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.velreren.baselib.utils.display.DensityUtils;

import org.velreren.context.R;
import org.velreren.context.error.ErrorReporter;
import org.velreren.context.executor.ContextHelper;

@SuppressWarnings("ALL")
public class BackPopupView {
    private Context context;
    private PopupWindow popupWindow;
    private LinearLayout popupContainer;
    private View contentView;
    private ImageView logoView;
    private LinearLayout guideLayout;
    private TextView tipsText;
    private TextView contentText;
    private View anchor;
    private String packageName;

    public BackPopupView(View anchorArg, String pkg) {
        context = anchorArg.getContext();
        anchor = anchorArg;

        packageName = pkg;
        initViews();
        // Height is fixed at 28 dp and width wraps content; not being focusable leaves key input
        // with the screen underneath, and touches outside the popup are not delivered to it.
        popupWindow = new PopupWindow(contentView,
                ViewGroup.LayoutParams.WRAP_CONTENT, DensityUtils.dpToPx(28.0F));
        popupWindow.setFocusable(false);
        popupWindow.setTouchable(true);
        popupWindow.setOutsideTouchable(false);
    }

    private void slideOutGuide() {
        // Moves the guide 500 px left over 400 ms, then hides it and switches the container back
        // to a translucent black.
        ObjectAnimator animator = ObjectAnimator.ofFloat(guideLayout, "translationX", 0, -500);
        animator.setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                guideLayout.setVisibility(View.GONE);
                setBackgroundColor(0xCC000000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
    }

    /**
     * prepareContext runs before inflation so any worker preparation applies to the inflater's
     * context; the findViewById results are cast and used without null checks, so the layout must
     * contain these ids.
     */
    private void initViews() {
        Context qycontext = context;
        ContextHelper.prepareContext(qycontext);
        contentView = LayoutInflater.from(qycontext).inflate(R.layout.back_popupwindow_content, null);
        popupContainer = (LinearLayout) contentView.findViewById(R.id.popup_container);
        contentText = (TextView) contentView.findViewById(R.id.popup_content);
        tipsText = (TextView) contentView.findViewById(R.id.popup_tips);
        logoView = (ImageView) contentView.findViewById(R.id.popup_logo);
        guideLayout = (LinearLayout) contentView.findViewById(R.id.popup_guide);
        guideLayout.setVisibility(View.GONE);
    }

    public View getAnchor() {
        return anchor;
    }

    public boolean isShowing() {
        return popupWindow != null && popupWindow.isShowing();
    }

    public void slideInGuide() {
        // Starts the guide 500 px to the left and slides it to 0 over 400 ms; the opaque dark
        // background is applied at once, not after the animation.
        ObjectAnimator animator = ObjectAnimator.ofFloat(guideLayout, "translationX", -500, 0);
        animator.setDuration(400);
        animator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                // After the slide-in ends the guide stays for 2000 ms and then slides out, so one
                // call runs about 2.8 s in total.
                guideLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        slideOutGuide();
                    }
                }, 2000);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        animator.start();
        guideLayout.setVisibility(View.VISIBLE);
        setBackgroundColor(0xFF333333);
    }

    public void setText(String c) {
        // Empty text hides both lines; one specific package uses the tips line, any other the
        // content line, and only the chosen line is made visible.
        if (TextUtils.isEmpty(c)) {
            contentText.setVisibility(View.GONE);
            tipsText.setVisibility(View.GONE);
        } else if ("com.baidu.tieba".equals(packageName)) {
            contentText.setVisibility(View.GONE);
            tipsText.setVisibility(View.VISIBLE);
            tipsText.setText(c);
        } else {
            contentText.setVisibility(View.VISIBLE);
            tipsText.setVisibility(View.GONE);
            contentText.setText(c);
        }
    }

    public void setLogo(String logoUrl) {
        if (TextUtils.isEmpty(logoUrl)) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            // The URL is stored only as the view's tag; loading it depends on the current worker's
            // prepareImage, which the default worker leaves empty.
            logoView.setTag(logoUrl);
            ContextHelper.prepareImage(logoView);
        }
    }

    public void setBackground(Drawable drawable) {
        // A null drawable leaves the current background in place.
        if (drawable != null) {
            contentView.setBackgroundDrawable(drawable);
        }
    }

    public void setCloseVisible(boolean visible) {
        contentView.findViewById(R.id.popup_close).setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setBackClickListener(View.OnClickListener listener) {
        contentView.findViewById(R.id.popup_back).setOnClickListener(listener);
    }

    public void show(int x, int y) {
        // Does nothing while already showing, so a visible popup is moved with updatePosition; x
        // and y are offsets from the bottom-left corner.
        if (popupWindow != null && !popupWindow.isShowing()) {
            try {
                popupWindow.showAtLocation(anchor, Gravity.BOTTOM | Gravity.LEFT, x, y);
            } catch (WindowManager.BadTokenException e) {
                // Thrown when the anchor's window token is no longer valid; the error is reported
                // and the popup stays hidden.
                ErrorReporter.report(e);
            }
        }
    }

    public void setLogoDrawable(Drawable icon) {
        if (icon == null) {
            logoView.setVisibility(View.GONE);
        } else {
            logoView.setVisibility(View.VISIBLE);
            logoView.setImageDrawable(icon);
        }
    }

    private void setBackgroundColor(int color) {
        // Changes the container's existing background drawable in place; any other drawable type,
        // or none, is left unchanged.
        Drawable background = popupContainer.getBackground();
        if (background instanceof GradientDrawable) {
            ((GradientDrawable) background).setColor(color);
        } else if (background instanceof ColorDrawable) {
            ((ColorDrawable) background).setColor(color);
        }
    }

    public void setCloseClickListener(View.OnClickListener listener) {
        contentView.findViewById(R.id.popup_close).setOnClickListener(listener);
    }

    public void updatePosition(int x, int y) {
        if (isShowing()) {
            // Width and height of -1 keep the current size, and force repositions even if the
            // position seems unchanged; the content view is also shifted by x.
            popupWindow.update(x, y, -1, -1, true);
            popupWindow.getContentView().setTranslationX(x);
        }
    }

    public void setTouchListener(View.OnTouchListener listener) {
        if (popupWindow != null) {
            // The interceptor sees touches before the popup's content views do.
            popupWindow.setTouchInterceptor(listener);
        }
    }

    public Context getContext() {
        return context;
    }

    public void dismiss() {
        if (popupWindow != null && popupWindow.isShowing()) {
            try {
                // Here BadTokenException is swallowed without being reported, unlike in show.
                popupWindow.dismiss();
            } catch (WindowManager.BadTokenException e) {
            }
        }
    }
}
