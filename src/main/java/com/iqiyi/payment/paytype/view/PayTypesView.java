/*
 * Shows a vertical list of pay types and tracks one selected type, asking the adapter to create
 * and bind each item's view. updatePayTypes stores the list and picks the selection, then render
 * rebuilds every child view. A click on an item goes through select, which may refuse it;
 * otherwise select rebinds all shown items with their new checked state. Types whose is_hide is
 * "1" are left out while folded and a text line is appended instead; clicking that line unfolds
 * the list, re-renders it and notifies the fold callback. The adapter must be set before
 * updatePayTypes, because render draws nothing without it.
 */
package com.iqiyi.payment.paytype.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.iqiyi.payment.paytype.models.PayType;

import java.util.ArrayList;
import java.util.List;

/**
 * The cashier's list of pay types, one item view each from the adapter, one of them selected.
 * Types marked is_hide "1" stay folded behind a "more" line until it is clicked.
 */
public class PayTypesView extends LinearLayout {

    public interface OnPayTypeSelectedCallback {
        /**
         * False refuses the selection.
         */
        boolean onPayTypeSelected(PayType payType, int position);
    }

    public interface OnFoldViewClickCallback {
        void onFoldViewClick(boolean unfold);
    }

    /**
     * One drawn item: its view, its type and its index in the full list. Hidden types count toward
     * the index, so the positions shown can skip numbers while the list is folded. checked is the
     * only mutable part, and the adapter reads it when binding.
     */
    public static class ItemViewHolder {
        public final View itemView;
        public final PayType type;
        public final int position;
        public boolean checked;

        public ItemViewHolder(View itemView, PayType type, int position) {
            this.itemView = itemView;
            this.type = type;
            this.position = position;
        }

        public Context getContext() {
            return itemView.getContext();
        }
    }

    private PayTypeViewAdapter adapter;
    private OnPayTypeSelectedCallback selectedCallback;
    private OnFoldViewClickCallback foldCallback;
    /**
     * Holders of the items currently shown, rebuilt by each render; select walks this list to
     * rebind them.
     */
    private final List<ItemViewHolder> holders = new ArrayList<>();
    private List<PayType> payTypes = new ArrayList<>();
    private PayType selectedPayType;
    /**
     * Starts false and is only ever set to true, by the fold line's click, so later updatePayTypes
     * calls keep showing every type.
     */
    private boolean unfolded;

    public PayTypesView(Context context) {
        this(context, null);
    }

    public PayTypesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setPayTypeItemAdapter(PayTypeViewAdapter adapter) {
        this.adapter = adapter;
    }

    public void setOnPayTypeSelectedCallback(OnPayTypeSelectedCallback callback) {
        this.selectedCallback = callback;
    }

    public void setOnFoldViewClickCallback(OnFoldViewClickCallback callback) {
        this.foldCallback = callback;
    }

    public PayType getSelectedPayType() {
        return selectedPayType;
    }

    /**
     * Shows the given types with selectedType selected; a type not in the list selects the first.
     */
    public void updatePayTypes(List<PayType> types, String selectedType) {
        // A null list becomes an empty one; selectedPayType then stays null and render adds no
        // views.
        payTypes = types != null ? types : new ArrayList<PayType>();
        selectedPayType = null;
        // Each match overwrites the previous one, so if two types share a payType the later one is
        // selected; types with a null payType never match.
        for (PayType type : payTypes) {
            if (type.payType != null && type.payType.equals(selectedType)) {
                selectedPayType = type;
            }
        }
        // Example: for types [A, B] and selectedType "C", nothing matches and A is selected.
        if (selectedPayType == null && !payTypes.isEmpty()) {
            selectedPayType = payTypes.get(0);
        }
        render();
    }

    @SuppressWarnings("unchecked")
    private void render() {
        // Old views and holders are removed first, so each call draws from scratch; with no
        // adapter the view is left empty.
        removeAllViews();
        holders.clear();
        if (adapter == null) {
            return;
        }
        boolean hasFolded = false;
        for (int i = 0; i < payTypes.size(); i++) {
            final PayType type = payTypes.get(i);
            // A hidden type is skipped only while folded and only if it is not the selection, so a
            // preselected hidden type is always drawn. Example: for [A, B(is_hide 1), C(is_hide
            // 1)], A selected shows A plus the more line, while B selected shows A, B and the more
            // line.
            if ("1".equals(type.is_hide) && !unfolded && type != selectedPayType) {
                hasFolded = true;
                continue;
            }
            final ItemViewHolder holder = adapter.createViewHolder(getContext(), type, i, this);
            // checked is set before binding so the adapter draws the check state from it.
            holder.checked = type == selectedPayType;
            adapter.bindViewHolder(holder, this);
            // The final holder is captured, so each click selects its own item.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(holder);
                }
            });
            holders.add(holder);
            addView(holder.itemView);
        }
        // Added after the items, so the more line stays at the bottom.
        if (hasFolded) {
            TextView foldView = new TextView(getContext());
            foldView.setText("更多支付方式");
            foldView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The flag is set before render so the second pass skips no type, and the
                    // callback runs only after the new views exist.
                    unfolded = true;
                    render();
                    if (foldCallback != null) {
                        foldCallback.onFoldViewClick(true);
                    }
                }
            });
            addView(foldView);
        }
    }

    /**
     * A type that lacks balance (drawn faded, with no check icon) stays unchosen.
     */
    @SuppressWarnings("unchecked")
    private void select(ItemViewHolder holder) {
        // && binds tighter than ||, so a type lacking balance is refused without asking the
        // callback. Otherwise a set callback that answers false refuses it, and with no callback
        // the selection is accepted.
        if (holder.type.lackOfBanlance
                || selectedCallback != null && !selectedCallback.onPayTypeSelected(holder.type, holder.position)) {
            return;
        }
        // select rebinds the existing holders without re-rendering, so a hidden type drawn as the
        // old selection stays visible until the next render.
        selectedPayType = holder.type;
        // Every shown item is rebound: the new selection is checked and all others are unchecked.
        for (ItemViewHolder h : holders) {
            h.checked = h.type == selectedPayType;
            adapter.bindViewHolder(h, this);
        }
    }
}
