/*
 * Shows a bottom sheet of followed stars over a dimmed backdrop so the user can switch the current
 * star. fetchPageData loads the followed list through the presenter and keeps at most eleven
 * entries plus a trailing show-more tile. It then refreshes the grid adapter and plays the enter
 * animation. Picking a star stores its id as the current star, and picking show-more opens the
 * star manager. Selections and taps on the backdrop or the close icon all go through dismiss,
 * which slides the sheet down and fades the mask before finishing.
 */
package com.iqiyi.mall.fanfan.ui.activity.starmgr;

import android.animation.ValueAnimator;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.StarInfo;
import com.iqiyi.mall.fanfan.beans.StarListResp;
import com.iqiyi.mall.fanfan.presenter.StarMgrPresenter;
import com.iqiyi.mall.fanfan.star.adapter.StarListAdapter;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/ACTIVITY_STAR_CHOOSE")
public class FFStarChooseActivity extends FFBaseActivity implements View.OnClickListener {
    private final static String TAG = FFStarChooseActivity.class.getSimpleName();

    private RecyclerView starRecyclerView;
    private LinearLayout bottomLayout;
    private RelativeLayout chooseContainer;
    private ImageView closeIcon;
    private StarMgrPresenter starPresenter;
    private StarListAdapter starAdapter;

    /**
     * Backing list shared with the grid adapter. It is cleared and refilled in place, so the
     * adapter keeps the same reference.
     */
    private List<StarInfo> stars = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_choose);

        // Starts the backdrop fully transparent, and the enter animation fades it in.
        setMaskColor("#000000", 0);
    }
    @Override
    protected boolean isSupportExitActivityAnim() {
        return false;
    }

    /**
     * Builds an ARGB string by inserting a two-digit alpha after the "#", with alpha scaled to at
     * most 205. For example, 0.5 gives 102, which is hex "66", so "#000000" becomes "#66000000". A
     * value of 1 gives "#cd000000".
     */
    private void setMaskColor(String maskColor, float alphaPercent){
        int alpha = (int)(alphaPercent * 205);
        String alphaStr = Integer.toHexString(alpha);
        // Integer.toHexString returns a single digit for values up to 15, so a leading zero keeps
        // the alpha two digits long. For example, 0 becomes "00".
        if(alpha <= 0x0F){
            alphaStr = "0" + alphaStr;
        }
        String destColor = maskColor.replace("#", "#" + alphaStr);
        chooseContainer.setBackgroundColor(Color.parseColor(destColor));
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initParams() {
    }

    @Override
    public void fetchPageData() {
        super.fetchPageData();

        // The presenter is created once and reused on later fetches.
        if(starPresenter == null){
            starPresenter = new StarMgrPresenter();
        }

        showLoading();
        starPresenter.getFollowStarList(new StarMgrPresenter.FollowStarListListener() {
            @Override
            public void returnFollowStarListSuccess(StarListResp rsp) {
                stars.clear();
                // Keeps the first 11 stars so that, with the show-more tile appended, the 3-column
                // grid holds at most 12 tiles.
                stars.addAll(rsp.starList.size() > 11 ? rsp.starList.subList(0, 11) : rsp.starList);
                // A blank StarInfo flagged showMore becomes the final tile and opens the manager
                // when picked.
                StarInfo star = new StarInfo();
                star.showMore = true;
                stars.add(star);
                starAdapter.notifyDataSetChanged();

                hideLoading();
                // The sheet slides in only after the data has loaded. On failure the screen
                // finishes without animating.
                showEnterAnimation();
            }

            @Override
            public void returnFollowStarListFailed(String failMsg) {
                hideLoading();
                finish();
            }
        });
    }

    @Override
    public void findViewByIds(View view) {
        starRecyclerView = view.findViewById(R.id.rv_stars);
        bottomLayout = view.findViewById(R.id.ll_bottom_layout);
        chooseContainer = view.findViewById(R.id.fl_choose_star_container);
        chooseContainer.setOnClickListener(this);
        closeIcon = view.findViewById(R.id.iv_close);
        closeIcon.setOnClickListener(this);

        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        starRecyclerView.setLayoutManager(layoutManager);
        starAdapter = new StarListAdapter(this, stars);
        starRecyclerView.setAdapter(starAdapter);
    }

    @Override
    public void addListener() {
        starAdapter.setItemSelectListener(new StarListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelect(int position) {
                // The show-more tile opens the star manager without changing the current star. Any
                // other tile sets its id as the current star, and both cases then dismiss the
                // sheet.
                if(stars.get(position).showMore){
                    ActivityRouter.launchActivity(FFStarChooseActivity.this, "/app/ACTIVITY_STAR_MANAGER");
                }else{
                    LogUtils.i(TAG, "change to star: id=" + stars.get(position).starId + ", name=" + stars.get(position).name);
                    UserInfoGetter.getInstance().setStarId(stars.get(position).starId);
                }

                dismiss();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            // Taps on the backdrop container and on the close icon both dismiss the sheet.
            case R.id.fl_choose_star_container:
            case R.id.iv_close:
                dismiss();
                break;
        }
    }

    private void dismiss(){
        // Slides the sheet down by its own height over 300 ms while the mask fades out. finish
        // runs only when the slide ends.
        TranslateAnimation translateAnimation = new  TranslateAnimation(0, 0,0,bottomLayout.getHeight());

        //创建动画
        translateAnimation.setDuration(300);
        // Fill-after keeps the sheet at its lowered position until finish, so it does not jump
        // back into view.
        translateAnimation.setFillAfter(true);
        //监听动画
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                finish();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        //执行动画
        bottomLayout.startAnimation(translateAnimation);
        ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
        valueAnimator.setDuration(300);
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float percente = animation.getAnimatedFraction();
                // The alpha share runs from 1 down to 0 as the fraction goes from 0 to 1, the
                // reverse of the enter fade.
                setMaskColor("#000000", 1 - percente);
            }
        });
        valueAnimator.start();
    }

    private void showEnterAnimation(){
        // Runs 60 ms later on the view's message queue, so bottomLayout's height is read at that
        // moment.
        starRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Starts one sheet-height below its resting place and slides up to it.
                TranslateAnimation translateAnimation = new TranslateAnimation(0, 0,bottomLayout.getHeight(), 0);

                //创建动画
                translateAnimation.setDuration(300);
                translateAnimation.setFillAfter(true);
                //监听动画
                translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                        // The sheet becomes visible only as the slide begins.
                        bottomLayout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
                //执行动画
                bottomLayout.startAnimation(translateAnimation);
                ValueAnimator valueAnimator = ValueAnimator.ofFloat(0f, 1f);
                valueAnimator.setDuration(300);
                valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                    @Override
                    public void onAnimationUpdate(ValueAnimator animation) {
                        float percente = animation.getAnimatedFraction();
                        setMaskColor("#000000", percente);
                    }
                });
                valueAnimator.start();
            }
        }, 60);
    }
}
