/*
 * Backs a list of QiDou recharge cells, where each cell is either a fixed product or an editable
 * "other amount" product. getView reuses or inflates a cell and runs four bind steps: the
 * background panel, the amount label, the amount input and the promotion tag. The first editable
 * cell also gets one text watcher for the life of the adapter. Selection lives in each product's
 * isChecked flag: selectProduct sets it, tells the listener and redraws every cell. The hintShown
 * and editHintShown flags carry state between binds, so that repeated redraws of a selected
 * editable cell switch between showing the hint and showing the number.
 */
package com.iqiyi.commoncashier.adapter;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.basepay.log.LogUtils2;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.utils.ThemeBackgroundUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.model.QiDouProduct;
import com.iqiyi.commoncashier.util.QiDouFormatter;

import java.util.ArrayList;

public class QiDouProductAdapter extends BaseAdapter {

    /**
     * 外部监听器
     */
    public interface ProductSelectListener {

        /**
         * 套餐被选中
         *
         * @param selectProduct 选中的产品
         * @param isUserClick   是否由用户点击触发
         */
        void onProductSelected(QiDouProduct selectProduct, boolean isUserClick);

        /**
         * 输入的其他金额大于最大支持的金额
         */
        void onInputOverflow();
    }

    /**
     * 产品List
     */
    private ArrayList<QiDouProduct> products = null;
    /**
     * 启动时外界加入的框架
     */
    private Activity activity;
    /**
     * 外部监听器
     */
    private ProductSelectListener listener;
    /**
     * 文字颜色
     */
    private int textColor;
    /**
     * 优惠文字背景颜色
     */
    private int promotionColor;
    /**
     * Multiplier from a typed amount to the stored product.amount, and the scale handed to
     * QiDouFormatter for display. With the default 100, a typed 5 is stored as "500".
     */
    private double coinRate = 100;// 1:100

    /**
     * 是否已经添加到监听器
     */
    private boolean watcherAdded = false;

    //文字提示或者具体数字的
    private boolean hintShown = false;
    /**
     * With hintShown above, this flag makes a selected editable cell that already has an amount
     * switch on each bind. When the flag is false, the bind shows the amount and sets the flag;
     * when it is true, the bind shows the hint or an empty box and clears it.
     */
    private boolean editHintShown = false;

    /**
     * 输入框可以输入的最大值
     */
    private int maxCount;

    /**
     * The activity is used to inflate cells, to load strings and to hide the soft keyboard.
     */
    public QiDouProductAdapter(Activity ac) {
        //初始化操作
        activity = ac;
    }

    @Override
    public int getCount() {
        // Returns 0 until setProducts gives a non-null list.
        return null == products ? 0 : products.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public QiDouProduct getItem(int position) {
        // A position past the end gives null, and getView then returns the cell unbound.
        if (null != products && position < products.size()) {
            return products.get(position);
        }
        return null;
    }

    public void setListener(ProductSelectListener listener) {
        this.listener = listener;
    }

    /**
     * 代码中设置优惠的样式
     *
     * @param fontSize
     * @param fontColor
     * @param backgroundColor
     */
    public void setPromotionStyle(int fontSize, int fontColor, int backgroundColor) {
        // The colors are only read by bindPromotion, so they take effect from the next bind and
        // not at once.
        this.textColor = fontColor;
        this.promotionColor = backgroundColor;
    }

    /**
     * 设置产品列表
     *
     * @param products
     */
    public void setProducts(ArrayList<QiDouProduct> products) {
        // The list is kept by reference: selectProduct and the text watcher write isChecked and
        // amount straight into these elements.
        this.products = products;
        notifyDataSetChanged();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // A reused view keeps everything it showed for its last product, so each bind step
            // below resets every attribute it may have changed.
            convertView = View.inflate(activity, R.layout.p_qd_order_product, null);
        }

        QiDouProduct product = getItem(position);
        if (product == null) {
            // An out-of-range position leaves the cell as it was, with no tag and no listeners.
            return convertView;
        }

        RelativeLayout backpannel = (RelativeLayout) convertView.findViewById(R.id.backpannel);
        TextView pname = (TextView) convertView.findViewById(R.id.pname);
        TextView pnameUnit = (TextView) convertView.findViewById(R.id.nameunit);

        //输入值
        EditText editText = (EditText) convertView.findViewById(R.id.num_tv);
        //输入值单位
        TextView editTextUnit = (TextView) convertView.findViewById(R.id.num_unit);
        TextView promotionTv = (TextView) convertView.findViewById(R.id.promotion_tv);

        this.bindBackPanel(backpannel, product);
        this.bindAmountText(pname, pnameUnit, product);
        this.bindAmountInput(editText, editTextUnit, product);
        this.bindPromotion(promotionTv, product);

        // Only one watcher is attached, to the EditText of the first editable cell that is bound.
        // watcherAdded is never cleared here, so that EditText keeps the watcher through later
        // rebinds.
        if (product.canEdit && !watcherAdded) {
            this.bindInputWatcher(product, editText, pname, pnameUnit);
        }


        // Clearing both flags while the editable cell is unselected means that its next selected
        // bind shows the stored amount first and not the hint.
        if (product.canEdit) {
            if (!product.isChecked) {
                hintShown = false;
                editHintShown = false;
            }
        }

        // The cell is tagged with its product as well, so callers holding the row view can read
        // which product it shows.
        convertView.setTag(product);

        return convertView;
    }

