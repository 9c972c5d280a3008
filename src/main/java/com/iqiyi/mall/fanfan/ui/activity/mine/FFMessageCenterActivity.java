package com.iqiyi.mall.fanfan.ui.activity.mine;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.BaseFragment;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.fragment.MessageCenterFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息中心
 */
@Route(path = "/app/ACTIVITY_MESSAGE_CENTER")
public class FFMessageCenterActivity extends FFBaseActivity implements View.OnClickListener, MessageCenterFragment.MessageStateListener {

    protected View backView;
    protected TextView mineTab;
    protected TextView notifyTab;
    protected View tipView;
    protected ViewPager viewPager;
    /**
     * Set by the two setEmptyState overloads as each page reports. They decide the automatic jump
     * to the notify tab.
     */
    protected boolean firstPageReady = false;
    protected boolean firstPageEmpty = false;
    protected boolean secondPageReady = false;
    protected boolean secondPageEmpty = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_center);
    }

    @Override
    public boolean isShowTitleBar() {
        return false;
    }

    @Override
    public void initParams() {

    }

    @Override
    public void findViewByIds(View root) {
        backView = root.findViewById(R.id.iv_back);
        mineTab = root.findViewById(R.id.tv_mine);
        notifyTab = root.findViewById(R.id.tv_notify);
        tipView = root.findViewById(R.id.view_tip);
        viewPager = root.findViewById(R.id.vp);

        // Starts on the mine tab. The bold and normal typefaces are only applied once
        // onPageSelected runs.
        mineTab.setSelected(true);
        notifyTab.setSelected(false);

    }

    @Override
    public void addListener() {
        mineTab.setOnClickListener(this);
        notifyTab.setOnClickListener(this);
        backView.setOnClickListener(this);
    }

    @Override
    public void fetchPageData() {
        // Page 0 is type 1 (mine) and page 1 is type 2 (notify). onClick, onPageSelected and
        // switchToNotifyTabIfReady all assume this order.
        fragments.add(MessageCenterFragment.newInstance(1));
        fragments.add(MessageCenterFragment.newInstance(2));
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragments.get(position);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }
        });
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    mineTab.setSelected(true);
                    notifyTab.setSelected(false);
                    mineTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                    notifyTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                } else {
                    mineTab.setSelected(false);
                    notifyTab.setSelected(true);
                    // Opening the notify page hides the unread tip. Only another
                    // setEmptyState(boolean, boolean) call with unread messages shows it again.
                    tipView.setVisibility(View.GONE);
                    mineTab.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                    notifyTab.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    protected List<BaseFragment> fragments = new ArrayList<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_mine:
                viewPager.setCurrentItem(0);
                break;

            case R.id.tv_notify:
                viewPager.setCurrentItem(1);
                break;

            case R.id.iv_back:
                finish();
                break;
        }

    }


    /**
     * Report from the notify page. It sets the unread tip and marks the second page as ready.
     */
    @Override
    public void setEmptyState(boolean isEmpty, boolean hasUnReadMessage) {
        tipView.setVisibility(hasUnReadMessage ? View.VISIBLE : View.GONE);
        secondPageReady = true;
        secondPageEmpty = isEmpty;
        switchToNotifyTabIfReady();
    }

    /**
     * Moves to the notify tab only when the mine page is ready and not empty and the notify page
     * is ready and empty. Both reports call this, so the jump happens on whichever report arrives
     * last.
     */
    protected void switchToNotifyTabIfReady() {
        if (firstPageEmpty) {
            return;
        }
        if (firstPageReady && secondPageReady && secondPageEmpty) {
            viewPager.setCurrentItem(1);
        }
    }

    /**
     * Report from the mine page.
     */
    @Override
    public void setEmptyState(boolean isEmpty) {
        firstPageReady = true;
        firstPageEmpty = isEmpty;
        switchToNotifyTabIfReady();
    }
}
