/*
 * Hosts SearchStarFragment as the search page. initParams reads the skip-animation flag and the
 * source page from the launch bundle. onCreate hides the title bar and calls switchFragment, which
 * passes whatever values those fields hold at that point into the new fragment. Clicks routed to
 * onViewClick are forwarded to the fragment, and both the search button and touch-downs on the
 * activity can hide the soft keyboard.
 */
package com.iqiyi.mall.fanfan.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.fragment.SearchStarFragment;

/**
 * 搜索星球
 */
@Route(path = "/app/ACTIVITY_SEARCH")
public class FFSearchActivity extends FFBaseActivity implements SearchStarFragment.FragmentInteractionListener {

    private String pageFrom;
    private boolean skipBeforeAnimation = false; // 是否跳过进场动画
    private Fragment currentFragment;
    private SearchStarFragment searchFragment;

    @Override
    public void initParams() {
        Intent intent = getIntent();
        // When the intent carries no "param" bundle, both values stay at their defaults, false and
        // null.
        Bundle bundle = intent.getBundleExtra("param");
        if (bundle != null) {
            skipBeforeAnimation = bundle.getBoolean("KEY_SKIP_BEFORE_ANIMA");
            pageFrom = bundle.getString("KEY_PAGE_FROM");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showTitleBar(false);
        setContentView(R.layout.activity_ffsearch);

        switchFragment(R.id.frg_search, "no_router");

    }

    @Override
    public void findViewByIds(View view) {

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void addListener() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        FragmentManager fm = getSupportFragmentManager();
        if (fm != null) {
            LogUtils.DebugTick();
            fm.beginTransaction().remove(searchFragment);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * The tag is the container id as a string, so a fragment the FragmentManager restored after
     * recreation is found again. On a first launch the lookup gives null and currentFragment is
     * null, so the early return is skipped and a new fragment is added. After recreation the
     * restored fragment is adopted as current and the method returns without adding a duplicate.
     */
    private void switchFragment(int frgId, String arg) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        Fragment f = fm.findFragmentByTag(String.valueOf(frgId));
        if (f instanceof SearchStarFragment && currentFragment == null) {
            searchFragment = (SearchStarFragment) f;
            currentFragment = f;
        }
        if (f == currentFragment && null != currentFragment) {
            return;
        }

        // Hides the previous fragment instead of removing it, so its state survives.
        if (null != currentFragment)
            ft.hide(currentFragment);

        switch (frgId) {
            case R.id.frg_search:
                searchFragment = SearchStarFragment.newInstance(arg, skipBeforeAnimation, pageFrom);
                currentFragment = searchFragment;
                ft.add(R.id.fg_container, searchFragment, String.valueOf(frgId));
                ft.commit();
                break;

        }
    }

    /**
     * The search button closes the keyboard first; every click, including that one, is then passed
     * to the fragment when it exists.
     */
    public void onViewClick(View view) {
        if(view.getId() == R.id.btn_search_earth) {
            hideKeyboard();
        }

        if(searchFragment != null) {
            searchFragment.onViewClick(view);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            // AppCompatEditText is an EditText, so this passes for any focused view except an
            // AppCompatEditText; the activity only receives touches its views did not consume.
            if (view != null && (!(view instanceof EditText) || !(view instanceof AppCompatEditText))) {
                hideKeyboard();
            }
        }
        return super.onTouchEvent(event);
    }

    private void hideKeyboard() {
        View view = getCurrentFocus();
        if(view != null) {
            InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            // HIDE_NOT_ALWAYS leaves the keyboard open if it was explicitly forced up.
            im.hideSoftInputFromWindow(view.getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }
}
