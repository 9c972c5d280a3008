/*
 * Searches a star by name through SearchPresenter, follows it, and polls StarMgrPresenter's follow
 * list until the star shows up. It then unfollows the star through StarMgrPresenter and checks
 * that it has left the list. SearchPresenter's calls are static and hand back LiveData or nothing,
 * while StarMgrPresenter reports through listeners.
 */
package com.iqiyi.mall.fanfan.presenter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.lifecycle.LiveData;

import com.iqiyi.mall.fanfan.FanApiTestBase;
import com.iqiyi.mall.fanfan.beans.StarInfo;
import com.iqiyi.mall.fanfan.beans.StarListResp;
import com.iqiyi.mall.fanfan.beans.StarReq;
import com.iqiyi.mall.fanfan.beans.StarSearchResult;
import com.iqiyi.mall.fanfan.beans.UnfollowStarResp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Jobs: star search and follow; choose and manage stars (the followed star is listed, and unfollowing removes it). */
@RunWith(RobolectricTestRunner.class)
public class SearchPresenterTest extends FanApiTestBase {

    /**
     * True only if the followed list, fetched fresh each call, contains the given star id.
     */
    private static boolean follows(String starId) throws InterruptedException {
        StarListResp[] got = {null};
        new StarMgrPresenter().getFollowStarList(new StarMgrPresenter.FollowStarListListener() {
            @Override
            public void returnFollowStarListSuccess(StarListResp starListResp) {
                got[0] = starListResp;
            }

            @Override
            public void returnFollowStarListFailed(String msg) {
                // A failure stores an empty response, so the await still ends and the star counts
                // as not followed.
                got[0] = new StarListResp();
            }
        });
        await(() -> got[0] != null);
        // A response without a list counts as following nobody.
        if (got[0].starList != null) {
            for (StarInfo star : got[0].starList) {
                if (starId.equals(star.starId)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void aStarFoundByNameIsFollowedThenUnfollowed() throws Exception {
        LiveData<StarSearchResult> found = SearchPresenter.searchStar("林");
        await(() -> found.getValue() != null);
        assertEquals("林夏", found.getValue().getStarInfo().getName());
        String starId = found.getValue().getStarInfo().getStarid();

        // followStar offers nothing to wait on, so the loop re-reads the list every 50 ms for up
        // to 10 seconds.
        SearchPresenter.followStar(starId);
        long end = System.currentTimeMillis() + 10000;
        while (!follows(starId) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        // Checked again because the loop also ends on timeout.
        assertTrue(follows(starId));

        StarReq req = new StarReq();
        req.starId = starId;
        boolean[] done = {false};
        new StarMgrPresenter().unfollowStar(req, new StarMgrPresenter.UnfollowStarListener() {
            @Override
            public void returnUnfollowStarSuccess(UnfollowStarResp rsp) {
                done[0] = true;
            }

            @Override
            public void returnUnfollowStarFailed(String msg) {
            }
        });
        // Only success sets done, so a failed unfollow leaves the await waiting.
        await(() -> done[0]);
        assertFalse(follows(starId));
    }
}
