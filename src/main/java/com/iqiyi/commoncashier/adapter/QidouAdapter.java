/*
 * Shows the QiDou recharge options of a QidouInfo in a RecyclerView, with the last item serving as
 * an editable "other amount" option. The selected position is kept in selectedIndex and mirrored
 * into each item's checked flag. A tap on an unselected cell updates both, tells the listener and
 * redraws every cell. On the selected last cell, typed values are multiplied by 100 and stored as
 * the item's amount string, held within the info's recharge limits. The listener also hears about
 * that cell when the keyboard's done action fires or when the box loses focus.
 */
package com.iqiyi.commoncashier.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ThemeBackgroundUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.model.QidouInfo;
import com.iqiyi.commoncashier.util.QiDouFormatter;

import java.util.List;

public class QidouAdapter extends RecyclerView.Adapter<QidouAdapter.QidouViewHolder> {

    private Context context;
    private QidouInfo info;
    private List<QidouInfo.Qidou> qidouList;

    /**
     * -1 means nothing is selected. Otherwise it is an index into qidouList.
     */
    private int selectedIndex = -1;

    private QidouSelectListener listener;

    public interface QidouSelectListener {
        void onQidouSelected(QidouInfo.Qidou qidou,int index);
    }

    public void setListener(QidouSelectListener listener) {
        this.listener = listener;
    }

    /**
     * info must not be null, since its list is read at once. selectedIndex is still -1 here, so
     * the first test always passes. An out-of-range index, for example 5 with 3 items, leaves
     * nothing selected, and checked flags already set in the data are left as they are.
     */
    public QidouAdapter(Context context,QidouInfo info,int selectIndex) {
        this.context = context;
        this.info = info;
        this.qidouList = info.qidouList;

        if (selectedIndex == -1 && null != qidouList && selectIndex >= 0 && selectIndex < qidouList.size()) {
            selectedIndex = selectIndex;
            qidouList.get(selectedIndex).checked = true;
        }
    }

    @Override
    public int getItemCount() {
        return null == qidouList ? 0 : qidouList.size();
    }

    /**
     * Requires a non-null list. It runs only from a cell click, which needs at least one bound
     * item.
     */
    private void updateCheckedState() {
        for (int i = 0; i < qidouList.size(); i++) {
            if (i == selectedIndex) {
                qidouList.get(i).checked = true;
            } else {
                qidouList.get(i).checked = false;
            }
        }
    }

    public QidouInfo.Qidou getQidou(int position) {
        // Any position outside 0 to count - 1 gives null, so onBindViewHolder leaves that holder
        // unchanged.
        if (position >= 0 && position < getItemCount()) {
            return qidouList.get(position);
        }

        return null;
    }


