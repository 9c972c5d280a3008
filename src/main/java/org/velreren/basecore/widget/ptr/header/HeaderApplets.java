/*
 * A pull-to-refresh header with three pull stages, measured against two thresholds of 57dp and
 * 90dp that are stored as refreshOffset and maxOffset. While pulling, onStatusChanged slides a
 * background image and a message text so their bottom edges follow the pull distance, fades the
 * spinner and the image, and picks a stage. Below 57dp it is a plain refresh pull. Between the
 * thresholds the first message shows and onJumpEnd fires once. Beyond 90dp the second message
 * shows, onJumpStart fires once, and a release notifies the listener through isHeaderVisible.
 * onPrepare clears the one-shot flags so each pull notifies afresh, and both onPrepare and
 * bindLayout set the pull-refresh height to Integer.MAX_VALUE.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.baselib.utils.display.DensityUtils;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.widget.IViewImageView;
import org.velreren.basecore.widget.ptr.header.callback.HeaderVisibilityListener;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.basecore.widget.ptr.internal.PositionIndicator;
import org.velreren.context.QyContext;
import org.velreren.context.theme.ThemeUtils;
import org.velreren.widget.R;

public class HeaderApplets extends HeaderView{
    /**
     * Adds the two jump callbacks to HeaderVisibilityListener, whose isHeaderVisible and
     * setHeaderVisible are also called by this header.
     */
    public interface JumpListener extends HeaderVisibilityListener{
        void onJumpStart();
        void onJumpEnd();
    }
    private String backgroundUrl;
    private IViewImageView imageView;
    private int refreshOffset;
    private int maxOffset;
    protected JumpListener jumpListener;
    private TextView messageView;
    private String firstMessage;
    private String secondMessage;
    /**
     * These one-shot guards stop repeated status changes from re-sending a callback within one
     * pull. All three are cleared in onPrepare.
     */
    private boolean jumpEndSent = false;
    private boolean jumpStartSent = false;
    private boolean reboundNotified = false;

    /**
     * Calls isHeaderVisible and discards its result, at most once until reboundNotified is
     * cleared, either by onPrepare or by touching again past maxOffset.
     */
    public void notifyRebound() {
        if (jumpListener != null && !reboundNotified) {
            jumpListener.isHeaderVisible();
            reboundNotified = true;
        }
    }

    public void notifyFirstStage() {
        if (jumpListener != null && !jumpEndSent) {
            jumpListener.onJumpEnd();
            jumpEndSent = true;
        }
    }

    public void notifySecondStage() {
        if (jumpListener != null && !jumpStartSent) {
            jumpListener.onJumpStart();
            jumpStartSent = true;
        }
    }

    public HeaderApplets(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Thresholds in pixels. refreshOffset must stay below maxOffset, because the middle stage
        // divides by their difference.
        refreshOffset = DensityUtils.dpToPx(context, 57.0f);
        maxOffset = DensityUtils.dpToPx(context, 90.0f);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        loadingView.setTranslationY(0);
        loadingView.setAlpha(1.0f);
        loadingView.resetState();
        imageView.setAlpha(0.3f);

        jumpEndSent = false;
        jumpStartSent = false;
        reboundNotified = false;
        // This overwrites any value set through setOffsetToRefresh, so that setter only lasts
        // until the next pull starts.
        indicator.setPullRefreshHeight(Integer.MAX_VALUE);
    }

    public void setBackgroundUrl(String url){
        // A null URL or the URL already in use is ignored, so repeated calls with the same address
        // do not reload the image.
        if(url!=null && !TextUtils.equals(url,backgroundUrl)){
            this.backgroundUrl = url;
            imageView.loadImage(imageView.getContext(), backgroundUrl, new AbstractImageLoader.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap, String s) {
                    // The height ratio keeps the bitmap's aspect. For example, a 750x300 bitmap
                    // gives a ratio of 0.4.
                    if (bitmap!=null&&bitmap.getWidth()>0&&bitmap.getHeight()>0) {
                        imageView.setHeightRatio(1.0f* bitmap.getHeight() / bitmap.getWidth());
                        imageView.setImageBitmap(bitmap);
                    }

                    // The image's height is only known after the next layout. This one-shot
                    // listener then places the image's bottom edge at the current pull position
                    // and removes itself.
                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            setViewTranslationY(imageView, indicator.getCurrentPos()- imageView.getHeight()+getMoreTranslation());
                            // removeOnGlobalLayoutListener exists from API 16. Older devices use
                            // the deprecated removeGlobalOnLayoutListener name.
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                imageView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                imageView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                        }
                    });
                }

                @Override
                public void onFailure(int errorCode) {
                    // On failure a bundled background is chosen, with the dark variant used when
                    // the app is in night mode.
                    if (ThemeUtils.isAppNightMode(QyContext.getAppContext())) {
                        imageView.setImageResource(R.drawable.default_refresh_bg_dark);
                    } else {
                        imageView.setImageResource(R.drawable.default_refresh_bg);
                    }
                }
            });
        }
    }
    /**修改第一阶段显示文字
     * @param message */
    public void setFirstMessage(String message) {
        this.firstMessage = message;
    }
    public void setJumpAppletsListener(JumpListener jumpListener){
        this.jumpListener = jumpListener;
    }

    /**禁止往上跳转
     * @param noRebound*/
    public void setNoRebound(boolean noRebound) {
        // Forwards to the listener's setHeaderVisible. onStatusChanged calls this on every move,
        // passing true only past maxOffset.
        if(jumpListener!=null)
            jumpListener.setHeaderVisible(noRebound);
    }
    /**修改下拉刷新执行动画滑动距离
     * */
    public void setOffsetToRefresh(int offsetToRefresh) {
        // Lasts only until onPrepare or bindLayout resets the height to Integer.MAX_VALUE.
        indicator.setPullRefreshHeight(offsetToRefresh);
    }
    /**修改第二阶段显示文字
     * @param message
     * */
    public void setSecondMessage(String message) {
        this.secondMessage = message;
    }

    @Override
    protected void initView(Context context) {
        super.initView(context);
        imageView = new IViewImageView(context);
        // The image and message start INVISIBLE and are first shown by onStatusChanged.
        imageView.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        addView(imageView, lp);

        messageView = new TextView(context);
        messageView.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.BOTTOM);
        messageView.setTextColor(0xff999999);
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        messageView.setPadding(0,0,0,DensityUtils.dpToPx(context,10.0f));
        messageView.setVisibility(View.INVISIBLE);
        addView(messageView, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));

        // The image and message were added after the spinner, so it is brought to the front to
        // draw above them.
        loadingView.bringToFront();
    }

    public HeaderApplets(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshOffset = DensityUtils.dpToPx(context, 57.0f);
        maxOffset = DensityUtils.dpToPx(context, 90.0f);
    }

    @Override
    public void bindLayout(PtrAbstractLayout ptrLayout, PositionIndicator positionIndicator) {
        super.bindLayout(ptrLayout, positionIndicator);
        indicator.setPullRefreshHeight(Integer.MAX_VALUE);
    }

    @Override
    public void onBeginRefresh() {
        super.onBeginRefresh();
        loadingView.setVisibility(View.VISIBLE);
        // Centres the spinner within the pull-refresh height: (height - spinnerHeight) / 2, plus
        // getMoreTranslation.
        loadingView.setTranslationY((indicator.getPullRefreshHeight()- loadingView.getHeight())/2.0f + getMoreTranslation());
        loadingView.resetState();
        loadingView.setAlpha(1.0f);
    }

    @Override
    public void onStatusChanged(boolean isUnderTouch, PtrAbstractLayout.PtrStatus status) {
        int pos = indicator.getCurrentPos();
        // Stage one, below refreshOffset. At 3x density refreshOffset is 171px, so pos 0 gives
        // spinner alpha 1.0 and image alpha 0.3, and pos 171 would give 0.6 and 0.6.
        if (pos < refreshOffset) {//Refresh
            loadingView.setVisibility(View.VISIBLE);
            loadingView.resetState();
            loadingView.setVisibleHeight(pos);
            loadingView.setAlpha(1f - 0.4f * pos / refreshOffset);
            messageView.setAlpha(1.0f);
            messageView.setText("");
            messageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setAlpha(0.3f + 0.3f * pos / refreshOffset);
            // A translation of pos minus the view's height keeps the view's bottom edge at the
            // pull line.
            messageView.setTranslationY(pos- messageView.getHeight()+getMoreTranslation());
            imageView.setTranslationY(pos- imageView.getHeight()+getMoreTranslation());
            setNoRebound(false);
        }else if(pos < maxOffset){//jump after double refresh
            imageView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(firstMessage);
            notifyFirstStage();
            messageView.setTranslationY(pos- messageView.getHeight()+getMoreTranslation());
            imageView.setTranslationY(pos- imageView.getHeight()+getMoreTranslation());
            // While touching, the spinner fades from 0.6 at refreshOffset to 0 at maxOffset. At 3x
            // density (171px and 270px), pos 220 gives 0.6 * 50 / 99, which is about 0.30. After
            // release it is fixed at 0.6.
            if(isUnderTouch)
                loadingView.setAlpha(0.6f*(maxOffset- pos)/(maxOffset-refreshOffset));
            else
                loadingView.setAlpha(0.6f);
            setNoRebound(false);
            // The image brightens linearly from 0.6 at refreshOffset to 1.0 at maxOffset.
            imageView.setAlpha(0.6f + 0.4f * (pos- refreshOffset) / (maxOffset - refreshOffset));
        }else{//jump after double refresh
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(secondMessage);
            notifySecondStage();
            messageView.setAlpha(1.0f);
            // While still touching, the spinner is hidden and reboundNotified is cleared, so the
            // next release past maxOffset calls notifyRebound again.
            if(isUnderTouch) {
                loadingView.setAlpha(0f);
                reboundNotified = false;
            } else {
                notifyRebound();
                loadingView.setAlpha(0.6f);
            }
            imageView.setAlpha(1.0f);
            imageView.setVisibility(View.VISIBLE);
            messageView.setTranslationY(pos- messageView.getHeight()+getMoreTranslation());
            setViewTranslationY(imageView, pos- imageView.getHeight()+getMoreTranslation());
            setNoRebound(true);
        }
        // Once the pull exceeds the spinner's height, the spinner is centred in the open gap. For
        // example, pos 300 with a 120px spinner gives (300 - 120) / 2 = 90, plus
        // getMoreTranslation. Otherwise it stays at its original position.
        if(pos>loadingView.getHeight())
            loadingView.setTranslationY((pos-loadingView.getHeight())/2.0f + getMoreTranslation());
        else
            loadingView.setTranslationY(0);
        invalidate();
    }

    private void setViewTranslationY(View view, final float translationY) {
        if (view != null) {
            view.setTranslationY(translationY);
        }
    }
}
