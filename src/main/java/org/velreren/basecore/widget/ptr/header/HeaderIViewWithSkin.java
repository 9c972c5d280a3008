/*
 * A pull-to-refresh header with a background image, a message, and two stages beyond a normal
 * refresh. The thresholds are 57dp and 90dp, stored as refreshOffset and maxOffset. While the pull
 * moves, onStatusChanged posts a DelayedRefreshTask after defineTime ms. When that task runs it
 * marks the delay as elapsed, and if the pull is then past maxOffset it switches to the second
 * message and fires onSecondStage. The pull-refresh height follows the current stage, so a release
 * past 90dp refreshes at maxOffset. onBeginRefresh fires onRefreshEnd only if the delay had
 * elapsed and the pull was past maxOffset. The image's alpha tracks the pull, and the spinner
 * fades only once a background has been laid out, which imageLoaded records.
 */
package org.velreren.basecore.widget.ptr.header;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velreren.baselib.utils.display.DensityUtils;

import java.lang.ref.WeakReference;

import org.velreren.basecore.imageloader.AbstractImageLoader;
import org.velreren.basecore.widget.IViewImageView;
import org.velreren.basecore.widget.ptr.internal.PtrAbstractLayout;
import org.velreren.widget.R;

public class HeaderIViewWithSkin extends HeaderView {
    public interface RefreshIViewListener {
        void onFirstStage();
        void onSecondStage();
        void onRefreshEnd();
    }

    /**
     * The task is static and holds only a weak reference, so a pending post on the shared Handler
     * does not keep the header alive, and a collected header makes the run a no-op.
     */
    static class DelayedRefreshTask implements Runnable{
        private final WeakReference<HeaderIViewWithSkin> skinRef;

        DelayedRefreshTask(HeaderIViewWithSkin headerIViewWithSkin){
            skinRef = new WeakReference<>(headerIViewWithSkin);
        }

        @Override
        public void run() {
            HeaderIViewWithSkin headerIViewWithSkin = skinRef.get();
            if(headerIViewWithSkin!=null){
                headerIViewWithSkin.delayElapsed = true;
                // When the pull is already past maxOffset, the message switches here without
                // waiting for another status change.
                if(headerIViewWithSkin.stageReached){
                   headerIViewWithSkin. messageView.setText(headerIViewWithSkin.secondMessage);
                    headerIViewWithSkin.notifySecondStage();
                }
            }
        }
    }
    /**
     * One Handler is shared by every instance. It is bound to the Looper of the thread that loads
     * the class, and each instance cancels only its own delayedTask.
     */
    private static final Handler handler = new Handler();
    private String backgroundUrl;
    private IViewImageView imageView;
    private int refreshOffset;
    private int maxOffset;
    /**
     * delayElapsed is cleared in onPrepare. stageReached is written on every status change and is
     * true only past maxOffset.
     */
    private boolean delayElapsed = false;
    private boolean stageReached;
    protected RefreshIViewListener listener;
    private boolean firstNotified = false;
    private boolean secondNotified = false;
    /**
     * Set on the first layout after a load succeeds, even if the bitmap failed the size check.
     * Until then the spinner is kept fully opaque in every stage.
     */
    private boolean imageLoaded = false; //图片加载完成提示
    private long defineTime = 100;
    private TextView messageView;
    private String firstMessage;
    private String secondMessage;
    /**
     * There is one task object per instance, so a single removeCallbacks call cancels all of its
     * pending postings.
     */
    private DelayedRefreshTask delayedTask = new DelayedRefreshTask(this);

    public void notifyFirstStage() {
        if (listener != null && !firstNotified) {
            listener.onFirstStage();
            firstNotified = true;
        }
    }

    public void notifySecondStage() {
        if (listener != null && !secondNotified) {
            listener.onSecondStage();
            secondNotified = true;
        }
    }

    public HeaderIViewWithSkin(Context context, AttributeSet attrs) {
        super(context, attrs);
        refreshOffset = DensityUtils.dpToPx(context, 57.0f);
        maxOffset = DensityUtils.dpToPx(context, 90.0f);
    }

    @Override
    public void onPrepare() {
        super.onPrepare();
        // Cancels any posting left over from the previous pull before the flags reset, so a stale
        // task cannot mark the new pull's delay as elapsed.
        handler.removeCallbacks(delayedTask);
        // The pull-refresh height starts at refreshOffset. onStatusChanged raises it to maxOffset
        // past the second threshold.
        indicator.setPullRefreshHeight(refreshOffset);

        loadingView.setTranslationY(0);
        loadingView.setAlpha(1.0f);
        loadingView.resetState();
        imageView.setAlpha(0.3f);
        delayElapsed = false;
        firstNotified = false;
        secondNotified = false;
    }

    public void setBackgroundUrl(String url){
        if(url!=null && !TextUtils.equals(url,backgroundUrl)){
            this.backgroundUrl = url;
            imageView.loadImage(imageView.getContext(), backgroundUrl, new AbstractImageLoader.LoadCallback() {
                @Override
                public void onSuccess(Bitmap bitmap, String s) {
                    if (bitmap!=null&&bitmap.getWidth()>0&&bitmap.getHeight()>0) {
                        imageView.setHeightRatio(1.0f* bitmap.getHeight() / bitmap.getWidth());
                        imageView.setImageBitmap(bitmap);
                    }

                    imageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            setViewTranslationY(imageView, indicator.getCurrentPos()- imageView.getHeight()+getMoreTranslation());
                            imageLoaded = true;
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
                    // Unlike onSuccess, failure adds no layout listener, so imageLoaded stays
                    // false and the spinner does not fade.
                    imageView.setImageResource(R.drawable.default_refresh_bg);
                }
            });
        }
    }

