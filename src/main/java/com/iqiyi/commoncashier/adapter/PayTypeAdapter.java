/*
 * Builds and binds the rows of a payment-type list drawn by PayTypesView. createViewHolder
 * inflates a row layout and caches its child views in the holder. bindViewHolder then fills the
 * icon, name, balance, promotion and check mark from the holder's PayType and checked flag. A type
 * marked lackOfBanlance is dimmed to 0.4 alpha and its check mark is hidden. setColors supplies
 * the selection and promotion colors, so it should be called before rows are bound; until then
 * both colors are 0.
 */
package com.iqiyi.commoncashier.adapter;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.util.MoneyUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.basepay.imageloader.ImageLoader;
import com.iqiyi.commoncashier.R;
import com.iqiyi.payment.paytype.models.PayType;
import com.iqiyi.payment.paytype.view.PayTypeViewAdapter;
import com.iqiyi.payment.paytype.view.PayTypesView;

public class PayTypeAdapter implements PayTypeViewAdapter<PayTypeAdapter.PayTypeViewHolder> {

    /**
     * The text color for promotion lines other than the default card text.
     */
    private int promotionColor;
    /**
     * The fill color for the check icon's background while the row is selected.
     */
    private int checkColor;

    public void setColors(int checkColor, int promotionColor) {
        this.checkColor = checkColor;
        this.promotionColor = promotionColor;
    }

    @Override
    public PayTypeViewHolder createViewHolder(Context context, PayType type, int position, PayTypesView payTypesView) {
        // Inflated without a parent, so the layout root must be a RelativeLayout or the cast
        // throws.
        RelativeLayout itemView = (RelativeLayout) View.inflate(context, R.layout.p_common_paytype, null);
        PayTypeViewHolder viewHolder = new PayTypeViewHolder(itemView, type, position);
        viewHolder.iconView = itemView.findViewById(R.id.img_1);
        viewHolder.checkView = itemView.findViewById(R.id.img_2);
        viewHolder.promotionView = itemView.findViewById(R.id.txt_p_other);
        viewHolder.nameView = itemView.findViewById(R.id.txt_p1);
        viewHolder.balanceView = itemView.findViewById(R.id.txt_p2);
        return viewHolder;
    }

    @Override
    public void bindViewHolder(PayTypeViewHolder viewHolder, PayTypesView payTypesView) {
        // Every part is drawn from the holder's current type and checked flag, so binding again
        // after a selection change redraws the whole row.
        PayType type = viewHolder.type;
        bindIcon(type, viewHolder);
        bindName(type, viewHolder);
        bindBalance(type, viewHolder);
        bindPromotion(type, viewHolder);
        bindCheckIcon(type, viewHolder.checked, viewHolder.checkView);
    }

    public class PayTypeViewHolder extends PayTypesView.ItemViewHolder {

        ImageView iconView;
        ImageView checkView;
        TextView promotionView;
        TextView nameView;
        TextView balanceView;

        PayTypeViewHolder(View itemView, PayType type, int position) {
            super(itemView, type, position);
        }
    }

    private void bindIcon(PayType type, PayTypeViewHolder viewHolder) {
        ImageView imageView = viewHolder.iconView;
        imageView.setTag(type.iconUrl);
        ImageLoader.load(imageView);
        //添加余额不足处理
        if(type.lackOfBanlance){
            imageView.setAlpha(0.4f);
        }else {
            imageView.setAlpha(1f);
        }
    }

    private void bindName(PayType type, PayTypeViewHolder viewHolder) {
        viewHolder.nameView.setText(type.name);
        ViewUtils2.setTextColorByKey(viewHolder.nameView, "color_ff040f26_dbffffff");
        //添加余额不足处理
        if(type.lackOfBanlance){
            viewHolder.nameView.setAlpha(0.4f);
        }else {
            viewHolder.nameView.setAlpha(1f);
        }

    }

    private void bindPromotion(PayType type, PayTypeViewHolder viewHolder) {
        // A card entry without a card id always shows a promotion line. With no promotion set, the
        // line shows the default string in a themed color; otherwise it shows the promotion in
        // promotionColor.
        if ("CARDPAY".equals(type.payType) && CommonUtils.isEmpty(type.cardId)) {
            if (TextUtils.isEmpty(type.promotion)) {
                ViewUtils2.setTextColorByKey(viewHolder.promotionView, "color_ff8e939e_75ffffff");
                viewHolder.promotionView.setText(viewHolder.getContext().getString(R.string.p_w_default_promotion));
            } else {
                viewHolder.promotionView.setText(type.promotion);
                viewHolder.promotionView.setTextColor(promotionColor);

            }
            viewHolder.promotionView.setVisibility(View.VISIBLE);
            //添加余额不足处理
            if(type.lackOfBanlance){
                viewHolder.promotionView.setAlpha(0.4f);
            }else {
                viewHolder.promotionView.setAlpha(1f);
            }
        } else {
            // Types other than an unbound card show the line only when a promotion is set, and
            // hide it otherwise.
            if (!CommonUtils.isEmpty(type.promotion)) {
                viewHolder.promotionView.setText(type.promotion);
                viewHolder.promotionView.setVisibility(View.VISIBLE);
                viewHolder.promotionView.setTextColor(promotionColor);
                //添加余额不足处理
                if(type.lackOfBanlance){
                    viewHolder.promotionView.setAlpha(0.4f);
                }else {
                    viewHolder.promotionView.setAlpha(1f);
                }
            } else {
                viewHolder.promotionView.setVisibility(View.GONE);
            }
        }
    }

    private void bindBalance(PayType type, PayTypeViewHolder viewHolder) {
        //判断余额为-1时，我们默认不显示余额
        if (type.balance >= 0 && "MONEY_PLUS_PAY".equals(type.payType)) {
            String amount = MoneyUtils.formatMoney(type.balance);
            // The formatted amount, prefixed with the yuan sign, fills the string resource, and
            // the result is then parsed as HTML.
            String balanceStr = viewHolder.getContext().getString(R.string.p_w_pay_balance, "\u00a5" + amount);
            ViewUtils2.setTextColorByKey(viewHolder.balanceView, "color_ff040f26_dbffffff");
            viewHolder.balanceView.setText(Html.fromHtml(balanceStr));
            viewHolder.balanceView.setVisibility(View.VISIBLE);
            //添加余额不足处理
            if(type.lackOfBanlance){
                viewHolder.balanceView.setAlpha(0.4f);
            }else {
                viewHolder.balanceView.setAlpha(1f);
            }
        } else {
            // INVISIBLE rather than GONE keeps the balance line's space in the layout.
            viewHolder.balanceView.setVisibility(View.INVISIBLE);
        }
    }

    private void bindCheckIcon(PayType type, boolean checked, ImageView icon) {
        if (icon != null) {
            // When checked, the cast requires the icon's background to be a GradientDrawable. The
            // background is tinted only in the checked branch.
            if (checked) {
                ViewUtils2.setDrawableByKey(icon, "pic_common_pay_type_check");
                //选中状态的border颜色随主色调
                ((GradientDrawable) icon.getBackground()).setColor(checkColor);
            } else {
                ViewUtils2.setDrawableByKey(icon, "pic_common_pay_type_uncheck");
            }
            // A type lacking balance hides the check icon whatever its checked state.
            if(type.lackOfBanlance){
                icon.setVisibility(View.GONE);
            }else {
                icon.setVisibility(View.VISIBLE);
            }

        }
    }

}
