/*
 * Hosts two switchable child browse lists under a title bar with "newest" and "hottest" tabs, and
 * lends one player view to children through ViewProvider. findViews reads the arguments (category,
 * schedule id, and flags that pick the first tab and hide the title bar), wires the tab clicks,
 * then opens the first tab through switchTab. switchTab keeps each child in the child
 * FragmentManager, tagged with its tab number, so returning to a tab shows the kept child instead
 * of building a new one. Hidden-state changes go on to whichever child is current.
 */
package com.iqiyi.mall.fanfan.ui.fragment.browse;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.iqiyi.mall.common.base.BaseFragment;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.callbacks.ViewProvider;
import com.iqiyi.mall.player.FFPlayerView;

public class BrowseContentFragment extends BaseFragment implements ViewProvider, View.OnClickListener {

    /**
     * Created lazily by provideView, which then returns this same instance on every later call.
     */
    protected FFPlayerView playerView;

    protected LinearLayout titleLayout;
    protected ImageView backIcon;
    protected TextView newestTab;
    protected TextView hottestTab;

    /**
     * Child now shown; switchTab hides it before showing another, and onHiddenChanged forwards to
     * it.
     */
    protected Fragment childFragment = null;

    protected String category;

    protected String scheduleId;

    /**
     * When true, the newest tab opens first even if a schedule id is present.
     */
    protected boolean locateNew = false;

    /**
     * When true, findViews makes the title bar invisible, so its space stays in the layout.
     */
    protected boolean fromNews = false;

    @Override
    protected int provideLayoutResId() {
        return R.layout.fragment_browse_content;
    }

    /**
     * Type 1 shows newest in white and hottest greyed; type 0 does the reverse; any other value
     * greys both.
     */
    private void updateTabColors(int type) {
        if (null != newestTab) {
            newestTab.setTextColor(getResources().getColor(type == 1 ? R.color.white : R.color.c34));
        }
        if (null != hottestTab) {
            hottestTab.setTextColor(getResources().getColor(type == 0 ? R.color.white : R.color.c34));
        }
    }

    /**
     * Fields are set here and read again from the arguments in findViews, so values restored with
     * the arguments after re-creation still apply.
     */
    public static BrowseContentFragment newInstance(Bundle b) {
        BrowseContentFragment fragment = new BrowseContentFragment();
        fragment.setArguments(b);
        if (b != null) {
            fragment.category = b.getString("KEY_CATEGORY");
            fragment.scheduleId = b.getString("KEY_SCHEDULE_ID");
            fragment.locateNew = b.getBoolean("KEY_LOCATE_NEW", false);
            fragment.fromNews = b.getBoolean("KEY_FROM_NEWS", false);
        }
        return fragment;
    }

    @Override
    public View provideView() {
        if (playerView == null) {
            playerView = new FFPlayerView(context);
        }
        return playerView;
    }

    /**
     * Type 0 is hottest and 1 is newest; the child's tag is the type as text, e.g. "1".
     */
    protected void switchTab(int type) {
        updateTabColors(type);
        FragmentManager fm = getChildFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment f = fm.findFragmentByTag(String.valueOf(type));
        Fragment cur = childFragment;
        if (cur != null) {
            // Asking for the tab already shown returns before any change or commit.
            if (f == cur) {
                return;
            }
            ft.hide(cur);
        }
        if (f == null) {
            Bundle b = getArguments();
            // The fragment's own arguments are extended and passed to the child; key_type maps tab
            // 1 to "2" and tab 0 to "1".
            b.putString("KEY_SCHEDULE_ID", scheduleId);
            b.putString("KEY_CATEGORY", category);
            b.putString("key_type", type == 1 ? "2" : "1");
            f = VideoPhotoBrowseFragment.newInstance(b);
            ((VideoPhotoBrowseFragment) f).setItemActionListener(this);
            if (f != null) {
                ft.add(R.id.fl_child_fragment, f, String.valueOf(type));
            }
        } else {
            ft.show(f);
        }
        childFragment = f;
        ft.commit();
    }

    @Override
    protected void findViews(View rootView) {
        Bundle args = getArguments();
        if (args != null) {
            category = args.getString("KEY_CATEGORY");
            scheduleId = args.getString("KEY_SCHEDULE_ID");
            locateNew = args.getBoolean("KEY_LOCATE_NEW", false);
            fromNews = args.getBoolean("KEY_FROM_NEWS", false);
        }
        titleLayout = rootView.findViewById(R.id.ll_title);
        titleLayout.setVisibility(fromNews ? View.INVISIBLE : View.VISIBLE);
        backIcon = rootView.findViewById(R.id.icon_back);
        backIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });
        newestTab = rootView.findViewById(R.id.tv_newest);
        hottestTab = rootView.findViewById(R.id.tv_hottest);

        final GestureDetector gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                return super.onDoubleTap(e);
            }
        });
        // A touch listener runs before the click listener; if the detector reports the event
        // handled, that tab's onClick is not called.
        hottestTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        newestTab.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return gestureDetector.onTouchEvent(event);
            }
        });
        newestTab.setOnClickListener(this);
        hottestTab.setOnClickListener(this);

        // An empty schedule id or locateNew opens newest (1), otherwise hottest (0); e.g.
        // scheduleId "s1" with locateNew false gives 0.
        switchTab(TextUtils.isEmpty(scheduleId) || locateNew ? 1 : 0);
    }

    /**
     * Does nothing until findViews has bound the title bar.
     */
    public void setTitleVisibility(int visibility) {
        if (null != titleLayout) {
            titleLayout.setVisibility(visibility);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_hottest:
                switchTab(0);
                break;
            case R.id.tv_newest:
                switchTab(1);
                break;
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        Fragment f = childFragment;
        if (f != null) {
            f.onHiddenChanged(hidden);
        }
    }
}
