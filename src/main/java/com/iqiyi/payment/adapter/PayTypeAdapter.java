/*
 * Shows a RecyclerView list of payment types in two row kinds, chosen by each PayType's viewtype:
 * 1 inflates a pay-type row and 2 a fold row. onBindViewHolder passes each holder the item, its
 * position, the total count, the shared ColorScheme and the PayItemListener. Each holder styles
 * its row from the scheme and sends clicks back through the listener. Images are loaded by setting
 * a view's tag to the image source and then calling ImageLoader.load on that view.
 */
package com.iqiyi.payment.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.basepay.imageloader.ImageLoader;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.payment.R;
import com.iqiyi.payment.paytype.models.PayType;
import com.iqiyi.payment.paytype.view.ComPayView;

import java.util.List;

public class PayTypeAdapter extends RecyclerView.Adapter<PayTypeAdapter.BaseViewHolder2> {
    private Context context;
    private List<PayType> payTypes;
    /**
     * Colour and image settings passed unchanged to every holder's bind. Holders read its fields
     * directly, so it must be non-null by the time rows are bound.
     */
    private ComPayView.ColorScheme styleConfig = null;
    private PayItemListener listener;

    /**
     * Keeps references to the given list and listener. context is used only to inflate rows.
     */
    public PayTypeAdapter(Context context, List<PayType> payTypes , int flag, ComPayView.ColorScheme styleConfig,final PayItemListener listener) {
        this.context = context;
        this.payTypes = payTypes;
        this.listener = listener;
        this.styleConfig = styleConfig;
    }
    /**
     * Swaps the list reference only. Nothing here notifies the RecyclerView, so rows change on
     * screen only after the caller issues a notify call.
     */
    public void setPayTypes(List<PayType> payTypes){
        this.payTypes = payTypes;
    }
    /**
     * Bounds-checked lookup that returns null for a negative index or one at or past getItemCount.
     * For example, index 3 on a three-item list gives null.
     */
    public PayType getPayType(int index) {
        if (index >= 0 && index < getItemCount())
            return payTypes.get(index);
        return null;
    }

    @Override
    public int getItemCount() {
        return payTypes == null ? 0 : payTypes.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The item's viewtype picks the row kind in onCreateViewHolder: 1 is a pay-type row and 2
        // is a fold row.
        return payTypes != null ? payTypes.get(position).viewtype : 0;
    }

    /**
     * Behaves like setPayTypes.
     */
    public void updatePayTypes(List<PayType> payTypes, int flag) {
       this. payTypes = payTypes;
    }

