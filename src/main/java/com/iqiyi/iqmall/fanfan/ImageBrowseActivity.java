/*
 * Shows a list of images full-screen in a swipeable pager, zooming the first image out from a
 * thumbnail rectangle given in the launching Intent and shrinking the current page back into that
 * rectangle on exit. onCreate calls initData, which reads the Intent extras, binds views and
 * attaches the adapter, and then setupViewPager, which fills the page counter and caption and
 * tracks page changes. The adapter builds one Fresco-loaded photo view per page, records the
 * primary page for the exit animation, and schedules the enter animation once, for the start page.
 * Taps, downward flings and Back all lead to tryDismissOnTap. The more-menu hands camera and album
 * picking to AlbumPresenter, whose crop result replaces the pager with the cropped image.
 */
package com.iqiyi.iqmall.fanfan;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.backends.pipeline.PipelineDraweeControllerBuilder;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.GenericDraweeHierarchyBuilder;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.iqiyi.iqmall.R;
import com.iqiyi.iqmall.presenter.AlbumPresenter;
import com.iqiyi.iqmall.utils.ViewUtils;
import com.iqiyi.iqmall.views.photodraweeview.OnFlingListener;
import com.iqiyi.iqmall.views.photodraweeview.OnViewTapListener;
import com.iqiyi.iqmall.views.photodraweeview.PhotoDraweeView;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.dialog.SheetDialog;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.ImageUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.util.notify.NotificationUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 浏览图片的页面
 */
@Route(path = "/iqmall/ACTIVITY_IMAGE_BROWSE")
public class ImageBrowseActivity extends FFBaseActivity implements OnViewTapListener, OnFlingListener , NotificationUtil.NotificationCenterDelegate , AlbumPresenter.ICropCoverView {

    /**
     * Display mode read from IMAGE_TYPE; only the value 1 makes the page counter and caption
     * visible in setupViewPager.
     */
    protected int imageType = 0;

    /**
     * initData replaces this with the IMAGE_LIST extra whenever there is an Intent; if that extra
     * is null or empty the activity finishes.
     */
    protected List<String> imageUrls = new ArrayList<>();
    /**
     * Captions matched to imageUrls by index; may be null or shorter than the URL list, and then
     * updateIndex shows an empty caption.
     */
    protected List<String> imageTexts = new ArrayList<>();

    /**
     * Start page index; initData resets it to 0 when out of range, and instantiateItem compares
     * against it to pick the page that gets the enter animation.
     */
    protected int position;

    /**
     * Cached size of imageUrls, used as the total in the "n / total" counter.
     */
    protected int imageCount;

    /**
     * Screen rectangle (x, y, width, height) of the thumbnail the viewer opens from and closes
     * into.
     */
    protected ViewUtils.ViewInfoBean viewInfo;

    //下面是控件
    protected View backgroundView;

    protected ViewPager viewPager;

    protected TextView indexText;

    protected TextView captionText;

    protected String fromSource;

    //数据适配器
    protected ImagePagerAdapter imagePagerAdapter;

    /**
     * Created lazily by tryDismissOnTap; onDestroy clears any callbacks still pending on it.
     */
    protected Handler handler;
    protected DismissTask dismissTask;

    /**
     * Becomes true once the user swipes to another page; from then on a dismiss is posted 500 ms
     * later instead of running at once.
     */
    protected boolean pageChanged = false;
    /**
     * Set when the exit animation starts, so later taps or Back presses make exitWithAnimation
     * return false instead of starting a second one.
     */
    protected boolean exiting = false;


    protected RelativeLayout titleBarLayout;

    protected TextView userTitleView;

    protected SimpleDraweeView userIconView;

    private AlbumPresenter albumPresenter;
    /**
     * 调用系统相册-选择图片
     */
    private void pickFromAlbum() {
        albumPresenter.openAlbum();
    }

    /**
     * 调用系统相机拍摄图片
     */
    private void takePhotoFromCamera() {
        albumPresenter.takePhoto();
    }

