/*
 * Shows a bottom dialog where the user picks one value per SKU property of a FanFanGoodsEntity and
 * a quantity, then either adds the chosen SKU to the shopping cart or dismisses and opens a routed
 * page carrying the selection. setGoods stores the goods, and once views exist bindGoodsInfo
 * builds one tag group per property plus a number picker, then seeds the selection, stock and
 * price. Tag clicks toggle entries in goods.mSelectedValuesMap, the shared selection state read by
 * refreshSkuTags, updatePrice, getSelectedSkuId and onClick. A SkuTable built from goods.getSkus()
 * answers the stock, price, quantity and SKU id lookups. The confirm button checks that every
 * property is chosen and that the count fits the picker limits, then performAction dispatches on
 * actionMode; when the panel is hidden, bindGoodsInfo runs that action at once with no user input.
 */
package com.iqiyi.iqmall.fanfan;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.ArrayMap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.iqiyi.iqmall.R;
import com.iqiyi.iqmall.beans.CartNumEntity;
import com.iqiyi.iqmall.beans.CartNumReq;
import com.iqiyi.iqmall.beans.fanfan.FanFanGoodsEntity;
import com.iqiyi.iqmall.net.IQMallNetApi;
import com.iqiyi.iqmall.net.IQMalllNetApiManager;
import com.iqiyi.iqmall.utils.MallRouter;
import com.iqiyi.iqmall.utils.ViewUtils;
import com.iqiyi.mall.common.base.BaseDialogFragment;
import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.config.UserInfoGetter;
import com.iqiyi.mall.common.util.DeviceUtil;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.KeyboardUtil;
import com.iqiyi.mall.common.util.LogUtils;
import com.iqiyi.mall.common.util.NumberUtils;
import com.iqiyi.mall.common.util.StringUtils;
import com.iqiyi.mall.common.util.ToastUtils;
import com.iqiyi.mall.common.view.MallTagsLayout;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import retrofit2.Response;

public class FanFanSkuDialog extends BaseDialogFragment implements View.OnClickListener, FanFanNumberPicker.OnNumberChangeListener {
    /**
     * Decides whether the ll_sku panel is shown; findViews reads it, so it must be set before the
     * view is created. setGoods turns it on for goods that are not single-selection. When it stays
     * false, bindGoodsInfo performs actionMode immediately and onStart removes the background dim.
     */
    public boolean skuPanelVisible = false;
    /**
     * When true, findViews hides the close button, onConfigWindow leaves the window attributes
     * alone, and bindGoodsInfo sizes the SKU scroll view from the measured root height instead of
     * windowHeight.
     */
    protected boolean closeHidden = false;

    protected View closeButton = null;
    protected SimpleDraweeView iconView = null;
    protected TextView infoText = null;
    protected TextView stockText = null;
    protected TextView priceText = null;
    protected TextView totalPriceText = null;
    protected TextView confirmButton = null;
    protected LinearLayout skuContainer = null;
    protected ScrollView skuScrollView = null;
    protected View skuLayout;

    /**
     * 1 means add to cart and 2 means dismiss and report the selection; performAction does nothing
     * for any other value.
     */
    protected int actionMode = 2;
    /**
     * Built once in initSkuSelection from goods.getSkus() and reused on later binds;
     * refreshSkuTags and the single-SKU loop in bindGoodsInfo call it without a null check, so
     * initSkuSelection must have succeeded first.
     */
    protected SkuTable selector;
    /**
     * One layout per property whose value list is non-null, in the order addSkuValueTags was
     * called; refreshSkuTags walks all of them.
     */
    protected List<MallTagsLayout> tagLayouts = new ArrayList<>();
    protected ArrayMap<String, String> selectedProps = new ArrayMap<>();
    protected FanFanNumberPicker numberPicker;

    protected FanFanGoodsEntity goods;
    protected FanFanSkuDialog.OnAddToCartListener listener = null;
    /**
     * Set by onConfigWindow to 70% of the screen height; 0 means it is unknown, and the sizing
     * code then falls back to a fixed dp height.
     */
    int windowHeight = 0;

