/*
 * Shows one award entry as a vertical list with like and share buttons. In onViewCreated it parses
 * the entry from JSON in the arguments, seeds the like state and count, and then wires the views.
 * A like request through ContentLikePresenter changes the local state only when the request
 * succeeds. Share opens a ShareDialog whose item handler covers report (type 16) and delete (type
 * 8); a successful delete asks the host FFPrizeBrowseActivity to reload. Media playback in the
 * adapter stops when the fragment pauses or is reported as not visible.
 */
package com.iqiyi.mall.fanfan.ui.customviews;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.ShareDialog;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.BrowsePrizeItem;
import com.iqiyi.mall.fanfan.beans.ContentLikeReq;
import com.iqiyi.mall.fanfan.beans.ContentReq;
import com.iqiyi.mall.fanfan.beans.PrizeContent;
import com.iqiyi.mall.fanfan.presenter.ContentLikePresenter;
import com.iqiyi.mall.fanfan.presenter.ContentPresenter;
import com.iqiyi.mall.fanfan.ui.activity.browsecontent.FFPrizeBrowseActivity;
import com.iqiyi.mall.fanfan.ui.activity.report.FFTipOffActivty;
import com.iqiyi.mall.fanfan.util.Navigator;
import com.iqiyi.mall.fanfan.adapter.PrizeAdapter;

/**
 * 浏览获奖
 */

public class BrowsePrizeFragment extends Fragment {
    /**
     * Created lazily on the first delete from the share dialog.
     */
    private ContentPresenter contentPresenter;
    private BrowsePrizeItem mBrowsePrizeItem;
    /**
     * Seeded from the arguments in onViewCreated; afterwards only a successful like request
     * changes these two values.
     */
    protected boolean isSelfLike;
    protected int mlikeNum;
    private ImageView mShareIv;
    private ImageView mLikeIV;
    private TextView mLikeNumTv;
    private PrizeAdapter prizeListAdapter;
    private ContentLikePresenter contentLikePresenter;
    private RecyclerView mRecyclerView;
    /**
     * Read from the arguments and passed on to the share dialog.
     */
    private String mScheduleId;

    private void contentLike(String contentId){
        // A user who is not logged in is sent to login and no request is made.
        if(!UserInfoGetter.getInstance().hasLogin()){
            Navigator.openLogin(getContext());
            return;
        }

        if (contentLikePresenter == null) {
            contentLikePresenter = new ContentLikePresenter();
        }
        ContentLikeReq contentLikeReq = new ContentLikeReq();
        contentLikeReq.contentId = contentId;
        // Sends the opposite of the current state: "0" when already liked, "1" when not.
        contentLikeReq.status = isSelfLike ? "0" : "1";
        contentLikePresenter.contentLike(contentLikeReq, new ContentLikePresenter.ContentLikeListener() {

            @Override
            public void returnContentLikeSuccess(boolean isSuccess) {
                if (isSuccess) {
                    // The flip happens only after success; e.g. not liked with 5 likes becomes
                    // liked with 6 shown. A failure leaves the display unchanged.
                    isSelfLike = !isSelfLike;
                    mlikeNum = isSelfLike ? (mlikeNum + 1) : (mlikeNum - 1);
                    showLikeIcon(isSelfLike, mlikeNum);
                }
            }

            @Override
            public void returnContentLikeFailed(String result) {

            }
        });
    }