    /**
     * Asks for storage write permission. For an http(s) URL it copies Fresco's cached file for
     * that URL into the album; when the image is not in the cache the result stays false and "save
     * failed" is shown.
     */
    private void saveImage(final String imagePath) {
        requestPermissions(mActivity, new String[]{"android.permission.WRITE_EXTERNAL_STORAGE"}, new RequestPermissionCallBack() {
            @Override
            public void granted() {
                boolean result = false;
                if (imagePath.contains("https") || imagePath.contains("http")) {
                    String localImagePath = FrescoUtil.getBitmapCachePath(imagePath);
                    if (!TextUtils.isEmpty(localImagePath)) {
                        result = ImageUtils.saveToAlbum(ImageBrowseActivity.this, localImagePath);
                    }
                } else {
                    ToastUtils.showText(ImageBrowseActivity.this, "图片已保存");
                    return;
                }
                ToastUtils.showText(ImageBrowseActivity.this, result ? "图片已保存" : "保存失败");
            }

            @Override
            public void denied() {
                ToastUtils.showText(ImageBrowseActivity.this, "保存失败");
            }
        });
    }
    /**
     * Must run after setContentView and before setupViewPager, which uses indexText and
     * imageCount. A null or empty image list finishes the activity and returns early, so
     * titleBarLayout and albumPresenter then stay null.
     */
    protected void initData() {
        Intent in = getIntent();
        if (in != null) {
            imageType = in.getIntExtra("IMAGE_TYPE", 0);
            imageUrls = in.getStringArrayListExtra("IMAGE_LIST");
            imageTexts = in.getStringArrayListExtra("TEXT_LIST");
            position = in.getIntExtra("IMAGE_POS",0);
            fromSource = in.getStringExtra("IMAGE_FROM");

            viewInfo = new ViewUtils.ViewInfoBean();
            viewInfo.x = in.getIntExtra("IMAGE_INFO_X", 0);
            viewInfo.y = in.getIntExtra("IMAGE_INFO_Y", 0);
            viewInfo.width = in.getIntExtra("IMAGE_INFO_WIDTH", 0);
            viewInfo.height = in.getIntExtra("IMAGE_INFO_HEIGHT", 0);

            // Without a usable thumbnail size, falls back to a centred rectangle half the screen
            // in each direction; a 1080x1920 screen gives x = 540 - 270 = 270, y = 960 - 480 =
            // 480, width 540, height 960.
            if (viewInfo.width == 0 || viewInfo.height == 0){
                viewInfo = new ViewUtils.ViewInfoBean(DeviceUtil.getScreenWidth() / 2 - DeviceUtil.getScreenWidth() / 4, DeviceUtil.getScreenHeight() / 2 - DeviceUtil.getScreenHeight() / 4,
                        DeviceUtil.getScreenWidth() / 2, DeviceUtil.getScreenHeight() / 2);
            }
        }

        viewPager = (ViewPager) findViewById(R.id.vp_image);
        indexText = (TextView) findViewById(R.id.tv_index);
        captionText = (TextView) findViewById(R.id.tv_text);
        backgroundView = findViewById(R.id.view_background);

        // Background starts transparent; animateIn fades it to opaque as the first image grows.
        backgroundView.setAlpha(0);

        if (imageUrls == null){
            finish();
            return;
        }

        imageCount = imageUrls.size();
        if (imageCount == 0){
            finish();
            return;
        }
        imagePagerAdapter = new ImagePagerAdapter(imageUrls);
        viewPager.setAdapter(imagePagerAdapter);

        // An out-of-range start position becomes 0; the pager already shows item 0 after
        // setAdapter, so setCurrentItem is only needed for a valid position.
        if (position >= imageUrls.size() || position < 0){
            position = 0;
        }else {
            viewPager.setCurrentItem(position);
        }

        titleBarLayout = (RelativeLayout) findViewById(R.id.ll_image_browse_titlebar);
        userTitleView = (TextView) findViewById(R.id.tv_user_title);
        userIconView = (SimpleDraweeView) findViewById(R.id.sdv_show_user_icon);

        if (!StringUtils.isEmpty(fromSource)){
            if (fromSource.equals("user_home_page_me")){
                titleBarLayout.setVisibility(View.VISIBLE);
                userTitleView.setText("个人头像");
            }
        }

        albumPresenter = new AlbumPresenter(this, this);

        showTitleBar(false);
    }

