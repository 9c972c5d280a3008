/*
 * Shows content tabs beside a right-side drawer menu. Each tab is a fragment tagged with its
 * index. fetchPageData shows tab 0, and each menu pick closes the drawer and switches tabs through
 * showTabFragment, which hides the old tab instead of removing it. Drawer callbacks shift the
 * fragment container left by the drawer width times its slide, so the content and the menu move
 * together. A browse count stored in AppPrefs decides whether the drawer starts open and when the
 * guide activity is launched. A notification observer registered in onCreate can close the page.
 */
package com.iqiyi.mall.fanfan.ui.activity.browsecontent;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.ActivityRouter;
import com.iqiyi.mall.common.util.AppPrefs;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.notify.NotificationUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.fragment.browse.BrowseContentFragment;
import com.iqiyi.mall.fanfan.ui.fragment.browse.BrowseContentSlideMenuFragment;

import java.lang.reflect.Field;

@SuppressLint("WrongConstant")
@Route(path = "/app/ACTIVITY_CONTENT_BROWSE")
public class FFBrowseContentActivity extends FFBaseActivity implements BrowseContentSlideMenuFragment.OnMenuSelectedListener,
        DrawerLayout.DrawerListener, NotificationUtil.NotificationCenterDelegate {

    @Override
    public void addListener() {
        mDrawerLayout.addDrawerListener(FFBrowseContentActivity.this);
    }

    @Override
    public void didReceivedNotification(int id, Object... args) {
        // Only the close-page event acts here. It is the one id registered in onCreate and removed
        // in onDestroy.
        if (id == R.id.EVENT_ID_CLOSE_CONTENT_BROWSE_PAGE) {
            finish();
        }
    }

    @Override
    public void onMenuSelected(int position) {
        // Once the page is finishing, a menu pick changes neither the drawer nor the fragments.
        if (isFinishing()) return;

        mDrawerLayout.closeDrawer(Gravity.END);
        showTabFragment(position);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void fetchPageData() {
        showTabFragment(0);
    }

    /**
     * Widens the strip along the right edge from which a drag opens the drawer. It reads
     * DrawerLayout's private right ViewDragHelper and that helper's edge size through reflection.
     * The new size is the larger of the old size and the display width times
     * displayWidthPercentage: on a 1080 px display with 0.2 that is 216 px, so an old edge of 40
     * px becomes 216. Null arguments return at once, and a reflection failure is printed and
     * leaves the edge as it was.
     */
    private static void setRightDrawerEdge(Activity activity, DrawerLayout drawer, float displayWidthPercentage)
    {
        if (activity == null || drawer == null) return;

        try {
            Field mRightDraggerField = drawer.getClass().getDeclaredField("mRightDragger"); //Right
            mRightDraggerField.setAccessible(true);
            ViewDragHelper mRightDragger = (ViewDragHelper) mRightDraggerField.get(drawer);

            //找到edge flag限制区域
            Field mEdgeSizeField = mRightDragger.getClass().getDeclaredField("mEdgeSize");
            mEdgeSizeField.setAccessible(true);
            int edgeSize = mEdgeSizeField.getInt(mRightDragger);

            //设置新的边缘大小
            Point displaySize = new Point();
            activity.getWindowManager().getDefaultDisplay().getSize(displaySize);
            mEdgeSizeField.setInt(mRightDragger, Math.max(edgeSize, (int) (displaySize.x * displayWidthPercentage)));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void findViewByIds(View contentView) {
        mDrawerLayout = (DrawerLayout)contentView.findViewById(R.id.drawer_layout);
        mFragmentContainer = (FrameLayout) contentView.findViewById(R.id.fl_fragment_container);
        // The menu fragment gets mScheduleId as it stands at this point.
        mRightFragment = BrowseContentSlideMenuFragment.newInstance(mScheduleId);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.right_naviagtion, mRightFragment);
        transaction.commit();
        setRightDrawerEdge(FFBrowseContentActivity.this, mDrawerLayout, 0.2f);

        // browseCount falls back to 1 when nothing is stored. On that first visit the drawer
        // starts open, and the container is shifted 165 dp left by hand to sit beside it.
        browseCount = AppPrefs.getInstance().getInt("KEY_BROWSE_CONTENT_COUNT", 1);
        if (browseCount == 1) {
            mDrawerLayout.openDrawer(Gravity.END, true);
            mFragmentContainer.setTranslationX(-DeviceUtil.dip2px(165));
        }
    }

    /**
     * Fragments are found by their index tag, so a repeat visit shows the existing fragment with
     * its state. Example: going from tab 0 to tab 2 for the first time, tag "2" is not found, so
     * tab 0 is hidden and a new fragment is added under "2". Returning to 0 hides 2 and shows the
     * stored 0. Picking the tab already shown returns without committing.
     */
    protected void showTabFragment(int newItem) {
        FragmentManager fragmentManager = getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();

        Fragment fragment = fragmentManager.findFragmentByTag(String.valueOf(newItem));
        if (currentFragment != null) {
            if (fragment== currentFragment) {
                return;
            }
            transaction.hide(currentFragment);
        }

        if (fragment == null) {
            // The launch bundle is edited in place and reused for every new tab. KEY_CATEGORY
            // becomes the index, and KEY_LOCATE_NEW passes mLocateNew only to tab 0.
            Bundle bundle = getIntent().getBundleExtra("param");
            if (bundle != null) {
                bundle.putBoolean("KEY_LOCATE_NEW", newItem == 0 ? mLocateNew : false);
                bundle.putString("KEY_CATEGORY", "" + newItem);
            }
            fragment = BrowseContentFragment.newInstance(bundle);
            if (fragment != null) {
                transaction.add(R.id.fl_fragment_container, fragment, String.valueOf(newItem));
            }
        } else {
            transaction.show(fragment);
        }

        currentFragment = fragment;
        transaction.commit();
    }

    @Override
    public void initParams() {
        Bundle bundle = getIntent().getBundleExtra("param");
        if (null == bundle) return;

        mScheduleId = bundle.getString("KEY_SCHEDULE_ID");
        mLocateNew = bundle.getBoolean("KEY_LOCATE_NEW", false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_content);
        // Paired with removeObserver in onDestroy, just as the drawer listener added in
        // addListener is removed there.
        NotificationUtil.getInstance().addObserver(FFBrowseContentActivity.this, R.id.EVENT_ID_CLOSE_CONTENT_BROWSE_PAGE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mDrawerLayout.removeDrawerListener(FFBrowseContentActivity.this);
        NotificationUtil.getInstance().removeObserver(FFBrowseContentActivity.this, R.id.EVENT_ID_CLOSE_CONTENT_BROWSE_PAGE);
    }

    /**
     * The tab now visible; showTabFragment hides it before switching and compares against it to
     * skip a repeat pick.
     */
    protected Fragment currentFragment = null;
    protected DrawerLayout mDrawerLayout;
    protected BrowseContentSlideMenuFragment mRightFragment;
    protected FrameLayout mFragmentContainer;

    protected String mScheduleId;
    protected boolean mLocateNew;
    /**
     * Set by maybeShowGuide on a first visit, so the guide waits until the drawer closes.
     */
    protected boolean needGuide = false;
    /**
     * In-memory copy of the stored count, loaded in findViewByIds and raised by launchGuide. It
     * picks the branch in maybeShowGuide.
     */
    protected int browseCount = 1;

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        // For example, a 600 px drawer that is half open shifts the content 300 px left.
        mFragmentContainer.setTranslationX(-drawerView.getMeasuredWidth() * slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        mFragmentContainer.setTranslationX(-drawerView.getMeasuredWidth());
        if (mRightFragment != null) {
            mRightFragment.loadContentStats();
        }
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        mFragmentContainer.setTranslationX(0);
        if (needGuide) {
            // The count is read back from AppPrefs and the guide launches only while it is still
            // 1. After launchGuide stores 2, later closes do nothing.
            int count = AppPrefs.getInstance().getInt("KEY_BROWSE_CONTENT_COUNT", 1);
            if (count == 1) {
                launchGuide(count);
            }
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }

    public boolean isRightDrawerOpen() {
        return null != mDrawerLayout && mDrawerLayout.isDrawerOpen(Gravity.END);
    }

    // Opens the guide page and stores the increased browse count
    private void launchGuide(int count) {
        Bundle bundle = new Bundle();
        // browseCount is read before it is raised below.
        bundle.putString("KEY_BROWSE_CONTENT_COUNT", String.valueOf(browseCount));
        ActivityRouter.launchActivity(FFBrowseContentActivity.this, "/app/ACTIVITY_BROWSE_CONTENT_GUIDE", bundle);
        AppPrefs.getInstance().putInt("KEY_BROWSE_CONTENT_COUNT", count + 1);
        browseCount = count + 1;
    }

    /**
     * Chooses from browseCount when the guide appears. 1 defers it to onDrawerClosed through
     * needGuide, and 2 launches it at once. 3 launches it only for position 3 or more: position 2
     * returns, and position 4 launches and stores 4. Other counts do nothing.
     */
    public void maybeShowGuide(int position) {
        switch (browseCount) {
            case 1:
                needGuide = true;
                return;
            case 2:
                launchGuide(browseCount);
                return;
            case 3:
                if (position < 3) {
                    return;
                }
                launchGuide(browseCount);
            default:
                return;
        }
    }
}
