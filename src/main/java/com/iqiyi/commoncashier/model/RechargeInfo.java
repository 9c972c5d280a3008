/*
 * Parses a recharge response into fields read from its "data" object: amount options, pay
 * channels, description lines, limits and wallet details. The amount list always ends with one
 * editable custom entry, whether or not the server sent user_defined. Channels are kept only when
 * isSupportPayType finds their pay_type in ChannelCodes.SDK_CHANNEL_CODES. Each list field is
 * created even when its array is missing or empty.
 */
package com.iqiyi.commoncashier.model;

import com.iqiyi.payment.channel.StringArrayUtil;
import com.iqiyi.payment.channel.codes.ChannelCodes;
import com.iqiyi.payment.paytype.models.PayType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class RechargeInfo implements Serializable {

    public String code;//状态码
    public String msg;
    public String cashier_type;
    public String rest_balance;
    public String banner;
    public ArrayList<QiDouProduct> amount_list;
    public List<PayType> channel_list;
    public List<String> product_description;
    public int show_mobile_recharge;// 是否显示手机充值
    public boolean market_display = false;  //是否展示营销位
    public String walletInfo;
    public WalletInfo mWalletInfo;
    public RechargeLimit rechargeLimit;

    public RechargeInfo(JSONObject json) {
        this.banner = "";
        this.parse(json);
    }

    /**
     * The result depends only on whether the pay type is in the SDK channel code list.
     */
    private static boolean isSupportPayType(String channelPayType, String cashierType) {
        return StringArrayUtil.containsString(channelPayType, ChannelCodes.SDK_CHANNEL_CODES);
    }

    private void parse(JSONObject json) {
        code = json.optString("code");
        msg = json.optString("msg");

        JSONObject data = json.optJSONObject("data");
        cashier_type = data.optString("cashier_type");
        rest_balance = data.optString("rest_balance");
        banner = data.optString("banner");

        if ("true".equalsIgnoreCase(data.optString("market_display"))) {
            market_display = true;
        } else {
            market_display = false;
        }


        JSONArray amountList = data.optJSONArray("amount_list");
        amount_list = new ArrayList<QiDouProduct>();
        // Non-object entries are skipped, but each kept product records its position in the JSON
        // array, so indexes can have gaps where entries were skipped.
        if (amountList != null && amountList.length() > 0) {
            for (int i = 0, length = amountList.length(); i < length; i++) {
                JSONObject temp = amountList.optJSONObject(i);
                if (temp != null) {
                    amount_list.add(parseQidouOrder(temp, i));
                }
            }
        }
        //amount_list 始终有自定义充值
        JSONObject userDefined = data.optJSONObject("user_defined");
        // The custom entry goes after the fixed amounts; with three fixed amounts it gets index 3.
        QiDouProduct customProductTemp;
        if (userDefined != null) {
            customProductTemp = parseQidouOrder(userDefined, amount_list.size());
        } else {
            customProductTemp = new QiDouProduct();
        }
        // These are set on both paths, so the custom entry is editable and its index matches its
        // position even when it was built from defaults.
        customProductTemp.canEdit = true;
        customProductTemp.index = amount_list.size();
        amount_list.add(customProductTemp);


        JSONArray channelList = data.optJSONArray("channel_list");
        channel_list = new ArrayList<PayType>();
        if (channelList != null && channelList.length() > 0) {
            for (int i = 0, length = channelList.length(); i < length; i++) {
                JSONObject temp = channelList.optJSONObject(i);
                String code = temp.optString("pay_type");
                if (!isSupportPayType(code, cashier_type)) {
                    continue;
                }
                PayType payType = new PayType();
                payType.name = temp.optString("channel_name");
                payType.payType = code;
                payType.recommend = temp.optString("checked");
                payType.sort = temp.optInt("by_sort");
                payType.cardId = temp.optString("card_id");
                payType.iconUrl = temp.optString("icon_url");
                // -1 stands for no balance sent, keeping it apart from a balance of zero.
                if (temp.has("balance")) {
                    payType.balance = temp.optLong("balance");
                } else {
                    payType.balance = -1L;
                }
                payType.acctLimit = temp.optLong("acctLimit");
                channel_list.add(payType);
            }
        }

        JSONArray qidouDesc = data.optJSONArray("product_description");
        product_description = new ArrayList<String>();
        if (qidouDesc != null && qidouDesc.length() > 0) {
            for (int i = 0, length = qidouDesc.length(); i < length; i++) {
                product_description.add(qidouDesc.optString(i));
            }
        }

        show_mobile_recharge = data.optInt("show_mobile_recharge");
        // rechargeLimit stays null when recharge_limit is absent, and RechargeLimitHelper then
        // uses its defaults.
        JSONObject rechargeLimitObj = data.optJSONObject("recharge_limit");
        if (rechargeLimitObj != null) {
            rechargeLimit = new RechargeLimit();
            rechargeLimit.maxLimit = rechargeLimitObj.optInt("maxLimit");
            rechargeLimit.minLimit = rechargeLimitObj.optInt("minLimit");
        }
        JSONObject walletInfoObj = data.optJSONObject("wallet_info");
        if (walletInfoObj != null) {
            // Both the raw JSON text and the parsed fingerprint flag are kept; with no wallet_info
            // both stay null.
            walletInfo = walletInfoObj.toString();
            mWalletInfo = new WalletInfo();
            mWalletInfo.isFingerprintOpen = walletInfoObj.optString("is_fp_open");
        }
    }

    /**
     * Missing keys take defaults: amount "-1", checked "0", sort 0, and an empty sale_promotion
     * from optString.
     */
    private QiDouProduct parseQidouOrder(JSONObject temp, int index) {
        QiDouProduct order = new QiDouProduct();
        order.amount = temp.optString("amount", "-1");
        order.checked = temp.optString("checked", "0");
        order.bySort = temp.optInt("by_sort", 0);
        order.sale_promotion = temp.optString("sale_promotion");
        order.index = index;
        return order;
    }

    public static class WalletInfo implements Serializable {
        public String isFingerprintOpen = "";
    }
}
