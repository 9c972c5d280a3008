/*
 * Holds the home page title row: it looks up the title text views and makes the custom view open a
 * ContactInfoDialog on tap. Nothing is taken from the bound item.
 */
package com.iqiyi.mall.fanfan.ui.adapter.main;

import android.view.View;
import android.widget.TextView;

import com.iqiyi.mall.common.base.adapter.BaseViewHolder;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.HomePageItem;
import com.iqiyi.mall.fanfan.ui.dialog.ContactInfoDialog;

public class CustomTitleHolder extends BaseViewHolder<HomePageAdapter, HomePageItem> {

    protected TextView titleText;
    protected TextView titleTextA;
    protected TextView titleTextB;
    protected TextView titleTextC;
    protected View customView;

    public CustomTitleHolder(View view, HomePageAdapter adapter) {
        super(view, adapter);
        titleText = (TextView) view.findViewById(R.id.tv_title);
        titleTextA = (TextView) view.findViewById(R.id.tv_title_a);
        titleTextB = (TextView) view.findViewById(R.id.tv_title_b);
        titleTextC = (TextView) view.findViewById(R.id.tv_title_c);

        // The listener uses no item data, so setting it once at construction covers every bind.
        customView = view.findViewById(R.id.tv_custom);
        customView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                new ContactInfoDialog(mContext, R.style.dialogNormalStyle).show();
            }
        });
    }

    /**
     * Reads nothing from the item, and this class does not write to the four title views found
     * above.
     */
    @Override
    public void bindViewHolder(HomePageItem item) {
    }
}