    /**
     * Quantity the selector reports for the current, possibly partial, selection; refreshSkuTags
     * recomputes it, refreshQuantity passes it to the picker and onClick uses it as an upper
     * bound.
     */
    protected int stock;

    /**
     * Deposit goods show the deposit amount as the main price plus a separate total-price line.
     */
    private boolean isDeposit() {
        return goods != null && goods.isDepositGoods();
    }

    public static FanFanSkuDialog newInstance() {
        return new FanFanSkuDialog();
    }

    /**
     * Resolves the SKU first and silently returns when none is found. Logged-in users are
     * identified by auth cookie and others by device id, and the count defaults to 1 when no
     * picker was built.
     */
    protected void addToCart() {
        String skuId = getSelectedSkuId();
        if (TextUtils.isEmpty(skuId)) return;
        CartNumReq body = new CartNumReq();
        if (UserInfoGetter.getInstance().hasLogin()) {
            body.authcookie = UserInfoGetter.getInstance().getUserAuthCookie();
        } else {
            body.deviceId = DeviceUtil.getDeviceID();
        }
        body.shoppingcartPath = AppConfig.getInstance().getInnerPathB();
        body.skuId = skuId + "";
        body.num = (numberPicker == null? 1 : numberPicker.getCurrentNum()) + "";
        body.odtrk = AppConfig.getInstance().getOdtrk();
        body.odfrm = "fanfan";

        // Disabling confirm blocks a second submit while the request is in flight; both callbacks
        // enable it again.
        confirmButton.setEnabled(false);
        IQMalllNetApiManager.getInstance().getApi(IQMallNetApi.class).addToShoppingCart(body).enqueue(new RetrofitCallback<BaseResponse<CartNumEntity>>() {

            @Override
            public void onFailure(Throwable t) {
                confirmButton.setEnabled(true);
                t.printStackTrace();
                ToastUtils.showText(getActivity(), "");
            }

            @Override
            public void onResponse(Response<BaseResponse<CartNumEntity>> response) {
                // A response can arrive after the fragment is detached, so all UI work is skipped
                // then, including re-enabling the button.
                if (!isAdded()) return;

                confirmButton.setEnabled(true);
                // The dialog closes on every response that gets past the isAdded check. The
                // listener fires only when the HTTP call succeeded and the body reports success;
                // otherwise a toast shows the HTTP message or the body message.
                dismissAllowingStateLoss();
                if (response == null || !response.isSuccessful()) {
                    if (response != null) {
                        ToastUtils.showText(mActivity, response.message());
                    }
                    return;
                }
                if ((response.body() != null && response.body().isSuccess())) {
                    if (listener != null) {
                        listener.onAddedToCart();
                    }
                } else {
                    ToastUtils.showText(mActivity, response.body() == null ? "" : response.body().getMsg());
                }
            }
        });
    }

    /**
     * The dialog registers itself as the change listener so each count change reprices. The
     * initial quantity and limit are parsed from the goods strings, and refreshQuantity later
     * overwrites the quantity with the current stock.
     */
    protected View createNumberPickerView() {
        View view = LayoutInflater.from(mActivity).inflate(R.layout.iqmall_fanfan_view_sku_number_picker, null);
        numberPicker = view.findViewById(R.id.np_number);
        numberPicker.setOnNumberChangeListern(this);
        numberPicker.setQuantity(NumberUtils.parseInteger(goods.getQuantity()));
        numberPicker.setLimitNumber(NumberUtils.parseInteger(goods.getLimitNum()));
        return view;
    }

    /**
     * Adds one row per property, showing its name and its value tags, and appends the number
     * picker last. setSkuPanelExpanded keeps the last child visible, so the picker has to stay at
     * the end.
     */
    protected void addSkuPropViews() {
        if (goods != null && goods.getSkuProps() != null && goods.getSkuProps().size() >= 0) {
            for (FanFanGoodsEntity.SkuProps sp : goods.getSkuProps()) {
                View view = LayoutInflater.from(mActivity).inflate(R.layout.iqmall_fanfan_view_sku_props, null);
                TextView tv = view.findViewById(R.id.tv_sku_name);
                MallTagsLayout mtl = view.findViewById(R.id.mtl_sku);
                tv.setText(sp.getPname());
                addSkuValueTags(sp.getPid(), mtl, sp.getValues());
                skuContainer.addView(view);
            }

            View view = createNumberPickerView();
            skuContainer.addView(view);
        }
    }

