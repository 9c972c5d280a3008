/*
 * Builds a MarketData from the newMarket answer: the code from the top level, then one MarketItem
 * per object in data.markets, in array order. After the loop, the first item's ten fields are
 * copied onto the MarketData itself, so a caller that shows a single entry can read the model
 * directly.
 */
package com.iqiyi.commoncashier.parser;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.commoncashier.model.MarketData;
import com.iqiyi.commoncashier.model.MarketItem;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * cashier/newMarket: the entries of data.markets; the first entry's texts also go on the data.
 */
public class MarketDataParser extends PayBaseParser<MarketData> {

    @Override
    public MarketData parse(JSONObject json) {
        MarketData model = new MarketData();
        model.code = readString(json, "code");
        JSONObject data = readObj(json, "data");
        // A missing data object and a missing markets array both leave markets empty instead of
        // failing.
        JSONArray markets = data != null ? readArr(data, "markets") : null;
        if (markets != null) {
            for (int i = 0; i < markets.length(); i++) {
                JSONObject obj = readObj(markets, i);
                // Entries that are not objects are skipped, so the list can be shorter than the
                // array; for example, an array holding one object and one number gives a single
                // item.
                if (obj == null) {
                    continue;
                }
                MarketItem item = new MarketItem();
                item.type = readString(obj, "type");
                item.title = readString(obj, "title");
                item.topTitle = readString(obj, "top_title");
                item.des1 = readString(obj, "des1");
                item.des2 = readString(obj, "des2");
                item.btnNane = readString(obj, "btn_name");
                item.logo_pic = readString(obj, "logo_pic");
                item.tip_pic = readString(obj, "tip_pic");
                item.H5Link = readString(obj, "h5_link");
                item.bizData = readString(obj, "biz_data");
                model.markets.add(item);
            }
        }
        // With no entries, the top-level fields keep their empty defaults.
        if (!model.markets.isEmpty()) {
            MarketItem first = model.markets.get(0);
            model.type = first.type;
            model.title = first.title;
            model.topTitle = first.topTitle;
            model.des1 = first.des1;
            model.des2 = first.des2;
            model.btnNane = first.btnNane;
            model.logo_pic = first.logo_pic;
            model.tip_pic = first.tip_pic;
            model.H5Link = first.H5Link;
            model.bizData = first.bizData;
        }
        return model;
    }
}
