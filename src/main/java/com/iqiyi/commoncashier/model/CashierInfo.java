/*
 * Builds a cashier model from a JSON response. parse reads the top-level code and msg. When a
 * "data" object is present, it also fills expiry, price, display texts, pay types, wallet details
 * and activity copy. Pay types whose code is not among the known channel codes are dropped. Once
 * the list is built, resortPaytypeList pushes a disabled entry to the end. The constructor sets
 * defaults before calling parse, so those fields keep them when "data" is absent.
 */
package com.iqiyi.commoncashier.model;

import com.iqiyi.basepay.utils.CommonUtils;
import com.iqiyi.basepay.utils.ParseUtils;
import com.iqiyi.basepay.parser.PayBaseModel;
import com.iqiyi.payment.channel.StringArrayUtil;
import com.iqiyi.payment.channel.codes.ChannelCodes;
import com.iqiyi.payment.paytype.models.PayType;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CashierInfo extends PayBaseModel implements Serializable {

    public String code = "";
    public String msg = "";
    public Long expire_time;
    public String no_expire_time;
    public String subject;
    public Long fee;
    public String exit_tip;
    public List<PayType> payTypes;
    /**
     * Set by parse to 1 when cashier_type is "sign", 2 when it is "common_sign", and 0 for any
     * other or missing value.
     */
    public int isFreeDut;
    public boolean market_display;
    public String productDescription;
    public String productDiscountDescription;
    /**
     * Raw JSON text of wallet_info, kept next to the parsed mWalletInfo; both stay null when the
     * response has no wallet_info.
     */
    public String walletInfo;
    public CashierActivityInfo cashierActivityInfo;
    /**
     * Set by parse to the qrCodeExpire value times 1000, or to 60000 when that value is empty.
     */
    public int qrCodeExpire;
    public WalletInfo mWalletInfo;

    public CashierInfo(JSONObject jSONObject) {
        expire_time = Long.valueOf(0L);
        no_expire_time = "";
        subject = "";
        fee = Long.valueOf(0L);
        exit_tip = "";
        payTypes = null;
        isFreeDut = 0;
        market_display = false;
        parse(jSONObject);
    }

    // Moves the pay type lacking balance to the end of the list
    private void resortPaytypeList() {
        // Nothing is reordered with fewer than two entries, and a null list means no pay_type_list
        // was parsed.
        if (payTypes == null || payTypes.size() < 2) {
            return;
        }
        int maxSort = 0;
        int lackOfCardIndex = -1;
        // One pass finds the largest sort value and the index of the last entry flagged as lacking
        // balance. The largest value is never below 0, since maxSort starts there. If several
        // entries are flagged, only the last one is moved.
        for (int i = 0; i < payTypes.size(); i++) {
            if (payTypes.get(i).sort > maxSort) {
                maxSort = payTypes.get(i).sort;
            }
            if (payTypes.get(i).lackOfBanlance) {
                lackOfCardIndex = i;
            }
        }
        if (lackOfCardIndex > -1) {
            PayType lackOfBalanceCard = payTypes.get(lackOfCardIndex);
            // A sort one above the maximum keeps the moved entry last if the list is later ordered
            // by sort; for example, sorts 1, 3, 2 give it 4.
            lackOfBalanceCard.sort = maxSort + 1;
            // The entry is appended before its old slot is removed. The old index stays valid
            // because it is below the new size, so the list keeps the same entries with that one
            // at the end.
            payTypes.add(lackOfBalanceCard);
            payTypes.remove(lackOfCardIndex);
        }
    }

    public CashierInfo parse(JSONObject json) {
        code = readString(json, "code");
        msg = readString(json, "msg");
        JSONObject data = readObj(json, "data");
        if (data != null) {
            expire_time = readLong(data, "expire_time");
            // Only the string "true", in any letter case, turns the marketing flag on; a missing
            // key or any other value leaves it off.
            if ("true".equalsIgnoreCase(readString(data, "market_display"))) {
                market_display = true;
            } else {
                market_display = false;
            }
            no_expire_time = readString(data, "no_expire_time", "");
            subject = readString(data, "subject");
            String cashierType = readString(data, "cashier_type");
            if ("sign".equalsIgnoreCase(cashierType)) {
                isFreeDut = 1;
            } else if ("common_sign".equalsIgnoreCase(cashierType)) {
                isFreeDut = 2;
            } else {
                isFreeDut = 0;
            }
            fee = readLong(data, "fee");
            exit_tip = readString(data, "exit_tip");
            // The value is read as text and multiplied by 1000, so "30" gives 30000. An empty
            // value gives 60000, and 60 is the fallback passed to parseIntOr.
            String qrCodeExpireStr = data.optString("qrCodeExpire");
            if (!CommonUtils.isEmpty(qrCodeExpireStr)) {
                qrCodeExpire = ParseUtils.parseIntOr(qrCodeExpireStr, 60) * 1000;
            } else {
                qrCodeExpire = 60000;
            }

            productDescription = readString(data, "productDescription");
            productDiscountDescription = readString(data, "productDiscountDescription");
            JSONArray payTypeList = readArr(data, "pay_type_list");
            if (payTypeList != null) {
                payTypes = new ArrayList<PayType>();
                for (int i = 0; i < payTypeList.length(); i++) {
                    JSONObject item = payTypeList.optJSONObject(i);
                    // Items that are not objects, or whose pay_type is not in
                    // ChannelCodes.ALL_CHANNEL_CODES, are skipped. payTypes can therefore be
                    // empty, but it is non-null whenever pay_type_list exists.
                    if (item != null
                            && StringArrayUtil.containsString(readString(item, "pay_type"), ChannelCodes.ALL_CHANNEL_CODES)) {
                        PayType payType = new PayType();
                        payType.sort = readInt(item, "bySort");
                        payType.is_hide = readString(item, "is_hide");
                        payType.exPromotion = readString(item, "exPromotion");
                        payType.name = readString(item, "displayed_name");
                        payType.promotion = readString(item, "promotion");
                        payType.payType = readString(item, "pay_type");
                        payType.recommend = readString(item, "is_checked");
                        payType.cardId = readString(item, "card_id");
                        payType.iconUrl = readString(item, "icon_url");

                        payType.hasGift = readBoolean(item, "has_gift", false);
                        payType.giftMsg = readString(item, "gift_msg");
                        payType.hasOff = readBoolean(item, "has_off", false);
                        payType.offPrice = readLong(item, "off_price");

                        // -1 marks that the server sent no balance, keeping it apart from a real
                        // balance of zero.
                        if (item.has("balance")) {
                            payType.balance = readLong(item, "balance");
                        } else {
                            payType.balance = -1L;
                        }

                        // A disabled channel is flagged as lacking balance and its checked state
                        // is forced to "0", so it is not preselected. resortPaytypeList then moves
                        // it to the end.
                        if ("true".equalsIgnoreCase(readString(item, "disable"))) {
                            payType.lackOfBanlance = true;
                            payType.recommend = "0";
                        } else {
                            payType.lackOfBanlance = false;
                        }
                        payTypes.add(payType);
                    }
                }
                // Runs only after every item has been added, because it needs the whole list to
                // find the maximum sort.
                resortPaytypeList();
            }

            JSONObject walletInfoObj = readObj(data, "wallet_info");
            if (walletInfoObj != null) {
                walletInfo = walletInfoObj.toString();
                mWalletInfo = new WalletInfo();
                mWalletInfo.isFingerprintOpen = readString(walletInfoObj, "is_fp_open");
            }

            JSONObject cashierActivityInfoObj = data.optJSONObject("cashierActivityInfo");
            if (cashierActivityInfoObj != null) {
                cashierActivityInfo = new CashierActivityInfo();
                cashierActivityInfo.activityCopy = readString(cashierActivityInfoObj, "activityCopy");
                cashierActivityInfo.activityTitle = readString(cashierActivityInfoObj, "activityTitle");
                cashierActivityInfo.cashierCopy = readString(cashierActivityInfoObj, "cashierCopy");
                cashierActivityInfo.activityGiveUpCopy = readString(cashierActivityInfoObj, "activityGiveUpCopy");
                cashierActivityInfo.activityContinueCopy = readString(cashierActivityInfoObj, "activityContinueCopy");
                cashierActivityInfo.activityImg = readString(cashierActivityInfoObj, "activityImg");
                cashierActivityInfo.buttonColor = readString(cashierActivityInfoObj, "buttonColor");
            }
        }
        return this;
    }

    public static class CashierActivityInfo implements Serializable {
        public String cashierCopy = "";
        public String activityTitle = "";
        public String activityCopy = "";
        public String activityGiveUpCopy = "";
        public String activityContinueCopy = "";
        public String activityImg = "";
        public String buttonColor = "";
    }

    public static class WalletInfo implements Serializable {
        public String isFingerprintOpen = "";
    }
}
