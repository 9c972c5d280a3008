/*
 * A RecyclerView adapter that shows marketing items on a cashier result page. In single mode it
 * shows one row with the three-title layout. Otherwise row 0 uses the big-image layout and every
 * later row uses the two-title layout. The caller supplies data with setData, plus the mode and
 * biz id through setters, none of which refreshes the list. Each holder's bind picks its item by
 * position, fills its views and attaches a click listener. The listener opens a web link or a
 * registered biz URL and sends click pingbacks, and some rows also send a show pingback when
 * bound.
 */
package com.iqiyi.commoncashier.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.basepay.config.PayConfig;
import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ResourceManager;
import com.iqiyi.basepay.utils.ShapeUtils;
import com.iqiyi.basepay.utils.ViewUtils2;
import com.iqiyi.basepay.imageloader.ImageLoader;
import com.iqiyi.basepay.info.PayBaseInfoUtils;
import com.iqiyi.basepay.pingback.Pingback2;
import com.iqiyi.basepay.pingback.PingbackSender;
import com.iqiyi.basepay.register.PayRegisteredTask;
import com.iqiyi.commoncashier.R;
import com.iqiyi.commoncashier.model.MarketData;
import com.iqiyi.commoncashier.model.MarketItem;
import com.iqiyi.commoncashier.pingback.CommonCashierPingback;

import java.util.List;

public class MarketAdapter extends RecyclerView.Adapter<MarketAdapter.MarketViewHolder> {

    /**
     * These are the view-type ids that getItemViewType returns and onCreateViewHolder switches on.
     */
    private static final int MARKET_THREE_TITLE = 1000;
    private static final int MARKET_BIG_IMG = 1001;
    private static final int MARKET_TWO_TITLE = 1002;
    private final LayoutInflater inflater;
    /**
     * Every holder's bind receives this whole object, while markets holds its item list
     * separately.
     */
    private MarketData marketData;
    private List<MarketItem> markets;
    private Context context;
    /**
     * Decides the row count, the layouts used, and whether pingbacks name the common or the qidou
     * result page.
     */
    private boolean singleMode;
    /**
     * Sent as bzid in every pingback, and null until setBizId is called.
     */
    private String bizId;


    public MarketAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public int getItemCount() {
        // Single mode reports one row whatever the list size, so three markets give 1, not 3. An
        // empty list also gives 1, but that row binds nothing because bind checks for emptiness.
        if (markets != null) {
            return singleMode ? 1 : markets.size();
        }
        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // Outside single mode, four items give one big-image row at position 0 and three two-title
        // rows.
        if (singleMode) {
            return MARKET_THREE_TITLE;
        }

        if (position == 0) {
            return MARKET_BIG_IMG;
        }
        return MARKET_TWO_TITLE;

    }

