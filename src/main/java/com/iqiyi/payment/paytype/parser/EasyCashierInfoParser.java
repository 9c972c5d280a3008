/*
 * Turns the easy cashier JSON response into an EasyCashierInfo whose productMap holds one
 * ComProduct per key of the data object. For each product, parseProduct keeps only pay types whose
 * pay_type is a known channel code. resortPaytypeList then moves an option that is short of
 * balance to the end. After that, foldPaytypeList puts hidden options after visible ones, keeps
 * one checked option and appends a fold row. Folding runs on the already resorted list, so a
 * short-of-balance option that is also hidden ends up in the folded tail.
 */
package com.iqiyi.payment.paytype.parser;

import com.iqiyi.basepay.parser.PayBaseParser;
import com.iqiyi.payment.channel.StringArrayUtil;
import com.iqiyi.payment.channel.codes.ChannelCodes;
import com.iqiyi.payment.paytype.models.EasyCashierInfo;
import com.iqiyi.payment.paytype.models.PayType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class EasyCashierInfoParser extends PayBaseParser<EasyCashierInfo> {

    /**
     * payTypes is only assigned when pay_type_list is present; otherwise the product keeps
     * whatever ComProduct starts with.
     */
    private EasyCashierInfo.ComProduct parseProduct(JSONObject object) {

        final EasyCashierInfo.ComProduct product = new EasyCashierInfo.ComProduct();
        product.productCode = object.optString("productCode");
        product.cashier_type = object.optString("cashier_type");

        product.off_price = object.optLong("off_price");

        // wallet_info is kept as raw JSON text, and the fingerprint flag is read from it.
        JSONObject walletObj = readObj(object, "wallet_info");
        if(walletObj != null) {
            product.walletInfo = walletObj.toString();
            product.isFingerprintOpen = readString(walletObj, "is_fp_open");
        }

        JSONArray items = readArr(object, "pay_type_list");

        if (items != null) {
            product.payTypes = new ArrayList<PayType>();
            for (int i = 0; i < items.length(); i++) {
                JSONObject payTypeObj = items.optJSONObject(i);

                // Entries that are not objects, or whose pay_type is outside
                // ChannelCodes.ALL_CHANNEL_CODES, are dropped.
                if (payTypeObj != null && StringArrayUtil.containsString(readString(payTypeObj, "pay_type"), ChannelCodes.ALL_CHANNEL_CODES)) {
                    PayType pt = new PayType();
                    pt.sort = readInt(payTypeObj, "bySort");
                    pt.is_hide = readString(payTypeObj, "is_hide");
                    pt.exPromotion = readString(payTypeObj, "exPromotion");
                    pt.name = readString(payTypeObj,"displayed_name");
                    pt.promotion = readString(payTypeObj, "promotion");
                    pt.payType = readString(payTypeObj,"pay_type");
                    pt.recommend = readString(payTypeObj, "is_checked");
                    pt.cardId = readString(payTypeObj, "card_id");
                    pt.iconUrl = readString(payTypeObj, "icon_url");

                    // off_price is only read when has_off is true; otherwise hasOff is false and
                    // offPrice is 0.
                    boolean hasOff = readBoolean(payTypeObj, "has_off", false);
                    if (hasOff) {
                        pt.hasOff = true;
                        pt.offPrice = readLong(payTypeObj, "off_price");
                    } else {
                        pt.hasOff = false;
                        pt.offPrice = 0L;
                    }

                    // A disable value of "true", in any letter case, marks the option short of
                    // balance and clears its checked flag.
                    if ("true".equalsIgnoreCase(readString(payTypeObj, "disable"))) {
                        pt.lackOfBanlance = true;
                        pt.recommend = "0";
                    } else {
                        pt.lackOfBanlance = false;
                    }

                    // Each parsed option starts as a normal row; only the synthetic fold row uses
                    // viewtype 2.
                    pt.viewtype = 1;
                    product.payTypes.add(pt);
                }
            }
            //计算"余额不足状态时"排列的重排
            product.payTypes = resortPaytypeList(product.payTypes);

            //收起分类列表
            product.payTypes = foldPaytypeList(product.payTypes);
        }

        return product;
    }

    /**
     * Splits the list into visible options and hidden ("1") ones, keeping each group's order. It
     * returns the visible ones, then the hidden ones, then one fold row when anything is hidden.
     * Example: [A hidden, B, C checked] becomes [B, C checked, A, fold row].
     */
    private List<PayType> foldPaytypeList(List<PayType> paytypeList) {
        List<PayType> showPaytypeList = new ArrayList<PayType>();
        List<PayType> foldPaytypeList = new ArrayList<PayType>();


        for (int idx = 0; idx < paytypeList.size(); idx++) {
            if ("1".equals(paytypeList.get(idx).is_hide)) {
                paytypeList.get(idx).recommend = "0";   //去除折叠列表中的选中标
                foldPaytypeList.add(paytypeList.get(idx));
            } else {
                showPaytypeList.add(paytypeList.get(idx));
            }
        }

        // Only the first visible option with recommend "1" stays checked. If none is checked,
        // index 0 is checked, and an empty visible list checks nothing. Example: flags 0,1,1 end
        // as 0,1,0.
        int checkedIndex = 0;
        for (int idx = 0; idx < showPaytypeList.size(); idx++) {
            if ("1".equals(showPaytypeList.get(idx).recommend)) {
                checkedIndex = idx;
                break;
            }
        }
        for (int idx = 0; idx < showPaytypeList.size(); idx++) {
            if (checkedIndex == idx) {
                showPaytypeList.get(idx).recommend = "1";
            } else {
                showPaytypeList.get(idx).recommend = "0";
            }
        }


        List<PayType> ptList = new ArrayList<PayType>();
        ptList.addAll(showPaytypeList);

        if(foldPaytypeList.size() > 0) {
            ptList.addAll(foldPaytypeList);
            // The fold row carries no pay data: viewtype 2 marks it, and is_hide "0" keeps it
            // among the shown rows.
            PayType foldItem = new PayType();
            foldItem.viewtype = 2;
            foldItem.is_hide = "0";
            ptList.add(foldItem);
        }

        return ptList;
    }

    /**
     * Moves the last option flagged lackOfBanlance to the end and gives it a sort one above the
     * largest sort seen; the max starts at 0, so sorts below 1 give it a sort of 1. Lists with
     * fewer than two items are returned untouched.
     */
    private List<PayType> resortPaytypeList(List<PayType> paytypeList) {

        if (paytypeList == null || paytypeList.size() < 2)
            return paytypeList;

        //余额不足的支付方式移到列表末尾
        int maxPosition = 0;
        int lackBalancePtIndex = -1;

        for(int idx = 0; idx < paytypeList.size(); idx++) {
            if(paytypeList.get(idx).sort > maxPosition) {
                maxPosition = paytypeList.get(idx).sort;
            }

            if(paytypeList.get(idx).lackOfBanlance) {
                lackBalancePtIndex = idx;
            }
        }

        // Appending before removing keeps lackBalancePtIndex valid: the original slot is removed
        // and the appended reference stays at the end. Example: sorts [3, 5, 2] with index 0
        // flagged become [5, 2, 6].
        if(lackBalancePtIndex > -1) {
            PayType pt = paytypeList.get(lackBalancePtIndex);
            pt.sort = maxPosition + 1;
            paytypeList.add(pt);
            paytypeList.remove(lackBalancePtIndex);
        }

        return paytypeList;
    }


    /**
     * Returns null when data is missing or not an object. Otherwise each key of data whose value
     * is an object becomes a productMap entry, and other values are skipped.
     */
    @Override
    public EasyCashierInfo parse(JSONObject jsonObject) {

        EasyCashierInfo info = new EasyCashierInfo();
        info.code = jsonObject.optString("code");
        info.msg = jsonObject.optString("msg");

        JSONObject data = jsonObject.optJSONObject("data");
        if (data != null) {

            info.productMap = new HashMap<String, EasyCashierInfo.ComProduct>();

            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String code = keys.next();
                JSONObject productObj = data.optJSONObject(code);

                if (productObj != null) {
                    EasyCashierInfo.ComProduct product = parseProduct(productObj);
                    info.productMap.put(code, product);
                }
            }

        } else {
            return null;
        }

        return info;
    }

}
