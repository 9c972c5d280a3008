/*
 * Runs a staged star search over a background VideoView. An idle clip plays first unless the skip
 * argument is set. When it completes, the search form appears and an avatar clip loops. A search
 * through SearchViewModel then shows either a not-found panel or the star's avatar dropping into
 * place. Tapping that avatar follows the star and plays a search clip, and when that clip
 * completes the star's page opens. videoUri records the current clip, and the completion, skip and
 * fade handlers branch on it.
 */
package com.iqiyi.mall.fanfan.ui.fragment;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.iqiyi.mall.common.base.BaseFragment;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.KeyboardUtil;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.StarSearchResult;

/**
 * A simple {@link BaseFragment} subclass.
 * Activities that contain this fragment must implement the
 * {@link SearchStarFragment.FragmentInteractionListener} interface.
 * Use the {@link SearchStarFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class SearchStarFragment extends BaseFragment {

    private TextView skipText;
    private LinearLayout searchLayout;
    private EditText nameInput;
    private Button searchButton;
    private LinearLayout loadingLayout;
    private LinearLayout successLayout;
    private SimpleDraweeView avatarView;
    private SimpleDraweeView avatarAnimView;

    private Button searchAgainButton;
    private LinearLayout failedLayout;
    private TextView notFoundText;
    private Button applyButton;
    private Button searchAgainButton2;
    private VideoView videoPlayer;

    // argument keys
    private static final String ARG_NEXT_ROUTER = "next_router";
    private static final String ARG_KEY_SKIP_BEFORA_ANIMA = "KEY_SKIP_BEFORE_ANIMA";
    private static final String ARG_KEY_PAGE_FROM = "KEY_PAGE_FROM";

    /**
     * Read from the arguments in onCreate; when true, findViews skips the idle clip and goes
     * straight to the search form and avatar clip.
     */
    private boolean skipBeforeAnimation = false;
    private String keyword;

    /**
     * Screen position of avatarView, captured on the first loaded avatar; 0 means not yet
     * captured, and resetSearch leaves both values as they are, so later searches reuse the first
     * position.
     */
    private int avatarX = 0;
    private int avatarY = 0;
    /**
     * Static, so the screen y of avatarAnimView is measured once (0 means unmeasured) and shared
     * by every later instance in the process.
     */
    private static int INIT_AVTAR_Y = 0;
    /**
     * True until the avatar drop animation ends; while true, a tap on the avatar is ignored.
     * resetSearch sets it back to true so the next result animates again.
     */
    private boolean animationPending = true;
    /**
     * Set once the avatar has been faded out; openStarPage saves the star id only when this is
     * true.
     */
    private boolean avatarFaded = false;

    private Uri videoUri;
    private String pageFrom;
    private AlphaAnimation fadeAnimation;

    private SearchViewModel viewModel;

    public SearchStarFragment() {
        // Required empty public constructor
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment SearchStarFragment.
     */
    public static SearchStarFragment newInstance(String nextRouter, boolean skipBeforeAnima, String pageFrom) {
        SearchStarFragment fragment = new SearchStarFragment();

        // Packs the three values under the argument keys; onCreate reads back the skip flag and
        // pageFrom.
        Bundle args = new Bundle();
        args.putString(ARG_NEXT_ROUTER, nextRouter);
        args.putBoolean(ARG_KEY_SKIP_BEFORA_ANIMA, skipBeforeAnima);
        args.putString(ARG_KEY_PAGE_FROM, pageFrom);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentInteractionListener; any other host fails at
        // attach time with a RuntimeException.
        if (context instanceof FragmentInteractionListener) {
            FragmentInteractionListener listener = (FragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    protected int provideLayoutResId() {
        return 0;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Scoped to this fragment, so the same SearchViewModel and its last search result survive
        // while the fragment exists; doSearch, onSkipClick and navigateToStar all read it.
        viewModel = new ViewModelProvider(this).get(SearchViewModel.class);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getArguments() != null) {
            getArguments().getString(ARG_NEXT_ROUTER);
            skipBeforeAnimation = getArguments().getBoolean(ARG_KEY_SKIP_BEFORA_ANIMA);
            pageFrom = getArguments().getString(ARG_KEY_PAGE_FROM);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View root = inflater.inflate(R.layout.search_fragment, container, false);
        FrameLayout frameLayout = (FrameLayout) root.findViewById(R.id.frg_search);
        // The player layout is inflated separately and inserted into the frame later, rather than
        // being part of search_fragment.
        View playerView = inflater.inflate(R.layout.view_player, frameLayout, false);
        videoPlayer = (VideoView) playerView.findViewById(R.id.vv_player);
        videoPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Chooses the next stage from the clip that just finished: the search clip opens
                // the star page, the idle clip reveals the form and starts the avatar clip, and
                // any other clip (the avatar clip) is restarted so it loops.
                if (videoUri.getPath().equals("/" + R.raw.search_mp4)) {
                    navigateToStar();
                } else if (videoUri.getPath().equals("/" + R.raw.idle_star_prompt)) {
                    searchLayout.setVisibility(View.VISIBLE);
                    playAvatarVideo();
                } else {
                    videoPlayer.setVideoURI(videoUri);
                    videoPlayer.start();
                }
            }
        });

        videoPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Returning false leaves the rest of the error handling to VideoView's own
                // behaviour.
                stopVideo();
                return false;
            }
        });
        // Index 0 makes the player the first child of the frame, so it is drawn beneath the
        // search, result and skip views.
        frameLayout.addView(playerView, 0);
        return root;
    }

    @Override
    protected void findViews(View view) {
        skipText = view.findViewById(R.id.tv_skip);

        searchLayout = view.findViewById(R.id.ll_search);
        nameInput = view.findViewById(R.id.edt_input_name);
        searchButton = view.findViewById(R.id.btn_search_earth);
        loadingLayout = view.findViewById(R.id.ll_loading);
        successLayout = view.findViewById(R.id.ll_search_success);
        avatarView = view.findViewById(R.id.search_avatar);
        searchAgainButton = view.findViewById(R.id.btn_search_again);
        failedLayout = view.findViewById(R.id.ll_search_failed);
        notFoundText = view.findViewById(R.id.tv_sorry_no_find);
        applyButton = view.findViewById(R.id.btn_apply_for_earth);
        searchAgainButton2 = view.findViewById(R.id.btn_search_again_2);
        avatarAnimView = view.findViewById(R.id.search_avatar_animation);

        nameInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus changes drive the placeholder and button state through updateInputState.
                updateInputState(hasFocus);
            }
        });

        nameInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Only the keyboard's search action starts a search and is consumed; other actions
                // return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    doSearch();
                    handled = true;
                }
                return handled;
            }
        });

        nameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // keyword keeps the latest text so the not-found message can repeat it.
                keyword = s.toString();
                // The placeholder string is excluded because updateInputState writes it into the
                // field as real text; without this check, restoring the placeholder would call
                // updateInputState(true), which would clear it again.
                if (!keyword.isEmpty() && !keyword.equals(getString(R.string.str_search_name))) {
                    updateInputState(true);
                }

                // Clearing the field, including when updateInputState empties the placeholder,
                // hides the search button.
                if (keyword.isEmpty()){
                    searchButton.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        KeyboardUtil.setEventListener(searchLayout,new KeyboardUtil.KeyboardVisibilityEventListener(){

            @Override
            public void onVisibilityChanged(boolean isOpen) {
                // A keyboard closing is treated like losing focus, so an empty field gets its
                // placeholder back.
                if(!isOpen){
                    updateInputState(false);
                }
            }
        });


        // Starts the first stage once the views are bound, since the completion handler and
        // playAvatarVideo use searchLayout.
        if (skipBeforeAnimation) {
            searchLayout.setVisibility(View.VISIBLE);
            playAvatarVideo();
        } else {
            playIdleVideo();
        }

    }

    private void onInputFocused() {
        updateInputState(true);
    }

    private void doSearch() {
        // Without a network connection it only shows a toast and leaves the form unchanged.
        if (!DeviceUtil.isNetworkConnected()) {
            ToastUtils.showText(getContext(), "没有网络连接，请检查网络");
            return;
        }
        // Locks the form while the search runs; resetSearch re-enables it.
        searchButton.setVisibility(View.GONE);
        loadingLayout.setVisibility(View.VISIBLE);
        nameInput.setEnabled(false);



        LiveData<StarSearchResult> result = viewModel.search(nameInput.getText().toString());

        // A null result shows the not-found panel; any other result goes to the success path with
        // its star info, which may itself be null.
        result.observe(SearchStarFragment.this, new Observer<StarSearchResult>() {
            @Override
            public void onChanged(StarSearchResult starSearchResult) {
                if(starSearchResult == null)
                {
                    showSearchResult(false, null);
                }
                else {
                    showSearchResult(true, starSearchResult.getStarInfo());
                }
            }
        });
    }

    /**
     * Returns from either result panel to the form and hides the animated avatar copy.
     */
    private void resetSearch() {
        successLayout.setVisibility(View.GONE);
        failedLayout.setVisibility(View.GONE);

        searchLayout.setVisibility(View.VISIBLE);
        nameInput.setEnabled(true);
        nameInput.setCursorVisible(true);
        nameInput.setFocusable(true);
        searchButton.setVisibility(View.VISIBLE);
        avatarAnimView.setVisibility(View.GONE);

        animationPending = true;
    }

    private void onSkipClick() {
        stopVideo();
        // During the idle clip, skip just moves on to the form stage. Otherwise it leaves the
        // screen: to the found star's page when a star with an id is known, back to the previous
        // screen when opened from the star manager route, and to the main screen in every other
        // case.
        if (videoUri.getPath().equals("/" + R.raw.idle_star_prompt)) {
            searchLayout.setVisibility(View.VISIBLE);
            playAvatarVideo();
        } else {
            StarSearchResult.StarInfo starInfo = viewModel.currentStarInfo();

            if((starInfo != null) && (!StringUtils.isEmpty(starInfo.getStarid())))
            {
                // The activity is finished before the next page is launched through
                // ActivityRouter.
                getActivity().finish();
                openStarPage(starInfo.getStarid());
            }
            else
            {
                if(!TextUtils.isEmpty(pageFrom) && pageFrom.equals("/app/ACTIVITY_STAR_MANAGER")) {
                    //返回上一页面
                    getActivity().finish();
                    return;
                }

                getActivity().finish();
                openMainActivity();
            }
        }
    }

    private void stopVideo() {
        // The isPlaying check means a paused player is not stopped here.
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.stopPlayback();
        }
    }

    private void fadeOutAvatar() {
        // Blocks the tap while the drop animation is still running or once the search clip has
        // started, so follow and fade happen at most once per result.
        if (animationPending || videoUri.getPath().equals("/" + R.raw.search_mp4)) {
            return;
        }
        if (viewModel != null) {
            // Follows the star from the last search result before the fade; followCurrentStar does
            // nothing if there is no star info.
            viewModel.followCurrentStar();
        }
        searchAgainButton.setVisibility(View.INVISIBLE);
        avatarView.setAlpha(1.0f);

        // Fades the avatar from full to zero opacity over 2000 ms; fill-after keeps it hidden when
        // the fade ends.
        fadeAnimation = new AlphaAnimation(1.0f, 0);
        fadeAnimation.setDuration(2000);
        fadeAnimation.setFillAfter(true);
        avatarView.setAnimation(fadeAnimation);
        fadeAnimation.start();
        // The search clip starts alongside the fade, and its completion calls navigateToStar.
        playSearchVideo();
        avatarFaded = true;
    }

    private void playIdleVideo() {
        videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.idle_star_prompt);
        playVideo(videoUri);
        // The form stays hidden until the idle clip completes or skip is pressed.
        searchLayout.setVisibility(View.INVISIBLE);
    }

    private void playAvatarVideo() {
        videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.star_prompt);
        playVideo(videoUri);
    }

    private void playSearchVideo() {
        // Stops the looping avatar clip before switching to the search clip.
        stopVideo();

        videoUri = Uri.parse("android.resource://" + getActivity().getPackageName() + "/" + R.raw.search_mp4);
        playVideo(videoUri);
    }

    private void pauseVideo() {
        if (videoPlayer != null && videoPlayer.isPlaying()) {
            videoPlayer.pause();
        }
    }

    private void resumeVideo() {
        // Restarts the player on resume only when it is not already playing.
        if (videoPlayer != null && !videoPlayer.isPlaying()) {
            videoPlayer.start();
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        pauseVideo();
    }

    @Override
    public void onResume() {
        super.onResume();

        resumeVideo();
    }

    @Override
    public void onDestroyView(){
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopVideo();
    }

    private void openMainActivity() {
        ActivityRouter.launchActivity(getActivity(), "/app/ACTIVITY_MAIN", "0");
    }

    private void openCreateEarth() {
        ActivityRouter.launchActivity(getActivity(), "/app/ACTIVITY_CREATE_EARTH");
    }

    private void openStarPage(String starId) {
        // Only a star chosen by tapping its avatar is saved through UserInfoGetter; a skip after a
        // plain search opens the page without saving it.
        if (avatarFaded) {
            UserInfoGetter.getInstance().setStarId(starId);
        }
        ActivityRouter.launchActivity(getActivity(), "/app/ACTIVITY_MAIN", "1");
    }

    /**
     * Reached from the search clip's completion; with no star id it does nothing and the screen
     * stays on the finished clip.
     */
    public void navigateToStar() {
        StarSearchResult.StarInfo starInfo = viewModel.currentStarInfo();
        if (starInfo != null && !StringUtils.isEmpty(starInfo.getStarid())) {
            openStarPage(starInfo.getStarid());
        }
    }

    public void onViewClick(View view) {
        // Maps each clickable view id to its action; both search-again buttons reset the form.
        switch (view.getId()) {
            case R.id.tv_skip:
                onSkipClick();
                break;
            case R.id.edt_input_name:
                onInputFocused();
                break;
            case R.id.btn_search_earth:
                doSearch();
                break;
            case R.id.btn_search_again:
            case R.id.btn_search_again_2:
                resetSearch();
                break;
            case R.id.search_avatar:
                fadeOutAvatar();
                break;
            case R.id.btn_apply_for_earth:
                openCreateEarth();
                break;
            default:
                break;
        }
    }

    private void updateInputState(Boolean hasFocus) {
        // Focus gained clears the placeholder text and shows the button only for real input. Focus
        // lost with a blank field (whitespace counts as blank) puts the placeholder back and hides
        // the button.
        if (hasFocus) {
            nameInput.setCursorVisible(true);
            String content = nameInput.getText().toString().trim();
            if (!content.isEmpty() && content.equals(getString(R.string.str_search_name))) {
                nameInput.setText("");
                searchButton.setVisibility(View.INVISIBLE);
            } else if (!content.isEmpty()) {
                searchButton.setVisibility(View.VISIBLE);
            } else {
                searchButton.setVisibility(View.INVISIBLE);
            }
        } else {
            nameInput.setCursorVisible(false);
            if (nameInput.getText().toString().trim().isEmpty()) {
                nameInput.setText(getString(R.string.str_search_name));
                searchButton.setVisibility(View.INVISIBLE);
            }
        }
    }

    private void showSearchResult(boolean status, StarSearchResult.StarInfo starInfo) {
        loadingLayout.setVisibility(View.GONE);
        // Clears the loading state before showing exactly one of the two result panels.
        searchLayout.setVisibility(View.GONE);

        if (status) {
            successLayout.setVisibility(View.VISIBLE);
            avatarView.setVisibility(View.VISIBLE);
            // avatarView starts transparent so only the animated copy is seen while it drops; the
            // animation end makes avatarView opaque.
            avatarView.setAlpha(0.0f);
            avatarAnimView.setVisibility(View.VISIBLE);

            if( INIT_AVTAR_Y == 0)
            {
                int[] animAvatarLocation = new int[2];
                // Measured before any drop animation moves the view, so this is its resting screen
                // position.
                avatarAnimView.getLocationOnScreen(animAvatarLocation);
                INIT_AVTAR_Y = animAvatarLocation[1];

                LogUtils.DebugTick("search x2=" + animAvatarLocation[0] + " y2=" + animAvatarLocation[1] + " h=" + avatarAnimView.getHeight()
                        + " mAvtarX=" + avatarX + " mActarY=" + avatarY);
            }

            if (starInfo != null) {
                BaseControllerListener<ImageInfo> listener = new BaseControllerListener<ImageInfo>() {

                    @Override
                    public void onIntermediateImageSet(String id, ImageInfo imageInfo) {
                    }

                    @Override
                    public void onFailure(String id, Throwable throwable) {
                    }

                    @Override
                    public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                        // The drop animation runs only for a loaded image and only while a result
                        // is still waiting for its animation, so a second image callback does not
                        // start it again.
                        if (imageInfo == null) {
                            return;
                        }

                        if (!animationPending)
                        {
                            return;
                        }

                        avatarView.setVisibility(View.VISIBLE);
                        avatarAnimView.setAlpha(1.0f);

                        int[] location = new int[2];

                        avatarView.getLocationOnScreen(location);

                        final int x = location[0];
                        final int y = location[1];

                        LogUtils.DebugTick("search x=" + x + " y=" + y + " h=" + avatarView.getHeight()
                                + " mAvtarX=" + avatarX + " mActarY=" + avatarY);

                        if (avatarX == 0) {
                            avatarX = x;
                        }
                        if (avatarY == 0) {
                            avatarY = y;
                        }

                        LogUtils.DebugTick("search x=" + x + " y=" + y + " h=" + avatarView.getHeight()
                                + " mAvtarX=" + avatarX + " mActarY=" + avatarY);

                        // The background clip is paused for the length of the drop and restarted
                        // when the animation ends.
                        videoPlayer.pause();

                        // Moves the copy from one view-height above its own position down to
                        // avatarView's screen y. For example, with a height of 200, avatarY of 800
                        // and INIT_AVTAR_Y of 300, it starts 200 px above its place and ends 500
                        // px below it, at screen y 800, on top of avatarView.
                        TranslateAnimation translateAnimation = new TranslateAnimation(
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, 0,
                                Animation.ABSOLUTE, - avatarView.getHeight(),
                                Animation.ABSOLUTE,avatarY - INIT_AVTAR_Y);//记得减去原avatarAnimView在屏幕的y坐标，不然移动的距离会不对
                        // 3000 ms drop; fill-after keeps the copy at its end point until
                        // onAnimationEnd hides it.
                        translateAnimation.setDuration(3000);
                        translateAnimation.setFillAfter(true);
                        translateAnimation.setFillEnabled(true);
                        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                // Clearing the flag enables fadeOutAvatar, and the copy is swapped
                                // for the real avatarView at the same spot.
                                animationPending = false;
                                avatarView.setVisibility(View.VISIBLE);
                                avatarView.setAlpha(1.0f);
                                avatarAnimView.setAlpha(0.0f);
                                avatarAnimView.clearAnimation();
                                avatarAnimView.setVisibility(View.GONE);
                                videoPlayer.start();
                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {
                            }
                        });

                        avatarAnimView.startAnimation(translateAnimation);
                    }
                };

                // The animated copy loads through a Fresco controller so the listener learns when
                // the image is ready; avatarView loads the same URI directly.
                AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
                        .setControllerListener(listener)
                        .setUri(starInfo.getAvatar())
                        .build();
                avatarAnimView.setController(controller);

                avatarView.setImageURI(starInfo.getAvatar());
            }
        } else {
            failedLayout.setVisibility(View.VISIBLE);
            // Appends the last typed keyword after the not-found text.
            notFoundText.setText(getString(R.string.str_search_not_find) + " " + keyword);
        }
    }

    private void playVideo(Uri videoUri) {
        // Does nothing if the player has not been created or no URI was given.
        if (videoPlayer == null || videoUri == null) {
            return;
        }

        videoPlayer.setVideoURI(videoUri);
        videoPlayer.start();
    }

    /**
     * This interface must be implemented by activities that contain this
     * fragment.
     */
    public interface FragmentInteractionListener {
    }
}