    /**
     * 设置定义已进入二次刷新界面时展示二级文字的时间：s ms
     * @param time
     */
    public void setDefineTime(long time){
        // Delay in milliseconds before the second-stage message may appear; the default is 100.
        this.defineTime = time;
    }
    /**修改第一阶段显示文字
     * @param message */
    public void setFirstMessage(String message) {
        this.firstMessage = message;
    }
    public void setRefreshIViewListener(RefreshIViewListener listener){
        this.listener = listener;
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

        loadingView.bringToFront();
    }

    public HeaderIViewWithSkin(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        refreshOffset = DensityUtils.dpToPx(context, 57.0f);
        maxOffset = DensityUtils.dpToPx(context, 90.0f);
    }

    @Override
    public void onBeginRefresh() {
        super.onBeginRefresh();
        // Stops a pending task from changing the message while refreshing.
        handler.removeCallbacks(delayedTask);
        loadingView.setVisibility(View.VISIBLE);
        loadingView.setTranslationY((indicator.getPullRefreshHeight()- loadingView.getHeight())/2.0f + getMoreTranslation());
        loadingView.resetState();
        loadingView.setAlpha(1.0f);
        // onRefreshEnd fires only for a refresh released past maxOffset after the delay elapsed.
        // stageReached reflects the last status change.
        if(delayElapsed && stageReached && listener!=null)
            listener.onRefreshEnd();
    }

    @Override
    public void onStatusChanged(boolean isUnderTouch, PtrAbstractLayout.PtrStatus status) {
        // A new posting is queued on each move. The earliest one runs first, so delayElapsed
        // becomes true about defineTime after the first move.
        if (indicator.hasMovedFromStart()) {
            handler.postDelayed(delayedTask, defineTime);
        }
        int pos = indicator.getCurrentPos();
        if (pos < refreshOffset) {//Refresh
            loadingView.setVisibility(View.VISIBLE);
            loadingView.resetState();
            loadingView.setVisibleHeight(pos);
            // Without a loaded image the spinner stays at alpha 1.0. With one, it fades from 1.0
            // to 0.6 across the first stage, for example 0.8 at half of refreshOffset.
            if(imageLoaded) {
                loadingView.setAlpha(1f - 0.4f * pos / refreshOffset);
            }else{
                loadingView.setAlpha(1.0f);
            }
            messageView.setAlpha(1.0f);
            messageView.setText("");
            messageView.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            imageView.setAlpha(0.3f + 0.3f * pos / refreshOffset);
            messageView.setTranslationY(pos- messageView.getHeight() + getMoreTranslation());
            imageView.setTranslationY(pos- imageView.getHeight() + getMoreTranslation());
            stageReached = false;
        }else if(pos < maxOffset){//jump after double refresh
            // Between the thresholds a release refreshes at refreshOffset.
            indicator.setPullRefreshHeight(refreshOffset);
            imageView.setVisibility(View.VISIBLE);
            messageView.setVisibility(View.VISIBLE);
            messageView.setText(firstMessage);
            notifyFirstStage();
            messageView.setTranslationY(pos- messageView.getHeight()+getMoreTranslation());
            imageView.setTranslationY(pos- imageView.getHeight()+getMoreTranslation());
            if(imageLoaded) {
                // While touching, the spinner alpha runs from 0.6 down to 0 across the middle
                // stage. At 3x density (171px and 270px), pos 220 gives about 0.30.
                if (isUnderTouch)
                    loadingView.setAlpha(0.6f * (maxOffset - pos) / (maxOffset - refreshOffset));
                else
                    loadingView.setAlpha(0.6f);
            }else{
                loadingView.setAlpha(1.0f);
            }
            imageView.setAlpha(0.6f + 0.4f * (pos- refreshOffset) / (maxOffset - refreshOffset));
            stageReached = false;
        }else{//jump after double refresh
            // Past maxOffset a release refreshes at the deeper maxOffset height.
            indicator.setPullRefreshHeight(maxOffset);
            messageView.setVisibility(View.VISIBLE);
            // Until the delay elapses the first message stays. The delayed task, or a later move,
            // switches it to the second message.
            if(delayElapsed) {
                messageView.setText(secondMessage);
                notifySecondStage();
            }else {
                messageView.setText(firstMessage);
                notifyFirstStage();
            }
            messageView.setAlpha(1.0f);
            if(imageLoaded) {
                if(isUnderTouch)
                    loadingView.setAlpha(0f);
                else
                    loadingView.setAlpha(0.6f);
            }else{
                loadingView.setAlpha(1.0f);
            }
            imageView.setAlpha(1.0f);
            imageView.setVisibility(View.VISIBLE);
            messageView.setTranslationY(pos- messageView.getHeight() + getMoreTranslation());
            setViewTranslationY(imageView, pos- imageView.getHeight() + getMoreTranslation());
            stageReached = true;
        }
        // Centres the spinner in the open gap once the pull exceeds its height, using (pos -
        // height) / 2 plus getMoreTranslation.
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
