/*
 * Lists the stars the user follows and lets the user set the current star, unfollow one, or go to
 * search to add more. fetchPageData fills the shared list through the presenter and refreshes the
 * adapter. Picking a row stores that star's id and avatar as the current star and closes the
 * screen. Unfollowing asks for confirmation and then calls the presenter. On success it either
 * opens search when the reply names no default star, or adopts the server's default star and
 * removes the row.
 */
package com.iqiyi.mall.fanfan.ui.activity.starmgr;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.dialog.FFSimpleDialog;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.StarInfo;
import com.iqiyi.mall.fanfan.beans.StarListResp;
import com.iqiyi.mall.fanfan.beans.StarReq;
import com.iqiyi.mall.fanfan.beans.UnfollowStarResp;
import com.iqiyi.mall.fanfan.presenter.StarMgrPresenter;
import com.iqiyi.mall.fanfan.util.Navigator;
import com.iqiyi.mall.fanfan.star.adapter.StarManagerAdapter;

import java.util.ArrayList;
import java.util.List;

@Route(path = "/app/ACTIVITY_STAR_MANAGER")
public class FFStarManagerActivity extends FFBaseActivity {

    private RecyclerView recyclerView;
    private StarManagerAdapter starAdapter;
    private StarMgrPresenter starPresenter;

    /**
     * Backing list shared with the adapter and refilled in place on each fetch.
     */
    private List<StarInfo> stars = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_star_manager);

        setTitle(R.string.star_mgr);
    }

    @Override
    public void initParams() {

    }

    @Override
    public void findViewByIds(View view) {
        recyclerView = view.findViewById(R.id.rv_stars);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        starAdapter = new StarManagerAdapter(this, stars);
        recyclerView.setAdapter(starAdapter);
    }

    @Override
    public void addListener() {
        starAdapter.setListener(new StarManagerAdapter.ManagerListener() {
            @Override
            public void onUnfollow(int position) {
                // When only one star is followed, a tip dialog appears instead of the confirm
                // dialog, so the last star cannot be unfollowed here.
                if (stars != null && stars.size() == 1) {
                    showOneStarTips();
                } else {
                    showUnfollowDialog(position);
                }
            }

            @Override
            public void onItemSelect(int position) {
                // Out-of-range positions are ignored, and the screen stays open.
                if (position < 0 || position >= stars.size()) {
                    return;
                } else {
                    // The id and avatar are written only when the picked star differs from the
                    // current one. Either way, the screen closes.
                    if (UserInfoGetter.getInstance().getStarId().equals(stars.get(position).starId) == false) {
                        UserInfoGetter.getInstance().setStarId(stars.get(position).starId);//设置默认明星
                        UserInfoGetter.getInstance().setStarIcon(stars.get(position).avatar);
                    }

                    finish();
                }
            }
        });
    }

    @Override
    public void fetchPageData() {
        super.fetchPageData();

        if (starPresenter == null) {
            starPresenter = new StarMgrPresenter();
        }
        starPresenter.getFollowStarList(new StarMgrPresenter.FollowStarListListener() {
            @Override
            public void returnFollowStarListSuccess(StarListResp rsp) {
                stars.clear();
                // Replaces the contents in full, with no cap on the count.
                stars.addAll(rsp.starList);
                starAdapter.notifyDataSetChanged();
            }

            // A failed fetch shows no message, and the list keeps its previous contents.
            @Override
            public void returnFollowStarListFailed(String failMsg) {
            }
        });
    }

    private void showOneStarTips() {
        FFSimpleDialog dialog = new FFSimpleDialog(this);
        dialog.setContent(getString(R.string.one_star_tips));
        dialog.setRightButton(getString(R.string.ok));
        dialog.show();
    }

    /**
     * The position is captured when the dialog is built and is used again on confirm and when the
     * row is removed.
     */
    private void showUnfollowDialog(int position) {
        FFSimpleDialog dialog = new FFSimpleDialog(this);
        dialog.setTitle(getString(R.string.unfollow_star_tips, stars.get(position).name));
        dialog.setContent(R.string.unfollow_star_tips2);
        dialog.setLeftButton(getString(R.string.cancel));
        dialog.setRightButton(getString(R.string.confirm));
        dialog.setOnDialogClickListener(new FFSimpleDialog.OnDialogClickListener() {
            @Override
            public void OnLeftClick() {

            }

            @Override
            public void OnRightClick() {
                String starId = stars.get(position).starId;
                StarReq starReq = new StarReq();
                starReq.starId = starId;
                starPresenter.unfollowStar(starReq, new StarMgrPresenter.UnfollowStarListener() {
                    @Override
                    public void returnUnfollowStarSuccess(UnfollowStarResp rsp) {
                        // An empty default star id sends the user to search, and the row stays in
                        // the list.
                        if (TextUtils.isEmpty(rsp.defaultStarId) == true) {
                            Navigator.openSearchFrom(FFStarManagerActivity.this, true, "/app/ACTIVITY_STAR_MANAGER");
                        } else {
                            String currentDefaultStar = UserInfoGetter.getInstance().getStarId();
                            // A different default from the server becomes the current star, with
                            // its avatar looked up in the adapter by id.
                            if (rsp.defaultStarId.equals(currentDefaultStar) == false) {
                                UserInfoGetter.getInstance().setStarId(rsp.defaultStarId);
                                UserInfoGetter.getInstance().setStarIcon(starAdapter.getAvatar(rsp.defaultStarId));
                            }

                            // The unfollowed row is removed only in this branch.
                            starAdapter.removeItem(position);
                        }
                    }

                    @Override
                    public void returnUnfollowStarFailed(String failMsg) {
                        // The server's failure message is shown as it is.
                        ToastUtils.showText(FFStarManagerActivity.this, failMsg);
                    }
                });
            }
        });
        dialog.show();
    }

    /**
     * Opens search with the same arguments as the empty-default path after an unfollow.
     */
    public void onAddStarClick(View view) {
        Navigator.openSearchFrom(FFStarManagerActivity.this, true, "/app/ACTIVITY_STAR_MANAGER");
    }
}