    private void notifyListener(QiDouProduct product, boolean isUserClick) {
        if (listener != null) {
            listener.onProductSelected(product, isUserClick);
        }
    }

    private void bindBackPanel(RelativeLayout backpannel, final QiDouProduct product) {
        // onClick reads the product from the tag, not from the captured parameter, so after a
        // reuse a click acts on whatever product was bound last.
        backpannel.setTag(product);
        backpannel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Clicks that arrive before setProducts are ignored.
                if (null == products) {
                    return;
                }

                if (null == v.getTag() || !(v.getTag() instanceof QiDouProduct)) {
                    return;
                }

                LogUtils2.logDebug("dutingting", "backpannel click");

                QiDouProduct clickProduct = (QiDouProduct) v.getTag();

                // selectProduct checks this product, unchecks the others and redraws. Focus is
                // then requested so that the user can type at once in the selected editable cell.
                selectProduct(clickProduct, true);

                EditText editText = (EditText) backpannel.findViewById(R.id.num_tv);
                if (null != editText) {
                    if (clickProduct.canEdit) {
                        if (clickProduct.isChecked) {
                            editText.requestFocus();
                            editText.setFocusable(true);//设置输入框可聚集
                        }
                    }
                }
            }
        });

        // The price's EditText takes a tap on its words (其他数量 for the typed entry): while its cell is not chosen, the tap
        // is the cell's.
        backpannel.findViewById(R.id.num_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel tag is set above before this listener, so the cast holds. A tap on a
                // cell that is already chosen is left to the EditText itself.
                if (!((QiDouProduct) backpannel.getTag()).isChecked) {
                    backpannel.performClick();
                }
            }
        });

        // Checked cells get the orange fill and unchecked cells the grey one. Each color pair is
        // passed to ThemeBackgroundUtils with a corner radius of 4.
        backpannel.setSelected(product.isChecked);
        if (product.isChecked) {
            ThemeBackgroundUtils.setThemedSolidBackground(backpannel, 0xFFFF7E00, 0xFFFF7E00, 4);
        } else {
            ThemeBackgroundUtils.setThemedSolidBackground(backpannel, 0xFFF5F5F5, 0x0AFFFFFF, 4);
        }
    }

    /**
     * 显示具体金额数量
     *
     * @param pname
     * @param pnameUnit
     * @param product
     */
    private void bindAmountText(TextView pname, TextView pnameUnit, QiDouProduct product) {
        // The hint branches shrink the text to 14dp, so the size is set back to 18dp on every bind
        // before the branches run.
        pname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
        // On an editable cell the label and unit start hidden, and each branch below shows only
        // what it needs.
        if (product.canEdit) {
            pname.setVisibility(View.GONE);
            pnameUnit.setVisibility(View.GONE);
            if (product.isChecked) {//选中状态
                // An empty amount or "-1" means nothing has been entered yet, so the hint text is
                // shown in place of a number.
                if (CommonUtils.isEmpty(product.amount) || "-1".equals(product.amount)) {
                    pname.setText(activity.getString(R.string.pay_common_qd_edhint));
                    pname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    pname.setVisibility(View.VISIBLE);
                    pnameUnit.setVisibility(View.GONE);
                } else {
                    // Example: on the first bind after selection hintShown is false, so the amount
                    // and unit are shown and the flag turns true. On the next redraw the hint is
                    // shown and the flag turns false again.
                    if (hintShown) {
                        hintShown = false;
                        pname.setText(activity.getString(R.string.pay_common_qd_edhint));
                        pname.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                        pname.setVisibility(View.VISIBLE);
                        pnameUnit.setVisibility(View.GONE);
                    } else {
                        hintShown = true;
                        pname.setText(product.amount);
                        pname.setVisibility(View.VISIBLE);
                        pnameUnit.setVisibility(View.VISIBLE);
                    }

                }
            } else {//没有选中状态
                if (CommonUtils.isEmpty(product.amount) || "-1".equals(product.amount)) {
                    pname.setVisibility(View.GONE);
                    pnameUnit.setVisibility(View.GONE);
                } else {
                    pname.setText(product.amount);
                    pname.setVisibility(View.VISIBLE);
                    pnameUnit.setVisibility(View.VISIBLE);
                }
            }
        } else {
            // Fixed products always show their amount with the unit.
            pname.setText(product.amount);
            pname.setVisibility(View.VISIBLE);
            pnameUnit.setVisibility(View.VISIBLE);
        }

        // Selected cells draw label and unit in white on both theme values; unselected cells use
        // the dark and translucent pairs.
        pname.setSelected(product.isChecked);
        if (product.isChecked) {
            ViewUtils2.setTextColor(pname, 0xFFFFFFFF, 0xFFFFFFFF);
            ViewUtils2.setTextColor(pnameUnit, 0xFFFFFFFF, 0xFFFFFFFF);
        } else {
            ViewUtils2.setTextColor(pname, 0xFF040F26, 0xDBFFFFFF);
            ViewUtils2.setTextColor(pnameUnit, 0xFF040F26, 0x75FFFFFF);
        }

    }

    /**
     * 设置最大输入值
     *
     * @param width
     * @param maxCount 输入框可以输入的最大值
     */
    public void setMaxCount(int width, int maxCount) {
        // The cap is read live by the watcher on each change. With maxCount 2000, typing 2500
        // replaces the text with "2000" and calls onInputOverflow.
        this.maxCount = maxCount;
    }

    /**
     * Takes effect on the next bind and on the next typed character, since both read the field
     * directly.
     */
    public void setCoinRate(double coinRate) {
        this.coinRate = coinRate;
    }


    /**
     * 输入具体金额
     *
     * @param editText
     * @param editTextUnit
     * @param product
     */
    private void bindAmountInput(EditText editText, TextView editTextUnit, QiDouProduct product) {
        // Marks an unselected editable cell with no amount, which shows the "other" label as text
        // in the box and gets a darker color at the end of this method.
        boolean showRMB = false;
        if (product.canEdit) {
            editText.setFocusable(true);
            // The watcher reads this tag to find the product it should write the typed amount
            // into.
            editText.setTag(product);
            editTextUnit.setVisibility(View.GONE);
            if (product.isChecked) {//选中状态
                // With no amount, the selected box is cleared and made focusable for number input,
                // and then the soft keyboard is hidden.
                if (CommonUtils.isEmpty(product.amount) || "-1".equals(product.amount)) {
                    editText.setText("");
                    editText.setFocusableInTouchMode(true);
                    editText.setFocusable(true);//设置输入框可聚集
                    editText.requestFocus();//请求焦点
                    editText.setCursorVisible(true);
                    editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                    this.hideKeyboard(activity);

                    editTextUnit.setVisibility(View.VISIBLE);
                } else {
                    // Same switching as hintShown in bindAmountText: a redraw with the flag set
                    // clears the box for typing, and otherwise the scaled amount is shown without
                    // a cursor.
                    if (editHintShown) {
                        editHintShown = false;
                        editText.setText("");
                        editText.setFocusableInTouchMode(true);
                        editText.setFocusable(true);//设置输入框可聚集
                        editText.requestFocus();//请求焦点
                        editText.setCursorVisible(true);
                        editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                        this.hideKeyboard(activity);

                        editTextUnit.setVisibility(View.VISIBLE);
                    } else {
                        this.editHintShown = true;
                        // If the watcher is on this EditText, setting text here fires it. For a
                        // checked product it re-parses the text and notifies the listener with
                        // isUserClick false.
                        editText.setText(QiDouFormatter.formatAmountWithScale(product.amount, coinRate));
                        editTextUnit.setVisibility(View.VISIBLE);
                        editText.setCursorVisible(false);
                    }

                }
            } else {//没有选中状态
                // Leaving an unselected editable cell always drops the keyboard.
                CommonUtils.hideSoftKeyboard(activity);
                if (CommonUtils.isEmpty(product.amount) || "-1".equals(product.amount)) {
                    showRMB = true;
                    // The label is written into the EditText itself at 14dp, and focus is disabled
                    // so a tap reaches the click listener set in bindBackPanel.
                    editText.setText(activity.getString(R.string.p_qd_otherqd_rmb));
                    editText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                    editText.setCursorVisible(false);
                    editText.setFocusable(false);
                    editText.setFocusableInTouchMode(false);
                } else {
                    editText.setText(QiDouFormatter.formatAmountWithScale(product.amount, coinRate));
                    editTextUnit.setVisibility(View.VISIBLE);
                    editText.setCursorVisible(false);
                    // TYPE_NULL stops the box from taking keyboard input while its cell is
                    // unselected.
                    editText.setInputType(InputType.TYPE_NULL);
                }
            }
        } else {
            // Fixed products show their scaled amount in a box that can never be focused.
            editText.setFocusable(false);
            editText.setText(QiDouFormatter.formatAmountWithScale(product.amount, coinRate));
            editText.setFocusableInTouchMode(false);
            editTextUnit.setVisibility(View.VISIBLE);
        }

        if (product.isChecked) {
            ViewUtils2.setTextColor(editText, 0xFFFFFFFF, 0xFFFFFFFF);
            ViewUtils2.setTextColor(editTextUnit, 0xFFFFFFFF, 0xFFFFFFFF);
        } else {
            ViewUtils2.setTextColor(editText, 0xFF8E939E, 0xFF999999);
            ViewUtils2.setTextColor(editTextUnit, 0xFF8E939E, 0xFF999999);
            // The "other" label needs the darker text color, so it overrides the grey set just
            // above.
            if (showRMB) {
                ViewUtils2.setTextColor(editText, 0xFF040F26, 0xFF999999);
            }
        }
        editText.setSelected(product.isChecked);
    }


    /**
     * 设置绑定
     *
     * @param promotionTv
     * @param product
     */
    private void bindPromotion(TextView promotionTv, QiDouProduct product) {
        // 优惠文案
        if (!CommonUtils.isEmpty(product.sale_promotion)) {
            // Uses the colors from setPromotionStyle; before that call both are 0, which is a
            // transparent color int.
            promotionTv.setVisibility(View.VISIBLE);
            promotionTv.setText(product.sale_promotion);
            promotionTv.setTextColor(textColor);
            ThemeBackgroundUtils.setThemedRoundedBackground(promotionTv, promotionColor, promotionColor, 0, 0, 4, 4);
            // Promotions on unselected cells are drawn at half opacity.
            if (!product.isChecked) {
                promotionTv.setAlpha(0.5f);
            } else {
                promotionTv.setAlpha(1.0f);
            }
        } else {
            promotionTv.setVisibility(View.GONE);
        }
    }

    /**
     * 输入数字时的监听器
     *
     * @param product
     * @param editText
     * @param amountTv
     * @param amountUnit
     */
    private void bindInputWatcher(final QiDouProduct product, final EditText editText, final TextView amountTv, final TextView amountUnit) {
        if (null != editText) {
            editText.addTextChangedListener(new TextWatcher() {
                // Last parsed value kept across events: -1 means no valid number. updateHint reads
                // it after each change.
                int amount = -1;

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    LogUtils2.logDebug("dutingting", "onTextChanged,ischeck:" + product.isChecked);

                    // The check is on the product captured when the watcher was attached, so
                    // typing into the box of an unchecked product changes nothing.
                    if (product.isChecked) {//是选中状态下
                        if (s != null) {
                            // parseIntOr gives -1 for text that is not an integer, such as the
                            // "other" label, so that text is never stored as an amount.
                            amount = ParseUtils.parseIntOr(s.toString(), -1);
                        }

                        if (amount > 0) {
                            // setText inside the watcher re-enters onTextChanged with maxCount,
                            // which passes the check. The cursor is then moved to the end of the
                            // new text.
                            if (amount > maxCount) {
                                editText.setText(String.valueOf(maxCount));
                                editText.setSelection(editText.getText().length());
                                amount = maxCount;
                                if (listener != null) {
                                    listener.onInputOverflow();
                                }
                            }

                            // This product is the one from the tag and shadows the captured one,
                            // so the amount is written to the product currently bound to the box.
                            if (editText.getTag() != null && (editText.getTag() instanceof QiDouProduct)) {
                                QiDouProduct product = (QiDouProduct) editText.getTag();
                                if (product != null) {
                                    // Example: typed 12 with coinRate 100 stores "1200". The (int)
                                    // cast drops any fraction of the rate, so 100.5 acts as 100.
                                    product.amount = String.valueOf(amount * (int) coinRate);
                                    notifyListener(product, false);
                                }
                            }
                        } else if (s == null || s.length() == 0) {
                            notifyListener(null, false);
                        }
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void afterTextChanged(Editable s) {
                    LogUtils2.logDebug("dutingting", "afterTextChanged,ischeck:" + product.isChecked);
                    if (product.isChecked) {//是选中状态下
                        if (null != s) {
                            String amountStr = s.toString();
                            // A lone "0" is removed. The clear fires onTextChanged again with
                            // empty text, which notifies null. A leading zero such as "05" parses
                            // to 5 and is kept.
                            if (1 == amountStr.length() && "0".equals(amountStr)) {
                                s.clear();
                            }
                        }
                        updateHint();
                    }
                }

                /**
                 * 更新提示
                 */
                private void updateHint() {
                    // A positive value shows value times coinRate at 18dp with the unit, for
                    // example 3 shows "300". Otherwise the 14dp hint is shown with no unit.
                    if (null != amountTv && null != amountUnit) {
                        if (amount > 0) {
                            amountTv.setText(String.valueOf(amount * (int) coinRate));
                            amountTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
                            amountUnit.setVisibility(View.VISIBLE);
                        } else {
                            amountTv.setText(activity.getString(R.string.pay_common_qd_edhint));
                            amountTv.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
                            amountUnit.setVisibility(View.GONE);
                        }
                    }
                }
            });
            watcherAdded = true;
        }
    }

    /**
     * 选中某个产品
     *
     * @param product
     */
    public void selectProduct(QiDouProduct product, boolean isUserClick) {
        LogUtils2.logDebug("dutingting", "onItemClick isUserClick:" + isUserClick);

        // Each list element must have a non-null amount, because it is compared with equals.
        // Matching needs both the same amount string and the same index, and every non-match is
        // unchecked.
        if (products != null && product != null) {
            for (QiDouProduct qiDouProduct : products) {
                if (qiDouProduct.amount.equals(product.amount) && qiDouProduct.index == product.index) {
                    qiDouProduct.isChecked = true;
                    notifyListener(qiDouProduct, isUserClick);
                    // For an editable match the listener is called twice: first with the product,
                    // then with null.
                    if (qiDouProduct.canEdit) {
                        notifyListener(null, isUserClick);
                    }
                } else {
                    qiDouProduct.isChecked = false;
                }
            }
        }
        // The redraw happens even when nothing matched or the input was null.
        notifyDataSetChanged();
    }

    /**
     * 设置编辑状态
     *
     * @param isEdit
     */
    public void setEditState(boolean isEdit) {
        // true makes the next selected bind of the editable cell show the hint and an empty box,
        // and false makes it show the stored amount.
        this.hintShown = isEdit;
        editHintShown = isEdit;
    }


    /**
     * 隐藏键盘
     */
    private void hideKeyboard(Activity activity) {
        // Hides the soft keyboard through CommonUtils.hideSoftKeyboard.
        CommonUtils.hideSoftKeyboard(activity);
    }

}