    @Override
    public QidouAdapter.QidouViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The item is inflated against its parent without attaching it, so the RecyclerView can
        // attach it itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.p_qidou_unit, parent, false);
        return new QidouViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final QidouViewHolder holder, final int position) {
        final QidouInfo.Qidou qidou = getQidou(position);
        if (null == qidou) {
            return;
        }
        // The background is bound first, then the texts and the input.
        this.bindRootPanel(holder, qidou, position);
        this.bindPrice(holder, qidou, position);
    }

    public void bindPrice(final QidouViewHolder holder, final QidouInfo.Qidou qidou, int position) {
        String moneyString = "¥ ";
        // The selected last cell shows only "¥ ", because its amount is typed into the input
        // below. Every other cell shows "¥ " followed by the formatted amount.
        if (!qidou.checked || position != getItemCount() - 1) {
            moneyString = moneyString + QiDouFormatter.formatAmount(qidou.amount);
        }

        Spannable amountSpan = new SpannableString(moneyString);
        // The sign at index 0 is drawn at 22dp, and everything from index 1, including the space,
        // at 32dp.
        amountSpan.setSpan(new AbsoluteSizeSpan(CommonUtils.dpToPx(context, 32)), 1, moneyString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        amountSpan.setSpan(new AbsoluteSizeSpan(CommonUtils.dpToPx(context, 22)), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        holder.moneyView.setText(amountSpan);

        // The count line is the raw amount string followed by the unit text, for example "1500"
        // followed by the unit.
        if (!CommonUtils.isEmpty(qidou.amount)) {
            String douNumberStr = qidou.amount + context.getString(R.string.p_qidou);
            holder.douNumberView.setVisibility(View.VISIBLE);
            holder.douNumberView.setText(douNumberStr);
        } else {
            holder.douNumberView.setVisibility(View.GONE);
        }

        //other amount
        if (qidou.checked) {
            if (position == getItemCount() - 1) {
                holder.amountInput.setVisibility(View.VISIBLE);
                // The old watcher is removed before the box text is set, so that the programmatic
                // text does not trigger it and a rebound holder never carries two watchers.
                if (null != holder.amountWatcher) {
                    holder.amountInput.removeTextChangedListener(holder.amountWatcher);
                }

                try {
                    // The stored amount is divided by 100 for the box: "1500" shows 15, "50" gives
                    // 0 and an empty box, and an empty or non-numeric amount throws and also
                    // empties the box.
                    int num = Integer.parseInt(qidou.amount);
                    num = num / 100;
                    if (num > 0) {
                        holder.amountInput.setText(String.valueOf(num));
                    } else {
                        holder.amountInput.setText("");
                    }
                } catch (NumberFormatException e) {
                    LogUtils2.logException(e);
                    holder.amountInput.setText("");
                }

                holder.amountWatcher = new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    }

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {

                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        String otherAmount = s.toString();
                        if (!CommonUtils.isEmpty(otherAmount)) {
                            // A leading zero clears the box. The clear re-enters this method with
                            // empty text, which hides the count line; this call then shows the
                            // "must be greater than 0" message.
                            if (otherAmount.startsWith("0")) {
                                s.clear();
                                qidou.amount = "";
                                holder.douNumberView.setText(R.string.p_input_must_gt_0);
                                holder.douNumberView.setVisibility(View.VISIBLE);
                            } else {
                                try {
                                    int amount = Integer.parseInt(otherAmount);
                                    // The limits are divided by 100 to match the typed units;
                                    // rechargeLimitMin 1000 gives 10. A limit of 0 or less
                                    // switches its check off.
                                    int minAmount = info.rechargeLimitMin / 100;
                                    int maxAmount = info.rechargeLimitMax / 100;
                                    if (minAmount > 0 && amount < minAmount) {
                                        // The typed value stays in the box so more digits can
                                        // follow; no amount is stored until it reaches the
                                        // minimum, and the limit message is shown.
                                        qidou.amount = "";
                                        holder.douNumberView.setText(context.getString(R.string.p_input_min_exceed) + minAmount);
                                    } else if (maxAmount > 0 && amount > maxAmount) {
                                        // Setting the text re-enters this watcher with maxAmount,
                                        // which is in range and stores maxAmount*100. This call
                                        // then replaces the count line with the maximum message.
                                        holder.amountInput.setText(String.valueOf(maxAmount));
                                        qidou.amount = String.valueOf(maxAmount * 100);
                                        holder.douNumberView.setText(context.getString(R.string.p_input_max_exceed) + maxAmount);
                                    } else {
                                        // Example: typed 12 stores "1200" and shows "1200"
                                        // followed by the unit.
                                        qidou.amount = String.valueOf(amount * 100);
                                        String amountText = qidou.amount + context.getString(R.string.p_qidou);
                                        holder.douNumberView.setText(amountText);
                                    }
                                    holder.douNumberView.setVisibility(View.VISIBLE);
                                } catch (NumberFormatException e) {
                                    // Digits past the int range throw here, and the amount stays
                                    // as the last successful parse left it.
                                    LogUtils2.logException(e);
                                }
                            }
                        } else {
                            // An empty box stores an empty amount and hides the count line.
                            qidou.amount = "";
                            holder.douNumberView.setVisibility(View.GONE);
                        }
                    }
                };
                holder.amountInput.addTextChangedListener(holder.amountWatcher);

                holder.amountInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                    @Override
                    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                        if (actionId == EditorInfo.IME_ACTION_DONE) {
                            // The done key only reports when the "other" cell is the selected one.
                            // Returning false leaves the default editor handling in place.
                            if (null != listener && selectedIndex == getItemCount() - 1) {
                                listener.onQidouSelected(qidou, selectedIndex);
                            }

                            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            if (imm != null && imm.isActive()) {
                                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                            }
                        }

                        return false;
                    }
                });
                holder.amountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                    @Override
                    public void onFocusChange(View v, boolean hasFocus) {
                        // Losing focus reports the typed amount in the same way as the done key.
                        if (!hasFocus && null != listener && selectedIndex == getItemCount() - 1) {
                            listener.onQidouSelected(qidou, selectedIndex);
                        }
                    }
                });
            } else {
                holder.amountInput.setVisibility(View.GONE);
            }

            ViewUtils2.setTextColor(holder.amountInput, 0xFFFFFFFF, 0xFFFFFFFF);
            ViewUtils2.setTextColor(holder.moneyView, 0xFFFFFFFF, 0xFFFFFFFF);
            ViewUtils2.setTextColor(holder.douNumberView, 0xFFFFFFFF, 0xFFFFFFFF);
        } else {
            // An unselected last cell with no amount shows the fixed "other" label in place of a
            // price and hides the count line.
            if (position == getItemCount() - 1 && CommonUtils.isEmpty(qidou.amount)) {
                holder.moneyView.setText("其他金额");
                holder.douNumberView.setVisibility(View.GONE);
            } else {
                holder.douNumberView.setVisibility(View.VISIBLE);
            }

            holder.amountInput.setVisibility(View.GONE);

            ViewUtils2.setTextColor(holder.moneyView, 0xFF333333, 0xFF999999);
            ViewUtils2.setTextColor(holder.douNumberView, 0xFF333333, 0xFF999999);
        }
    }

    public void bindRootPanel(QidouViewHolder holder, final QidouInfo.Qidou qidou, final int position) {
        if (qidou.checked) {
            ThemeBackgroundUtils.setThemedSolidBackground(holder.rootPanel, 0xFFFC6320, 0xFFFC6320, 8);
        } else {
            ThemeBackgroundUtils.setThemedSolidBackground(holder.rootPanel, 0xFFF5F5F5, 0xFF303030, 8);
        }

        // Only unselected cells react, and only once a listener is set. The listener is called
        // before the checked flags are updated, so during the callback the clicked item still has
        // checked false.
        holder.rootPanel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (null != listener && !qidou.checked) {
                    selectedIndex = position;
                    listener.onQidouSelected(qidou, position);
                    updateCheckedState();
                    notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    static class QidouViewHolder extends RecyclerView.ViewHolder {

        private RelativeLayout rootPanel;
        private TextView moneyView;
        private TextView douNumberView;
        private EditText amountInput;
        /**
         * Kept so that the next bind can detach this holder's earlier watcher before attaching a
         * new one.
         */
        private TextWatcher amountWatcher;

        QidouViewHolder(View itemView) {
            super(itemView);
            rootPanel = itemView.findViewById(R.id.root_pannel);
            moneyView = itemView.findViewById(R.id.money);
            douNumberView = itemView.findViewById(R.id.dou_number);
            amountInput = itemView.findViewById(R.id.amount_input);
        }
    }
}