    /**
     * Needs mBrowsePrizeItem already parsed and its content list non-null, because an item is
     * added to it below.
     */
    private void initView(View root){
        mRecyclerView = root.findViewById(R.id.recyclerView);
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(getActivity());
        mLinearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerView.setOverScrollMode(RecyclerView.OVER_SCROLL_NEVER);
        // An empty PrizeContent is inserted at position 0, shifting the real contents by one,
        // which is why the share thumbnail reads index 1.
        mBrowsePrizeItem.content.add(0,new PrizeContent());
        prizeListAdapter = new PrizeAdapter(getContext(), mBrowsePrizeItem);
        mRecyclerView.setAdapter(prizeListAdapter);

        mLikeNumTv = root.findViewById(R.id.tv_like_num);
        mLikeIV = root.findViewById(R.id.iv_like);
        // Shows the seeded state before any click.
        showLikeIcon(isSelfLike, mlikeNum);
        mLikeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBrowsePrizeItem != null) {
                    contentLike(mBrowsePrizeItem.awardId);
                }
            }
        });

        mShareIv = root.findViewById(R.id.iv_share);
        mShareIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mBrowsePrizeItem != null) {
                    ShareDialog.ShareInfo shareInfo = new ShareDialog.ShareInfo();
                    // The title is the star name plus a fixed suffix, the description is the award
                    // name, and the link carries awardId.
                    shareInfo.title = UserInfoGetter.getInstance().getStarName() + "的获奖瞬间";
                    shareInfo.discription = mBrowsePrizeItem.name;
                    shareInfo.url = "https://shop.example/fanStar/shareIndex?type=2&contentId=" + mBrowsePrizeItem.awardId;
                    // Needs more than the inserted placeholder, so the first real content supplies
                    // the thumbnail.
                    if (mBrowsePrizeItem.content != null && mBrowsePrizeItem.content.size() > 1) {
                        shareInfo.thumbUrl = mBrowsePrizeItem.content.get(1).uri;
                    }
                    new ShareDialog.Builder(getActivity())
                            .setIsRoute(false, mBrowsePrizeItem.awardId)
                            .setScheduleId(mScheduleId)
                            .setOnItemClickListener(new ShareDialog.OnItemClickListener() {
                                @Override
                                public boolean onItemClick(ShareDialog shareDialog, int type) {
                                    switch (type) {
                                        // 举报
                                        case 16:
                                            // Reporting needs login, a non-empty awardId and fan
                                            // certification; otherwise it opens login or shows a
                                            // toast.
                                            if (UserInfoGetter.getInstance().hasLogin()) {
                                                if (!TextUtils.isEmpty(mBrowsePrizeItem.awardId)) {
                                                    if (UserInfoGetter.getInstance().isFansCertified()) {
                                                        FFTipOffActivty.launchWithFlag(getActivity(), false, mBrowsePrizeItem.awardId);
                                                    }else{
                                                        ToastUtils.showText(getActivity(),"请先加入粉丝团");
                                                    }
                                                }
                                            } else {
                                                Navigator.openLogin(getActivity());
                                            }

                                            break;
                                        // 删除
                                        case 8:
                                            // The delete request uses awardId as the content id.
                                            if (contentPresenter == null) {
                                                contentPresenter = new ContentPresenter();
                                            }

                                            ContentReq contentReq = new ContentReq();
                                            contentReq.contentId = mBrowsePrizeItem.awardId;
                                            contentPresenter.deleteContent(contentReq, new ContentPresenter.DeleteContentListener() {
                                                @Override
                                                public void deleteContentSuccess() {
                                                    // Skipped once the fragment is detached; the cast
                                                    // requires the host to be FFPrizeBrowseActivity.
                                                    if (getActivity() != null) {
                                                        ((FFPrizeBrowseActivity) getActivity()).reload();
                                                    }

                                                }

                                                @Override
                                                public void deleteContentFailed(String errorMsg) {
                                                    ToastUtils.showText(getActivity(), errorMsg);
                                                }
                                            });
                                            break;

                                    }

                                    // Each type, including the two handled ones, returns false.
                                    return false;
                                }
                            }).setShareInfo(shareInfo)
                            .show();
                }
            }
        });
    }

    /**
     * The bundle must carry the JSON entry under "KEY_CONTENT" and the schedule id under
     * "KEY_SCHEDULE_ID", both read in onViewCreated.
     */
    public static BrowsePrizeFragment newInstance(Bundle bundle){
        BrowsePrizeFragment fragment = new BrowsePrizeFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    private void showLikeIcon(boolean isSelfLike, int mlikeNum) {
        // A count of zero hides the text; other counts are formatted by NumberUtils.format999.
        String numStr = mlikeNum == 0 ? "" : NumberUtils.format999(mlikeNum);
        mLikeNumTv.setText(numStr);
        mLikeNumTv.setVisibility(mlikeNum == 0 ? View.GONE : View.VISIBLE);
        mLikeIV.setImageResource(isSelfLike ? R.mipmap.ffs_graybg_pic_liked : R.mipmap.ffs_graybg_pic_like);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Only inflates the layout; reading the arguments and wiring the views wait for
        // onViewCreated.
        return inflater.inflate(R.layout.fragment_browse_prize, container, false);
    }


    @Override
    public void onPause() {
        super.onPause();
        // The adapter is null if the view was never set up.
        if (prizeListAdapter != null) {
            prizeListAdapter.stopPlayback();
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // getArguments() must be non-null here, and the parsed item must be non-null, or the lines
        // below fail.
        mBrowsePrizeItem = new Gson().fromJson(getArguments().getString("KEY_CONTENT"), BrowsePrizeItem.class);
        mScheduleId = getArguments().getString("KEY_SCHEDULE_ID");
        isSelfLike = mBrowsePrizeItem.isSelfLike();
        // The like count arrives as a string and is turned into an int here.
        mlikeNum = NumberUtils.parseInt(mBrowsePrizeItem.likes);
        initView(view);

    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Only hiding stops playback; becoming visible again does not restart it.
        if (!isVisibleToUser) {
            if (prizeListAdapter != null) {
                prizeListAdapter.stopPlayback();
            }
        }

    }
}
