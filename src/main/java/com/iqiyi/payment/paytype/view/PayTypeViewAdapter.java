package com.iqiyi.payment.paytype.view;

import android.content.Context;

import com.iqiyi.payment.paytype.models.PayType;

/**
 * Builds and binds the item view of one pay type in a PayTypesView.
 */
public interface PayTypeViewAdapter<VH extends PayTypesView.ItemViewHolder> {

    VH createViewHolder(Context context, PayType type, int position, PayTypesView payTypesView);

    void bindViewHolder(VH viewHolder, PayTypesView payTypesView);
}