    /**
     * If the user has paged away, the exit is posted 500 ms later through DismissTask; otherwise
     * exitWithAnimation runs now. Returns true when a dismiss was scheduled or started, which
     * onBackPressed uses to skip the default back handling.
     */
    protected boolean tryDismissOnTap() {
        if (pageChanged && viewPager.getCurrentItem() < imageUrls.size()) {
            String url = imageUrls.get(viewPager.getCurrentItem());
            // The handler and task are created once and reused for every later dismiss.
            if (handler == null) {
                handler = new Handler();
                dismissTask = new DismissTask(this);
            }
            handler.postDelayed(dismissTask, 500);
            return true;
        }
        return exitWithAnimation();
    }

    /**
     * Holds the activity only weakly, so a pending delayed post does not keep a destroyed activity
     * reachable; if it has been collected, run does nothing.
     */
    static class DismissTask implements Runnable {
        protected WeakReference<ImageBrowseActivity> activityRef;

        public DismissTask(ImageBrowseActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void run() {
            if (activityRef == null) return;
            ImageBrowseActivity activity = activityRef.get();
            if (activity != null) {
                activity.exitWithAnimation();
            }
        }
    }

    /**
     * Returns false when already finishing, already exiting, or before the adapter has a primary
     * page, so the caller can fall back to the default back behaviour.
     */
    protected boolean exitWithAnimation()
    {
        if (isFinishing() || exiting) {
            return false;
        }
        final View view = imagePagerAdapter.getCurrentView();
        if (view == null) {
            return false;
        }
        backgroundView.animate().setDuration(300).alpha(0).start();
        // Shrinks the page to the thumbnail's share of the screen and moves its scaled top-left
        // corner onto (viewInfo.x, viewInfo.y), fading it and the background over 300 ms; with a
        // 1080-wide view and a 540-wide rectangle at x = 270, translationX = 270 - (540 - 270) =
        // 0.
        view.animate()
                .setDuration(300)
                .scaleX((float) viewInfo.width / DeviceUtil.getScreenWidth())
                .scaleY((float) viewInfo.height / DeviceUtil.getScreenHeight())
                .translationX(viewInfo.x - (view.getWidth() / 2 - viewInfo.width / 2))
                .translationY(viewInfo.y - (view.getHeight() / 2 - viewInfo.height / 2)).alpha(0).setListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                exiting = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // The view animation already played the exit, so overridePendingTransition(0, 0)
                // suppresses the window's own closing transition.
                finish();
                overridePendingTransition(0, 0);

            }
        }).start();

        return true;
    }

    protected void setupViewPager() {
        // 类型1：显示页码和文字
        if (imageType == 1){
            indexText.setVisibility(View.VISIBLE);
            captionText.setVisibility(View.VISIBLE);
        }
        updateIndex(position);
        // Any page selection marks pageChanged, which switches later dismisses to the delayed
        // path.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                pageChanged = true;
                updateIndex(position);
            }
        });
    }

    /**
     * Places the view over the thumbnail before its first draw: the scale factors give it the
     * rectangle's size and, with the default centre pivot, the translation puts its top-left
     * corner at the rectangle's corner. It divides by the view's measured size, so it must run
     * after layout, as scheduleEnterAnimation ensures.
     */
    protected void applyStartTransform(View view) {
        float scaleX = (float) viewInfo.width / view.getWidth();
        float scaleY = (float) viewInfo.height / view.getHeight();
        int translationX = viewInfo.x - (view.getWidth() / 2 - viewInfo.width / 2);
        int translationY = viewInfo.y - (view.getHeight() / 2 - viewInfo.height / 2);
        view.setScaleX(scaleX);
        view.setScaleY(scaleY);
        view.setTranslationX(translationX);
        view.setTranslationY(translationY);
    }

    /**
     * Animates from the start transform back to identity scale, zero translation and full alpha
     * over 300 ms while fading the background in.
     */
    protected void animateIn(View view) {
        view.setVisibility(View.VISIBLE);
        view.animate()
                .setDuration(300).scaleX(1.0f).scaleY(1.0f)
                .translationX(0).translationY(0).alpha(1).setInterpolator(new AccelerateDecelerateInterpolator()).start();
        backgroundView.animate().setDuration(300).alpha(1).start();
    }

    /**
     * Shows a one-based counter, so pos 2 of 5 images reads "3 / 5".
     */
    protected void updateIndex(int pos)
    {
        indexText.setText((pos + 1) + " / " + imageCount);
        String text = "";

        if (imageTexts != null && pos < imageTexts.size()){
            text = imageTexts.get(pos);
        }

        captionText.setText(text);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwards results so AlbumPresenter can finish camera, album or crop flows; the null
        // check covers an early return from initData.
        super.onActivityResult(requestCode, resultCode, data);
        if (albumPresenter != null) {
            albumPresenter.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onBackPressed() {
        // Falls back to the default back behaviour only when no animated dismiss was scheduled or
        // started.
        if (!tryDismissOnTap()){
            super.onBackPressed();
        }
    }

    @Override
    public void addListener() {

    }

    @Override
    public void findViewByIds(View view) {

    }

    @Override
    public void initParams() {

    }

    @Override
    public void didReceivedNotification(int id, Object... args) {

    }

    /**
     * Uses each page's root view as its key object, so isViewFromObject compares identity and
     * destroyItem can remove the object directly.
     */
    class ImagePagerAdapter extends PagerAdapter {

        protected List<String> items = new ArrayList<>();

        private View currentView;

        protected boolean needsEnterAnimation = true;

        /**
         * Copies the list, so later changes to imageUrls, as in onCropSucess, do not change the
         * page count.
         */
        public ImagePagerAdapter(List<String> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public int getItemPosition(Object object) {
            return super.getItemPosition(object);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object){
            container.removeView((View)object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View view = LayoutInflater.from(container.getContext()).inflate(R.layout.iqmall_item_image_browse,null);

            final PhotoDraweeView photoView = (PhotoDraweeView) view.findViewById(R.id.pdv_photo);
            final View failureLayout = view.findViewById(R.id.cl_failure);
            TextView retryView = (TextView) view.findViewById(R.id.tv_retry);

            photoView.setBackgroundColor(Color.TRANSPARENT);
            photoView.setOnViewTapListener(ImageBrowseActivity.this);
            photoView.setOnFlingListener(ImageBrowseActivity.this);

            // Placeholder and loaded image are fitted and centred, the failure image is centred
            // unscaled, and images fade in over 300 ms.
            GenericDraweeHierarchy genericDraweeHierarchy = new GenericDraweeHierarchyBuilder(getResources())
                    .setFadeDuration(300)
                    .setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setPlaceholderImageScaleType(ScalingUtils.ScaleType.FIT_CENTER)
                    .setPlaceholderImage(R.drawable.ic_default_iqiyi)
                    .setFailureImage(R.drawable.iom_tpsb, ScalingUtils.ScaleType.CENTER)
                    .build();


            photoView.setHierarchy(genericDraweeHierarchy);

            PipelineDraweeControllerBuilder controllerBuilder = Fresco.newDraweeControllerBuilder();
            controllerBuilder.setUri(Uri.parse(items.get(position)));
            // Passing the view's existing controller lets Fresco reuse it instead of creating a
            // new one.
            controllerBuilder.setOldController(photoView.getController());
            controllerBuilder.setControllerListener(new BaseControllerListener<ImageInfo>(){
                @Override
                public void onFinalImageSet(String id, @Nullable ImageInfo imageInfo, @Nullable Animatable animatable) {
                    super.onFinalImageSet(id, imageInfo, animatable);
                    if (imageInfo == null) {
                        return;
                    }
                    // Gives the decoded width and height to the photo view once the final image is
                    // set; a null info leaves it unchanged.
                    photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
                }

                @Override
                public void onFailure(String id, Throwable throwable) {
                    super.onFailure(id, throwable);
                    // On failure the retry layout replaces the photo; INVISIBLE keeps the photo's
                    // layout space.
                    failureLayout.setVisibility(View.VISIBLE);
                    photoView.setVisibility(View.INVISIBLE);
                }
            });

            photoView.setController(controllerBuilder.build());
            // Retry builds a new controller from the same builder, so it reloads the same URI with
            // the same listener.
            retryView.setOnClickListener(v -> {
                failureLayout.setVisibility(View.GONE);
                photoView.setVisibility(View.VISIBLE);
                photoView.setController(controllerBuilder.build());
            });
            // A failed addView is only printed; the page view is still returned to the pager.
            try {
                container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Only the start page animates in, and only the first time it is created; clearing
            // needsEnterAnimation stops it re-animating when the pager destroys and re-creates it
            // during swiping.
            if (ImageBrowseActivity.this.position == position && this.needsEnterAnimation) {
                scheduleEnterAnimation(photoView);
                this.needsEnterAnimation = false;
            }

            return view;
        }

        @Override
        public void setPrimaryItem(ViewGroup container, int position, Object object) {
            // ViewPager passes the current page here; exitWithAnimation reads it through
            // getCurrentView and gets null until the first call.
            currentView = (View) object;
        }

        public View getCurrentView() {
            return currentView;
        }
    }

    /**
     * Waits for the pass before the first draw so the view has its measured size. The listener
     * removes itself so it runs once, and returning true lets that frame draw with the start
     * transform already applied.
     */
    protected void scheduleEnterAnimation(final View target) {
        target.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                target.getViewTreeObserver().removeOnPreDrawListener(this);
                applyStartTransform(target);
                animateIn(target);
                return true;
            }
        });
    }



    //滑动监听
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Dismisses when the finger ends more than 300 px below where it started in screen
        // coordinates, whatever the velocity; upward or shorter flings return false and are left
        // to the view.
        if (e2.getRawY() - e1.getRawY() > 300){
            tryDismissOnTap();
           return true;
        }else {
            return false;
        }
    }

    /**
     * Behaves like Back, so the same animated dismiss applies.
     */
    public void onFinish(View view)
    {
        onBackPressed();
    }

    @Override
    public void onViewTap(View view, float x, float y) {
        tryDismissOnTap();
    }

    /**
     * Index 0 opens the camera, 1 the album, and 2 saves the first entry of imageUrls, which after
     * a crop is the cropped path.
     */
    public void onMore(View view)
    {
        ArrayList<String> strings = new ArrayList<>();
        strings.add("拍照");
        strings.add("从手机相册里选取");
        strings.add("保存图片");
        new SheetDialog.Builder(this)
                .setButtons(strings)
                .addOnItemClickListener(new SheetDialog.OnItemClickListener() {
                    @Override
                    public void onClick(SheetDialog dialog, int which) {
                        if (which == 0) {
                            takePhotoFromCamera();
                        } else if (which == 1) {
                            pickFromAlbum();
                        }else if (which == 2) {
                            saveImage(ImageBrowseActivity.this.imageUrls.get(0));
                        }
                        dialog.dismiss();
                    }
                }).build().show();
    }

    @Override
    public void onCropSucess(String path) {
        if (StringUtils.isEmpty(path)){
            return;
        }
        this.imageUrls.clear();
        this.imageUrls.add(path);
        if (this.viewPager != null) {
            this.viewPager.setVisibility(View.GONE);
        }
        if (this.userIconView != null) {
            this.userIconView.setVisibility(View.VISIBLE);
            FrescoUtil.loadingSDImage(userIconView, path);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the window from resizing or panning when a soft keyboard opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.iqmall_activity_image);

        initData();

        setupViewPager();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops a pending DismissTask so it does not fire after the activity is destroyed.
            handler.removeCallbacksAndMessages(null);
        }
    }
}