    /**
     * The selector path is taken when the property list is non-empty and is not a single property
     * whose value list is missing or has at most one value, or when there are no SKUs at all.
     * Otherwise the first SKU's id is used. For example, props [Color:{Red,Blue}] asks the
     * selector; props [Color:{Red}] with SKUs [A] returns "A"; empty props with SKUs [A,B] also
     * returns "A". The selector path yields null while the selector has not been built.
     */
    protected String getSelectedSkuId() {
        String skuId = null;
        if ((goods.getSkuProps() != null
                && !goods.getSkuProps().isEmpty()
                && (goods.getSkuProps().size() != 1 || (goods.getSkuProps().get(0) != null &&
                goods.getSkuProps().get(0).getValues() != null &&
                goods.getSkuProps().get(0).getValues().size() > 1)))
                || goods.getSkus() == null
                || goods.getSkus().size() <= 0) {
            if (selector != null) {
                skuId = selector.getSkuId(goods.mSelectedValuesMap);
            }
        } else {
            skuId = goods.getSkus().get(0).getId();
        }
        LogUtils.i("", skuId + "");
        return skuId;
    }

    /**
     * The steps run in a fixed order: addSkuPropViews fills tagLayouts, which initSkuSelection's
     * refreshSkuTags walks, and initSkuSelection builds the selector that the single-SKU block
     * below needs.
     */
    protected void bindGoodsInfo() {
        if (goods == null) return;
        FrescoUtil.loadingImage(iconView, goods.getMainImage());
        iconView.setTag(R.id.iqmall_pic_url, goods.getMainImage());

        infoText.setText(goods.getTitle());
        String price = "";
        if (isDeposit()) {
            price = String.format(mActivity.getString(R.string.iqmall_deposit_price), NumberUtils.formatPrice(goods.deposit.deposit));
            priceText.setText(price);
            String totalPrice = String.format(mActivity.getString(R.string.iqmall_total_price), NumberUtils.formatPrice(goods.getPrice()));
            totalPriceText.setText(totalPrice);
            totalPriceText.setVisibility(View.VISIBLE);
        } else {
            // A range is shown only when both min and max are present and differ. For example, min
            // "100" and max "300" use the max-min format; equal values fall back to the single
            // getPrice value.
            price = (!StringUtils.isEmpty(goods.getMaxPrice()) && !StringUtils.isEmpty(goods.getMinPrice()) && !goods.getMaxPrice().equals(goods.getMinPrice())) ? String.format(mActivity.getString(R.string.iqmall_price_max_min), NumberUtils.formatPrice(goods.getMinPrice()), NumberUtils.formatPrice(goods.getMaxPrice())) : String.format(mActivity.getString(R.string.iqmall_rmb), NumberUtils.formatPrice(goods.getPrice()));
            priceText.setText(price);
        }
        // INVISIBLE rather than GONE keeps the stock line's space in the layout.
        stockText.setVisibility(goods.isDisplayStock() ? View.VISIBLE : View.INVISIBLE);

        addSkuPropViews();
        initSkuSelection();

        //singleSelect
        if (goods.getSkuProps() != null && goods.getSkuProps().size() != 0 && goods.getSkus() != null && goods.getSkus().size() == 1) {
            ArrayMap<String, String> selectedValuesMap = new ArrayMap<>();
            for (FanFanGoodsEntity.SkuProps skuProps : goods.getSkuProps()) {
                if (skuProps.getValues() != null) {
                    for (FanFanGoodsEntity.Values values : skuProps.getValues()) {
                        selectedValuesMap.put(values.getParentId(), values.getVid());
                        if (selector.hasStock(selectedValuesMap)) {
                            goods.mSelectedValuesMap.put(values.getParentId(), values.getVid());
                        }
                    }
                }
            }
            refreshSkuTags(false);
            updatePrice();
        }


        // 动态隐藏SKU部分
        if (!skuPanelVisible) {
            // Without a visible panel the user never gets to press confirm, so the action runs
            // now; with the default mode 2 the dialog dismisses and opens the selection page
            // straight away.
            performAction(actionMode);
        } else {
            final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) skuScrollView.getLayoutParams();
            if (closeHidden) {
                // The root has no height until it is laid out, so the subtraction is posted to run
                // after the layout pass.
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        lp.height = rootView.getHeight()
                                - DeviceUtil.dip2px(mActivity, 95)
                                - DeviceUtil.dip2px(mActivity, 50);
                    }
                });
            } else {
                if (windowHeight != 0) {
                    // For example, with a 2000 px screen, onConfigWindow makes windowHeight 1400;
                    // if 185 dp converts to 555 px, the scroll view gets 845 px.
                    lp.height = windowHeight - DeviceUtil.dip2px(mActivity, 185);
                } else {
                    lp.height = DeviceUtil.dip2px(mActivity, 255);
                }
                LogUtils.d(" lp.height = " + lp.height);
            }
        }

        if (confirmButton != null) {
            // The confirm label depends on actionMode and, outside mode 1, on whether the goods
            // take a deposit; setActionMode repeats the same choice.
            if (actionMode == 1) {
                confirmButton.setText("");
            } else {
                if (isDeposit()) {
                    confirmButton.setText("");
                } else {
                    confirmButton.setText("");
                }
            }
        }
    }

    /**
     * Groups that hold a single tag are auto-selected here because refreshSkuTags runs with
     * fromScratch true. Any exception inside the try is logged and swallowed, which leaves the
     * later refresh steps undone.
     */
    public void initSkuSelection() {
        if (goods == null || goods.getSkuProps().size() == 0) return;
        try {
            if (selector == null) {
                selector = SkuTable.create(goods.getSkus());
            }
            selectedProps.clear();
            if (goods.mSkuSelected != null && goods.mSkuSelected.getProps() != null && goods.mSkuSelected.getProps().size() > 0) {
                for (FanFanGoodsEntity.Props prop : goods.mSkuSelected.getProps()) {
                    selectedProps.put(prop.getPid(), prop.getVid());
                }
            }
            refreshSkuTags(true);
            refreshQuantity();
        } catch (Exception e) {
            LogUtils.e(e.getMessage());
        }
    }

    protected void reportSelection() {
        String skuId = getSelectedSkuId();
        if (TextUtils.isEmpty(skuId)) return;
        // The page argument is the SKU id, count and odtrk joined by colons; for example SKU "88"
        // with count 2 gives "88:2:" followed by the odtrk value.
        MallRouter.openPage(getContext(), "", skuId + ":" + (numberPicker == null? 1 : numberPicker.getCurrentNum()) + ":" + AppConfig.getInstance().getOdtrk());
    }

    /** 改变商品的价格 */
    protected void updatePrice() {
        String price;
        int priceInt = -1;
        // A selector price is used only once every property has a value. For example, with 2
        // properties and 1 chosen, the range or base price is shown. A selector result of -1 means
        // no price was found and leaves the price text empty.
        if (selector != null && goods.mSelectedValuesMap.size() > 0 && goods.mSelectedValuesMap.size() == goods.getSkuProps().size()) {
            priceInt = selector.getPrice(goods.mSelectedValuesMap);
            if (-1 != priceInt) {
                price = String.format(mActivity.getString(R.string.iqmall_rmb), NumberUtils.formatPrice(String.valueOf(priceInt)));
            } else {
                price = "";
            }
        } else {
            priceInt = -1;
            price = (!StringUtils.isEmpty(goods.getMaxPrice()) && !StringUtils.isEmpty(goods.getMinPrice()) && !goods.getMaxPrice().equals(goods.getMinPrice())) ? String.format(mActivity.getString(R.string.iqmall_price_max_min), NumberUtils.formatPrice(goods.getMinPrice()), NumberUtils.formatPrice(goods.getMaxPrice())) : String.format(mActivity.getString(R.string.iqmall_rmb), NumberUtils.formatPrice(goods.getPrice()));
        }
        // For deposit goods the main line always shows the deposit. The total line uses the
        // selected SKU price, or the parsed goods price when there is no full selection or the
        // selector gave -1.
        if (isDeposit()) {
            if (priceInt == -1) {
                priceInt = NumberUtils.parseInteger(goods.getPrice());
            }
            price = String.format(mActivity.getString(R.string.iqmall_deposit_price), NumberUtils.formatPrice(goods.deposit.deposit));
            priceText.setText(price);
            String totalPrice;
            totalPrice = String.format(mActivity.getString(R.string.iqmall_total_price), NumberUtils.formatPrice(String.valueOf(priceInt)));
            totalPriceText.setText(totalPrice);
            totalPriceText.setVisibility(View.VISIBLE);
        } else {
            priceText.setText(price);
        }
    }

    /** 刷新数量显示 */
    protected void refreshQuantity() {
        // The picker's quantity is capped by the stock that refreshSkuTags computed, so this has
        // to run after it.
        numberPicker.setQuantity(stock);
        if (stockText != null && goods.isDisplayStock()) {
            stockText.setText(stock + "");
        }
        updatePrice();
    }

    /**
     * 设置是否直接呈现标签组（颜色、尺码等）
     *
     * @param expanded 是否展示SKU标签和数量选择
     */
    protected void setSkuPanelExpanded(boolean expanded) {
        // The expanded height uses the same formula as bindGoodsInfo; the collapsed height is a
        // fixed 70 dp, which leaves room mainly for the picker while the keyboard is up.
        final LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) skuScrollView.getLayoutParams();
        if (expanded) {
            if (windowHeight != 0) {
                lp.height = windowHeight - DeviceUtil.dip2px(mActivity, 185);
            } else {
                lp.height = DeviceUtil.dip2px(mActivity, 255);
            }
        } else {
            lp.height = DeviceUtil.dip2px(mActivity, 70);
        }
        skuScrollView.setLayoutParams(lp);

        // 最后一个子视图（数量选择器）始终显示
        if (skuContainer == null) return;
        final int childCount = skuContainer.getChildCount();
        // With zero or one child there is nothing besides the picker to hide.
        if(1 >= childCount) return;
        for (int i = 0; i < childCount; i++) {
            if (i == childCount - 1) continue;
            View child = skuContainer.getChildAt(i);
            child.setVisibility(expanded ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    protected void findViews(View rootView) {
        skuLayout = rootView.findViewById(R.id.ll_sku);
        skuLayout.setVisibility(skuPanelVisible? View.VISIBLE:View.GONE);
        skuScrollView = rootView.findViewById(R.id.sv_sku);
        iconView = rootView.findViewById(R.id.sdv_icon);
        iconView.setOnClickListener(this);

        closeButton = rootView.findViewById(R.id.iv_close);
        if (closeHidden) {
            closeButton.setVisibility(View.GONE);
        }
        infoText = rootView.findViewById(R.id.tv_info);
        priceText = rootView.findViewById(R.id.tv_price);
        totalPriceText = rootView.findViewById(R.id.tv_total_price);
        skuContainer = rootView.findViewById(R.id.ll_sku_container);
        confirmButton = rootView.findViewById(R.id.tv_confirm);

        closeButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        stockText = rootView.findViewById(R.id.tv_quantity);
        final int inSizeSpacing = DeviceUtil.dip2px(mActivity, 10);
        // When the keyboard opens, the panel collapses so the picker field stays in view. When it
        // closes, the panel expands, scrolls to the bottom after 200 ms so the last child (the
        // picker) is visible, and commits any typed count.
        KeyboardUtil.setEventListener(this.rootView, new KeyboardUtil.KeyboardVisibilityEventListener() {
            @Override
            public void onVisibilityChanged(boolean isOpen) {
                if (skuLayout == null) {
                    return;
                }
                if (isOpen) {
                    setSkuPanelExpanded(false);
                } else {
                    setSkuPanelExpanded(true);
                    skuScrollView.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            skuScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                        }
                    }, 200);
                    if(null != numberPicker)
                        numberPicker.commitInputNum();
                }
            }
        });
        bindGoodsInfo();
    }

    /**
     * If views do not exist yet, only the field changes and bindGoodsInfo applies the label later.
     */
    public void setActionMode(int actionMode) {
        this.actionMode = actionMode;
        if (confirmButton != null) {
            if (actionMode == 1) {
                confirmButton.setText("");
            } else {
                if (isDeposit()) {
                    confirmButton.setText("");
                } else {
                    confirmButton.setText("");
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.iv_close) {
            dismissAllowingStateLoss();
        } else if (view.getId() == R.id.tv_confirm) {
            // Lists the names of the unselected properties. For example, with Color chosen and
            // Size not, the toast is the tip followed by " Size".
            if (goods.mSelectedValuesMap.size() < goods.getSkuProps().size()) {
                List<String> unSelectTags = new ArrayList<>();
                for (FanFanGoodsEntity.SkuProps sp : goods.getSkuProps()) {
                    if (goods.mSelectedValuesMap.containsKey(sp.getPid())) continue;
                    unSelectTags.add(sp.getPname());
                }
                if (unSelectTags.size() > 0) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(mActivity.getString(R.string.iqmall_un_select_tag_tip));
                    for (String tag : unSelectTags) {
                        sb.append(" " + tag);
                    }
                    ToastUtils.showText(mActivity, sb.toString());
                }
                return;
            }
            int num = numberPicker.getCurrentNum();
            // A count over the picker limit or over the current stock shows a toast and resets the
            // picker to its limit.
            if (num > numberPicker.getLimitNum() || num > stock) {
                ToastUtils.showText(getContext(), R.string.not_exceed_number);
                numberPicker.setCurrentNum(numberPicker.getLimitNum());
                return;
            }

            if (num < numberPicker.getMinNum()) {
                ToastUtils.showText(getContext(), R.string.not_under_number);
                numberPicker.setCurrentNum(numberPicker.getMinNum());
                return;
            }
            performAction(actionMode);
        } else if (view.getId() == R.id.sdv_icon) {
            try {
                String originImage = (String) view.getTag(R.id.iqmall_pic_url);
                if (TextUtils.isEmpty(originImage)) {
                    return;
                }

                // Linked sets keep first-seen order and drop duplicates; the URL and label sets
                // are deduplicated separately.
                Set<String> urls = new LinkedHashSet<>();
                Set<CharSequence> displays = new LinkedHashSet<>();
                if (goods.getSkuProps() != null && !goods.getSkuProps().isEmpty()) {
                    for (FanFanGoodsEntity.SkuProps skuProps : goods.getSkuProps()) {
                        if (skuProps == null || skuProps.getValues() == null || skuProps.getValues().isEmpty()) {
                            continue;
                        }
                        for (FanFanGoodsEntity.Values value : skuProps.getValues()) {
                            if (value == null || TextUtils.isEmpty(value.getImageUrl())) {
                                continue;
                            }
                            urls.add(value.getImageUrl());
                            displays.add(value.getValue());
                        }
                    }
                }

                List<String> _urls = null;
                List<CharSequence> _displays = null;
                // When no property value has an image, the preview holds only the currently shown
                // image, labeled as the goods style.
                if (urls.isEmpty()) {
                    _urls = new ArrayList<>();
                    _urls.add(originImage);

                    _displays =  new ArrayList<>();
                    _displays.add(mActivity.getString(R.string.iqmall_style_of_goods));
                } else {
                    _urls = new ArrayList<>(urls);
                    _displays = new ArrayList<>(displays);
                }
                // The main image is put first when absent, so the preview always includes it.
                if (!_urls.contains(goods.getMainImage())) {
                    _urls.add(0, goods.getMainImage());
                    _displays.add(0, mActivity.getString(R.string.iqmall_style_of_goods));
                }

                // Opens the preview at the image currently on the icon. For example, [main, red,
                // blue] with the icon showing blue gives index 2.
                int selectedIndex = _urls.indexOf(originImage);
                MallRouter.openImagePreview(getActivity(), selectedIndex, _urls, _displays,
                        "", ViewUtils.getViewLocation(iconView));
            } catch (Exception e) {
                e.printStackTrace();
                LogUtils.e(e.getMessage());
            }
        }
    }

    @Override
    protected void onConfigWindow() {
        if(closeHidden) return;

        Window window = getDialog().getWindow();
        if (window == null) return;

        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN |
                WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.BOTTOM;

        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        windowHeight = DeviceUtil.getScreenHeight();
        if (windowHeight != 0) {
        	lp.height =  windowHeight = (int)(windowHeight * 0.7);
        } else {
        	lp.height =  ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        LogUtils.d("dlg height = " + lp.height);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NO_TITLE, R.style.iqmall_Sku_Dialog);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Drops the keyboard listener that findViews registered on the same root view.
        KeyboardUtil.removeEventListener(rootView);
    }

    @Override
    public void onStart() {
        super.onStart();
        // A hidden panel dialog performs its action without user input, so its background is not
        // dimmed.
        if(!skuPanelVisible && null != getDialog()) {
            Window window = getDialog().getWindow();
            if (window == null) return;

            WindowManager.LayoutParams lp = window.getAttributes();
            lp.dimAmount = 0;
            window.setAttributes(lp);
        }
    }

    @Override
    protected int provideLayoutResId() {
        return R.layout.iqmall_fanfan_dialog_fragment_goods_sku_panel;
    }

    @Override
    public void onNumberChanged(int number) {
        // Any count change repaints the price lines.
        updatePrice();
    }

    public void setOnAddToCartListener(FanFanSkuDialog.OnAddToCartListener listener) {
        this.listener = listener;
    }

    // ==============================================
    //
    // SKU逻辑
    //
    // ==============================================


    public void setGoods(FanFanGoodsEntity goods){
        // Goods that are not single-selection switch the panel on; this method never switches it
        // back off. Binding happens here only when the view exists and the fragment is attached;
        // otherwise findViews binds later.
        this.goods = goods;
        if(null != goods && !goods.isSkuSingleSelection()){
            skuPanelVisible = true;
        }
        if(null != rootView && isAdded())
            bindGoodsInfo();
    }

    /**
     * 更新标签选中、可点击状态
     */
    private void refreshSkuTags(boolean fromScratch) {
        // For each group, the real selection is copied into a scratch map. Each tag then
        // overwrites its group's entry in the scratch map, and the tag is enabled only if the
        // selector reports stock for that combination. For example, with Color Red chosen, Size S
        // is probed as {Color:Red, Size:S}. The icon shows the image of the last selected value
        // that has one, or the main image.
        String url = "";

        for (int i = 0; i < tagLayouts.size(); i++) {
            MallTagsLayout mallTagsLayout = tagLayouts.get(i);
            int childCount = mallTagsLayout.getChildCount();
            // A fresh copy per group keeps the probes from changing the real selection in
            // goods.mSelectedValuesMap.
            ArrayMap<String, String> selectedValuesMap = new ArrayMap<>();
            Set<String> keySet = goods.mSelectedValuesMap.keySet();
            for (String key : keySet) {
                selectedValuesMap.put(key, goods.mSelectedValuesMap.get(key));
            }
            // 遍历其中一个标签组的各个标签
            for (int j = 0; j < childCount; j++) {
                View view = mallTagsLayout.getChildAt(j);
                FanFanGoodsEntity.Values values = (FanFanGoodsEntity.Values) view.getTag();
                // 当前标签组内仅此单个标签且为初始化时，默认选中
                if (childCount == 1 && fromScratch) {
                    // 设置选中
                    view.setSelected(true);
                    goods.mSelectedValuesMap.put(values.getParentId(), values.getVid());
                } else {
                    boolean selected = isValueSelected(values);
                    if (selected && !TextUtils.isEmpty(values.getImageUrl())) {
                        url = values.getImageUrl();
                    }
                    view.setSelected(selected);
                }

                // 更新一个标签组内各个标签可点击状态
                selectedValuesMap.put(values.getParentId(), values.getVid());
                // Disabled tags stay visible but cannot be clicked.
                boolean hasStock = selector.hasStock(selectedValuesMap);
                view.setEnabled(hasStock);
            }
        }

        url = TextUtils.isEmpty(url) ? goods.getMainImage() : url;
        FrescoUtil.loadingImage(iconView, url);
        iconView.setTag(R.id.iqmall_pic_url, url);

        // Stock is read for the current selection even when it is partial; the value the selector
        // returns then is what the picker and the confirm check use.
        stock = selector.getQuantity(goods.mSelectedValuesMap);
    }

    private boolean isValueSelected(FanFanGoodsEntity.Values v) {
        // True only when the tag's property currently maps to this tag's vid.
        return goods.mSelectedValuesMap.containsKey(v.getParentId()) && goods.mSelectedValuesMap.get(v.getParentId()).equals(v.getVid());
    }

    /**
     * Each value gets a TextView tagged with the value object itself. The value is stamped with
     * parentId so click and refresh code know its group, which mutates the goods entity. A null
     * value list returns before the layout is added to tagLayouts.
     */
    protected void addSkuValueTags(String parentId, MallTagsLayout mallTagsLayout, List<FanFanGoodsEntity.Values> values) {
        if (values == null || values.size() < 0 || mallTagsLayout == null) {
            return;
        }
        for (FanFanGoodsEntity.Values value : values) {
            TextView tv = new TextView(mActivity);
            tv.setText(value.getValue());
            tv.setBackgroundResource(R.drawable.iqmall_fanfan_selector_product_sku_btn_bg);
            tv.setTextColor(mActivity.getResources().getColorStateList(R.color.iqmall_fanfan_selector_product_sku_text_color));
            value.setParentId(parentId);
            tv.setTag(value);
            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FanFanGoodsEntity.Values item = (FanFanGoodsEntity.Values) v.getTag();
                    if (item == null) {
                        return;
                    }

                    // Clicking the selected tag clears that property; clicking any other tag
                    // replaces the property's value. Tags, stock and price are then recomputed.
                    if (goods.mSelectedValuesMap.containsKey(item.getParentId()) && goods.mSelectedValuesMap.get(item.getParentId()).equals(item.getVid())) {
                        goods.mSelectedValuesMap.remove(item.getParentId());
                    } else {
                        goods.mSelectedValuesMap.put(item.getParentId(), item.getVid());
                    }
                    refreshSkuTags(false);
                    refreshQuantity();
                }
            });
            tv.setPadding(DeviceUtil.dip2px(mActivity, 10), 0, DeviceUtil.dip2px(mActivity, 10), 0);
            tv.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
            tv.setMinimumHeight(DeviceUtil.dip2px(mActivity, 28));
            MallTagsLayout.LayoutParams lp = new MallTagsLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            lp.setHorizontalSpacing(DeviceUtil.dip2px(mActivity, 10));
            lp.setVerticalSpacing(DeviceUtil.dip2px(mActivity, 10));
            tv.setLayoutParams(lp);
            mallTagsLayout.addView(tv);
        }
        tagLayouts.add(mallTagsLayout);
    }


    /**
     * Fired only after the cart request succeeds both at HTTP level and in the response body.
     */
    public interface OnAddToCartListener {

        /** 添加购物车完成回调（成功） */
        void onAddedToCart();
    }

    /**
     * Called from the confirm button after validation, and from bindGoodsInfo when the panel is
     * hidden. Mode 2 dismisses before reporting, so the routed page opens after the dialog closes.
     */
    public void performAction(int actionMode) {
        if (1 == actionMode) {
            addToCart();
        } else if (2 == actionMode) {
            dismissAllowingStateLoss();
            reportSelection();
        }
    }
}
