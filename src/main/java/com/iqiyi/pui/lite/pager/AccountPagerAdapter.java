/*
 * Shows groups of account strings in a ViewPager, one page per entry of the SparseArray. Each page
 * is a FrameLayout wrapping a horizontally scrolling RecyclerView of that group's entries, centred
 * horizontally. Taps on an entry are forwarded through OnAccountSelectListener. instantiateItem
 * returns the wrapper view itself as the page key, so isViewFromObject compares by identity and
 * destroyItem removes that view directly.
 */
package com.iqiyi.pui.lite.pager;

import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import app.login.share.RightSpacingDecoration;
import app.login.share.ShareIconAdapter;

import java.util.List;

import org.velreren.android.video.ui.account.base.PBActivity;

public class AccountPagerAdapter extends PagerAdapter {

    public interface OnAccountSelectListener {
        void onItemSelected(String account);
    }

    private PBActivity activity;
    private SparseArray<List<String>> accountLists;
    private OnAccountSelectListener listener;

    public AccountPagerAdapter(PBActivity activity, SparseArray<List<String>> accountLists,
                               OnAccountSelectListener listener) {
        this.activity = activity;
        this.accountLists = accountLists;
        this.listener = listener;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        // The page count is the number of keys in the SparseArray, not the number of strings.
        return accountLists.size();
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        FrameLayout wrap = new FrameLayout(activity);

        RecyclerView recyclerView = new RecyclerView(activity);
        LinearLayoutManager manager = new LinearLayoutManager(activity);
        manager.setOrientation(RecyclerView.HORIZONTAL);
        recyclerView.setLayoutManager(manager);

        recyclerView.addItemDecoration(new RightSpacingDecoration());

        // SparseArray.get looks up by key rather than by index, so pages assume keys 0 to
        // size()-1; a missing key yields null for that page's list.
        List<String> list = accountLists.get(position);
        ShareIconAdapter adapter = new ShareIconAdapter(activity, list, new ShareIconAdapter.ItemClickListener() {
            @Override
            public void onItemClick(String platform) {
                // The listener may be null, and taps are then ignored.
                if (listener != null) {
                    listener.onItemSelected(platform);
                }
            }
        });
        recyclerView.setAdapter(adapter);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The RecyclerView wraps its content, so centring it horizontally centres a short row of
        // entries inside the page.
        lp.gravity = Gravity.CENTER_HORIZONTAL;
        wrap.addView(recyclerView, lp);

        container.addView(wrap, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        return wrap;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
}
