/*
 * Pager adapter for the other-login-ways strip, where each page is one inflated layout with four
 * fixed icon-and-label slots filled in order from that page's LoginWayItem list. Each item's icon
 * and title are set, its type is stored as the icon's tag, and both views forward clicks to the
 * shared OWV listener. An item may also get a corner badge, chosen by matching its type against
 * the device type from PasswordVisibilityPrefs, or by it being the special type. The page view
 * itself is the page key, which destroyItem and isViewFromObject rely on.
 */
package com.iqiyi.pui.login;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;

import com.iqiyi.passportsdk.utils.PasswordVisibilityPrefs;

import java.util.List;

import org.velreren.android.video.ui.account.R;

import psdk.view.OWV;
import psdk.view.PRL;

import passport.ui.dialog2.ViewUtils2;

public class OtherWayPagerAdapter extends PagerAdapter {

    private Context context;
    private LayoutInflater inflater;
    /**
     * Keyed by page position: getCount uses size() while instantiateItem calls get(position). Keys
     * must therefore run from 0 to size()-1, or a missing key yields null and the item loop fails.
     */
    private SparseArray<List<OWV.LoginWayItem>> pageItems;
    private OWV clickListener;

    public OtherWayPagerAdapter(Context context, SparseArray<List<OWV.LoginWayItem>> pageItems, OWV clickListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.pageItems = pageItems;
        this.clickListener = clickListener;
    }

    /**
     * Only type 15 counts as special. Such items get the recommended badge unless
     * isVisibleForDevice already matched.
     */
    private boolean isSpecialItem(OWV.LoginWayItem item) {
        int id = item.type;
        if (id == 15) {
            return true;
        }
        return false;
    }

    /**
     * Pairs seven item types with one device type value each, read from PasswordVisibilityPrefs on
     * every call. Any other type, and any mismatch, gives false.
     */
    private boolean isVisibleForDevice(OWV.LoginWayItem item) {
        int id = item.type;
        switch (id) {
            case 0:
                return PasswordVisibilityPrefs.getDeviceType() == 29;
            case 1:
                return PasswordVisibilityPrefs.getDeviceType() == 4;
            case 3:
                return PasswordVisibilityPrefs.getDeviceType() == 2;
            case 4:
                return PasswordVisibilityPrefs.getDeviceType() == 30;
            case 5:
                return PasswordVisibilityPrefs.getDeviceType() == 1;
            case 7:
                return PasswordVisibilityPrefs.getDeviceType() == 28;
            case 8:
                return PasswordVisibilityPrefs.getDeviceType() == 32;
            default:
                return false;
        }
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the view that instantiateItem returned, which comes back here as object.
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return pageItems.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = inflater.inflate(R.layout.psdk_other_login_way_item, container, false);
        // i counts items within the page and picks the slot. Indexes 0, 1 and 2 map to the first
        // three slots, and index 3 or above falls to the default case, so every item past the
        // third binds the fourth slot.
        int i = 0;
        List<OWV.LoginWayItem> items = pageItems.get(position);
        for (OWV.LoginWayItem item : items) {
            ImageView imgView;
            TextView txtView;
            // A fresh badge view and params are built for each item, but they are added only when
            // a badge applies.
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            ImageView img = new ImageView(this.context);
            switch (i) {
                case 0:
                    imgView = (ImageView) view.findViewById(R.id.img_one);
                    txtView = (TextView) view.findViewById(R.id.tv_one);
                    //if function is asset on device ,show flag
                    if (isVisibleForDevice(item) || isSpecialItem(item)) {
                        // A device match takes precedence and picks the corner drawable; otherwise
                        // the item is the special type and gets the recommended drawable. The
                        // badge is aligned to the slot icon's left edge, shifted 60 pixels right,
                        // inside that slot's PRL container, and each slot repeats this with its
                        // own ids.
                        PRL rl = (PRL) view.findViewById(R.id.rl_one);
                        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_one);
                        params.leftMargin = 60;
                        img.setLayoutParams(params);
                        if (isVisibleForDevice(item)) {
                            img.setImageResource(R.drawable.psdk_other_way_corner);
                        } else {
                            img.setImageResource(R.drawable.psdk_recom_login);
                        }
                        rl.addView(img);
                    }
                    break;
                case 1:
                    imgView = (ImageView) view.findViewById(R.id.img_two);
                    txtView = (TextView) view.findViewById(R.id.tv_two);
                    //if function is asset on device ,show flag
                    if (isVisibleForDevice(item) || isSpecialItem(item)) {
                        PRL rl = (PRL) view.findViewById(R.id.rl_two);
                        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_two);
                        params.leftMargin = 60;
                        img.setLayoutParams(params);
                        if (isVisibleForDevice(item)) {
                            img.setImageResource(R.drawable.psdk_other_way_corner);
                        } else {
                            img.setImageResource(R.drawable.psdk_recom_login);
                        }
                        rl.addView(img);
                    }
                    break;
                case 2:
                    imgView = (ImageView) view.findViewById(R.id.img_three);
                    txtView = (TextView) view.findViewById(R.id.tv_three);
                    //if function is asset on device ,show flag
                    if (isVisibleForDevice(item) || isSpecialItem(item)) {
                        PRL rl = (PRL) view.findViewById(R.id.rl_three);
                        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_three);
                        params.leftMargin = 60;
                        img.setLayoutParams(params);
                        if (isVisibleForDevice(item)) {
                            img.setImageResource(R.drawable.psdk_other_way_corner);
                        } else {
                            img.setImageResource(R.drawable.psdk_recom_login);
                        }
                        rl.addView(img);
                    }
                    break;
                default:
                    imgView = (ImageView) view.findViewById(R.id.img_four);
                    txtView = (TextView) view.findViewById(R.id.tv_four);
                    //if function is asset on device ,show flag
                    if (isVisibleForDevice(item) || isSpecialItem(item)) {
                        PRL rl = (PRL) view.findViewById(R.id.rl_four);
                        params.addRule(RelativeLayout.ALIGN_LEFT, R.id.img_four);
                        params.leftMargin = 60;
                        img.setLayoutParams(params);
                        if (isVisibleForDevice(item)) {
                            img.setImageResource(R.drawable.psdk_other_way_corner);
                        } else {
                            img.setImageResource(R.drawable.psdk_recom_login);
                        }
                        rl.addView(img);
                    }
                    break;
            }
            imgView.setImageResource(item.iconRes);
            txtView.setText(item.titleRes);
            // Only the icon is tagged with the item type; the label gets the same listener without
            // a tag.
            imgView.setTag(item.type);
            txtView.setOnClickListener(clickListener);
            imgView.setOnClickListener(clickListener);
            i++;
        }
        ViewUtils2.applyToView(view);
        // The view is added to the container and returned as the page key, which matches
        // destroyItem's cast and isViewFromObject's equality check.
        container.addView(view);
        return view;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view.equals(object);
    }
}