    @Override
    public BaseViewHolder2 onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            View view = LayoutInflater.from(context).inflate(R.layout.p_com_pay_unit, parent, false);
            return new PayTypeViewHolder(view);
        } else if (viewType == 2) {
            View view = LayoutInflater.from(context).inflate(R.layout.p_com_pay_fold_unit, parent, false);
            return new FoldViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(BaseViewHolder2 holder, int position) {
        // Every holder receives the full item count so that PayTypeViewHolder can tell whether
        // this position is the last row.
        holder.bind(getPayType(position), position, getItemCount(), styleConfig , listener);
    }
    @Override
    public long getItemId(int position){
        // Uses the position as the id. RecyclerView consults it only when stable ids are enabled.
        return position;
    }


    /**
     * Row for viewtype 2. Its bind ignores the PayType, styles the row from the scheme and reports
     * clicks through onFoldClick.
     */
    public static class FoldViewHolder extends BaseViewHolder2 {

        private TextView titleView;
        private ImageView iconView;

        FoldViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.fold_title);
            iconView = (ImageView) itemView.findViewById(R.id.fold_img);
        }
        @Override
        protected void bind(PayType data, int index, int count, ComPayView.ColorScheme config,  final PayItemListener listener) {
            titleView.setTextColor(config.hintColor);
            itemView.setBackgroundColor(config.bgColor);

            // footerText is used as the icon's image source through the view tag. When it is
            // empty, the icon is left as it was.
            if (!CommonUtils.isEmpty(config.footerText)) {
                iconView.setTag(config.footerText);
                ImageLoader.load(iconView);
            }

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onFoldClick();
                    }

                }
            });
        }
    }
    public static class PayTypeViewHolder extends BaseViewHolder2 {
        private TextView nameView;
        private TextView promotionView;
        private ImageView iconView;
        private ImageView checkView;
        private RelativeLayout backPanel;
        /**
         * Set at the start of bind from the adapter's count, and read by bindPromotion to detect
         * the last row.
         */
        protected int itemCount;
        PayTypeViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.name);
            promotionView = (TextView) itemView.findViewById(R.id.promotion_two);

            iconView = (ImageView) itemView.findViewById(R.id.img);
            checkView = (ImageView) itemView.findViewById(R.id.check_img);
            backPanel = (RelativeLayout) itemView.findViewById(R.id.backpannel);
        }
        /**
         * When recommend equals "1", the check image comes from titleText; any other value takes
         * it from subtitleText. An empty source skips loading.
         */
        private void bindCheck(PayType data, int index, ComPayView.ColorScheme config,  final PayItemListener listener) {
            if ("1".equals(data.recommend)){
                if (!CommonUtils.isEmpty(config.titleText)) {
                    checkView.setTag(config.titleText);
                    ImageLoader.load(checkView);
                }
            } else {
                if (!CommonUtils.isEmpty(config.subtitleText)) {
                    checkView.setTag(config.subtitleText);
                    ImageLoader.load(checkView);
                }
            }
        }


        @Override
        protected void bind(PayType data, int index, int count, ComPayView.ColorScheme config,  final PayItemListener listener) {
            // Must stay before bindPromotion, which compares index against itemCount when choosing
            // margins.
            itemCount = count;
            bindIcon(data, index, config, listener);
            bindClick(data, index, config, listener);
            bindName(data, index, config, listener);
            bindPromotion(data, index, config, listener);
            bindCheck(data, index, config, listener);
        }

        private void bindIcon(PayType data, int index, ComPayView.ColorScheme config,  final PayItemListener listener) {
            // ImageLoader.load takes its source from the view's tag, so the tag is set first.
            iconView.setTag(data.iconUrl);
            ImageLoader.load(iconView);
        }

        private void bindName(PayType data, int index, ComPayView.ColorScheme config,  final PayItemListener listener) {
            nameView.setText(data.name);
            nameView.setTextColor(config.textColor);
        }

        private void bindPromotion(PayType data, int index, ComPayView.ColorScheme config,  final PayItemListener listener) {
            promotionView.setTextColor(config.buttonColor);

            // The cast needs backPanel's params to be RecyclerView.LayoutParams. They are edited
            // in place and reapplied at the end.
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) backPanel.getLayoutParams();

            // A CARDPAY entry without a cardId always shows a promotion line, falling back to the
            // default string resource when promotion is empty. Rows with a promotion line are 58dp
            // tall; others are 47dp with the line hidden.
            if ("CARDPAY".equals(data.payType) && CommonUtils.isEmpty(data.cardId)) {
                if(TextUtils.isEmpty(data.promotion)){
                    promotionView.setText(promotionView.getContext().getString(R.string.p_w_default_promotion));
                }else{
                    promotionView.setText(data.promotion);
                }
                params.height = CommonUtils.dpToPx(backPanel.getContext(), 58);
                promotionView.setVisibility(View.VISIBLE);

            } else if (!CommonUtils.isEmpty(data.promotion)) {
                promotionView.setText(data.promotion);
                params.height = CommonUtils.dpToPx(backPanel.getContext(), 58);
                promotionView.setVisibility(View.VISIBLE);

            } else {
                promotionView.setVisibility(View.GONE);
                params.height = CommonUtils.dpToPx(backPanel.getContext(), 47);
            }
            // Margins are cleared first because holders are recycled. Only the first row gets an
            // 8dp top margin and only the last gets an 8dp bottom margin; with count 5, index 4
            // gets the bottom one. A single-row list (index 0, count 1) gets just the top margin,
            // because the first branch wins.
            params.topMargin = 0;
            params.bottomMargin = 0;
            if (index == 0){
                params.topMargin = CommonUtils.dpToPx(backPanel.getContext(), 8);
            } else if (index == itemCount - 1){
                params.bottomMargin = CommonUtils.dpToPx(backPanel.getContext(), 8);
            }
            backPanel.setLayoutParams(params);
        }
        private void bindClick(PayType data, final int index, ComPayView.ColorScheme config,  final PayItemListener listener) {
            itemView.setBackgroundColor(config.bgColor);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener!=null){
                        // Reports the index captured at bind time, not a position looked up at
                        // click time, together with the item's offPrice.
                        listener.onPayTypeClick(index,data.offPrice);
                    }
                }
            });
        }
    }

    /**
     * Receives row clicks. A pay-type row reports its bound position and offPrice; a fold row
     * calls onFoldClick.
     */
    public interface PayItemListener {
        void onPayTypeClick(int index,Long price);
        void onFoldClick();
    }

    /**
     * Common holder type for both row kinds. The default bind does nothing, and each subclass
     * overrides it.
     */
    public static class BaseViewHolder2 extends RecyclerView.ViewHolder {
        public BaseViewHolder2(View itemView) {
            super(itemView);
        }
        protected void bind(PayType data, int index, int count, ComPayView.ColorScheme config, final PayItemListener listener){}
    }
}