    @Override
    public MarketViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        switch (viewType) {
            case MARKET_THREE_TITLE:
                return new MarketThreeTitleViewHolder(parent);
            case MARKET_BIG_IMG:
                return new MarketBigImgViewHolder(parent);
            case MARKET_TWO_TITLE:
                return new MarketTwoTitleViewHolder(parent);
            // getItemViewType returns only the three ids above.
            default:
                throw new IllegalStateException("Invalid view type: " + viewType);

        }
    }

    /**
     * Does nothing when the context or item is missing or H5Link is empty. Otherwise it opens the
     * link in the pay web view.
     */
    private void openH5(MarketItem marketData) {
        boolean canOpenH5 = context != null && marketData != null && !CommonUtils.isEmpty(marketData.H5Link);
        if (canOpenH5) {
            PayConfig.Builder builder = new PayConfig.Builder();
            builder.setSource(marketData.H5Link);
            PayConfig payConfig = builder.build();
            PayBaseInfoUtils.toWebview(context, payConfig);
        }
    }

    /**
     * A null argument or a null list keeps the previous markets list while marketData itself is
     * replaced. No notify call is made, so the caller must refresh the list.
     */
    public void setData(MarketData marketDatas) {
        this.marketData = marketDatas;
        if (marketDatas != null) {
            List<MarketItem> markets = marketDatas.markets;
            if (markets != null) {
                this.markets = markets;

            }
        }
    }

    /**
     * Sends the show event (t=21) twice. The alternate pingback puts bstpValue in bstp. The
     * standard pingback puts bstpValue in business and bizCode in bstp.
     */
    private void sendShowPingback(String block) {

        Pingback2  altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "21");
        altActPingback.addParam("rpage", getPageName());
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", block);
        altActPingback.addParam("bzid", bizId);
        altActPingback.send2();

        Pingback2 pingback = PingbackSender.newPingback();
        pingback.addParam("t", "21");
        pingback.addParam("rpage", getPageName());
        pingback.addParam("business", CommonCashierPingback.bstpValue);
        pingback.addParam("bstp", CommonCashierPingback.bizCode);
        pingback.addParam("block", block);
        pingback.addParam("bzid", bizId);
        pingback.dispatch();
    }

    public void setSingleMode(boolean singleMode) {
        this.singleMode = singleMode;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    @Override
    public void onBindViewHolder(MarketViewHolder holder, int position) {
        // Each holder gets the full data plus its position and picks its own item.
        holder.bind(position, marketData);
    }

    /**
     * The empty bind here lets the adapter call bind on any subtype.
     */
    class MarketViewHolder extends RecyclerView.ViewHolder {

        public MarketViewHolder(View inflate) {
            super(inflate);
        }


        void bind(int position, MarketData data) {

        }
    }


    class MarketBigImgViewHolder extends MarketViewHolder {

        private ImageView imageView;
        private TextView topTitleView;

        public MarketBigImgViewHolder(ViewGroup parent) {

            super(inflater.inflate(R.layout.p_market_big_img, parent, false));
            imageView = itemView.findViewById(R.id.img);
            topTitleView = itemView.findViewById(R.id.toptitle);
        }

        @Override
        void bind(int position, MarketData data) {
            super.bind(position, data);
            if (data == null) return;
            List<MarketItem> markets = data.markets;
            if (markets != null && !markets.isEmpty()) {
                // Reads the adapter's markets field, which setData fills from this same
                // data.markets list.
                MarketItem marketData = MarketAdapter.this.markets.get(position);
                imageView.setTag(marketData.logo_pic);
                ImageLoader.load(imageView);

                if (!CommonUtils.isEmpty(marketData.topTitle)) {
                    topTitleView.setText(marketData.topTitle);
                    topTitleView.setVisibility(View.VISIBLE);
                    ViewUtils2.setTextColorByKey(topTitleView, "color_ff333e53_ffffffff");
                } else {
                    topTitleView.setVisibility(View.GONE);
                }

                // The rseat becomes "cashier_fullsuccess_button1", matching the 1-based numbering
                // that the two-title rows use.
                bindClick(marketData, itemView, "cashier_fullsuccess_button", "cashier_fullsuccess_button" + 1);
            }

        }
    }

    class MarketTwoTitleViewHolder extends MarketViewHolder {

        private ImageView imageView;
        private TextView button;
        private TextView titleView;
        private TextView downTitleView;
        private ImageView subIconView;
        private TextView topTitleView;
        private View backView;

        public MarketTwoTitleViewHolder(ViewGroup parent) {
            super(inflater.inflate(R.layout.p_market_two_title, parent, false));
            imageView = itemView.findViewById(R.id.marketImg);
            button = itemView.findViewById(R.id.marketBtn);
            titleView = itemView.findViewById(R.id.marketTitle);
            downTitleView = itemView.findViewById(R.id.marketDownTitle);
            subIconView = itemView.findViewById(R.id.marketSubIcon);
            backView = itemView.findViewById(R.id.item_back);
            topTitleView = itemView.findViewById(R.id.toptitle);
        }

        @Override
        void bind(int position, MarketData data) {
            super.bind(position, data);
            if (data == null) return;
            List<MarketItem> markets = data.markets;
            if (markets != null && !markets.isEmpty()) {
                MarketItem marketData = data.markets.get(position);
                if (!CommonUtils.isEmpty(marketData.topTitle)) {
                    topTitleView.setText(marketData.topTitle);
                    topTitleView.setVisibility(View.VISIBLE);
                    ViewUtils2.setTextColorByKey(topTitleView, "color_ff333e53_ffffffff");
                } else {
                    topTitleView.setVisibility(View.GONE);
                }

                ShapeUtils.setRoundedCornerBackground(backView, ResourceManager.getInstance().getColor("color_fff9fafa_0affffff"), 2, 2, 2, 2);

                imageView.setTag(marketData.logo_pic);
                ImageLoader.load(imageView);
                button.setText(marketData.btnNane);
                button.setTextColor(Color.WHITE);
                ShapeUtils.setRoundedCornerBackground(button, ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13"), 13, 13, 13, 13);
                titleView.setText(marketData.title);
                ViewUtils2.setTextColorByKey(titleView, "color_ff333e53_ffffffff");
                downTitleView.setText(marketData.des1);
                ViewUtils2.setTextColorByKey(downTitleView, "color_ffadb2ba_75ffffff");
                subIconView.setTag(marketData.tip_pic);
                ImageLoader.load(subIconView);

                // Rows are numbered from 1, so position 2 gives "cashier_fullsuccess_button3".
                bindClick(marketData, itemView, "cashier_fullsuccess_button", "cashier_fullsuccess_button" + (position + 1));

                // The full-success show pingback is tied to the row at position 1 only. Each time
                // that row is bound again, it sends another show event.
                if (position == 1) {
                    sendShowPingback("cashier_fullsuccess_button");
                }
            }
        }
    }

    class MarketThreeTitleViewHolder extends MarketViewHolder {

        private TextView button;
        private TextView titleView;
        private TextView upTitleView;
        private TextView downTitleView;
        private View rootView;

        public MarketThreeTitleViewHolder(ViewGroup parent) {
            super(inflater.inflate(R.layout.p_market_three_title, parent, false));
            button = itemView.findViewById(R.id.marketBtn);
            titleView = itemView.findViewById(R.id.marketTitle);
            upTitleView = itemView.findViewById(R.id.marketUpTitle);
            downTitleView = itemView.findViewById(R.id.marketDownTitle);
            rootView = itemView.findViewById(R.id.root_layout);
        }

        @Override
        void bind(int position, MarketData data) {
            super.bind(position, data);
            if (data == null) return;
            List<MarketItem> markets = data.markets;
            if (markets != null && !markets.isEmpty()) {
                ShapeUtils.setRoundedCornerBackground(rootView, ResourceManager.getInstance().getColor("color_fff9fafa_0affffff"), 2, 2, 2, 2);

                // Single mode reports one row, so position is always 0 here.
                MarketItem marketData = data.markets.get(position);
                button.setText(marketData.btnNane);
                button.setTextColor(Color.WHITE);
                ShapeUtils.setRoundedCornerBackground(button, ResourceManager.getInstance().getColor("color_ffff7e00_ffeb7f13"), 13, 13, 13, 13);
                titleView.setText(marketData.title);
                ViewUtils2.setTextColorByKey(titleView, "color_ff333e53_ffffffff");
                // In this layout des1 is the upper line and des2 the lower, whereas the two-title
                // layout puts des1 in its lower line.
                downTitleView.setText(marketData.des2);
                ViewUtils2.setTextColorByKey(downTitleView, "color_ffadb2ba_75ffffff");
                upTitleView.setText(marketData.des1);
                ViewUtils2.setTextColorByKey(upTitleView, "color_ff333e53_ffffffff");
                bindClick(marketData, itemView, "cashier_halfsuccess_button", "cashier_halfsuccess_button");

                // Sent on every bind, so each rebinding sends another show event.
                sendShowPingback("cashier_halfsuccess_button");
            }
        }
    }


    /**
     * The listener captures the item. Type "h5" opens H5Link, "biz" hands bizData to the
     * registered task, and any other type opens nothing. The click pingback is sent in every case.
     */
    private void bindClick(final MarketItem val, View itemView, String block, String rseat) {
        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (val.type) {
                    case "h5":
                        openH5(val);
                        break;
                    case "biz":
                        openBiz(val);
                        break;
                    default:
                        break;
                }
                sendClickPingback(block, rseat);
            }
        });
    }

    /**
     * Skipped when the context or item is missing or bizData is empty.
     */
    private void openBiz(MarketItem val) {
        boolean canClick = context != null && val != null && !CommonUtils.isEmpty(val.bizData);
        if (canClick) {
            PayRegisteredTask.getInstance().handleUrl(context, val.bizData);
        }
    }

    /**
     * Sends the same pair of pingbacks as sendShowPingback, but with t=20 and the rseat of the
     * clicked row.
     */
    private void sendClickPingback(String block, String rseat) {
        Pingback2 altActPingback = PingbackSender.altActPingback();
        altActPingback.addParam("t", "20");
        altActPingback.addParam("rpage", getPageName());
        altActPingback.addParam("bstp", CommonCashierPingback.bstpValue);
        altActPingback.addParam("block", block);
        altActPingback.addParam("rseat", rseat);
        altActPingback.addParam("bzid", bizId);
        altActPingback.send2();

        Pingback2 pingback = PingbackSender.newPingback();
        pingback.addParam("t", "20");
        pingback.addParam("rpage", getPageName());
        pingback.addParam("business", CommonCashierPingback.bstpValue);
        pingback.addParam("bstp", CommonCashierPingback.bizCode);
        pingback.addParam("block", block);
        pingback.addParam("rseat", rseat);
        pingback.addParam("bzid", bizId);
        pingback.dispatch();
    }

    /**
     * The page follows singleMode, so setSingleMode must be called before binding for pingbacks to
     * name the right page.
     */
    private String getPageName() {
        if (singleMode) {
            return "common_cashier_result";
        } else {
            return "qidou_cashier_result";
        }
    }


}
