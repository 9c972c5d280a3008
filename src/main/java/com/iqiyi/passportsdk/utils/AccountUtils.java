package com.iqiyi.passportsdk.utils;

import com.iqiyi.passportsdk.bean.SportMergeBean;
import com.iqiyi.psdk.base.session.UserSession;

import org.json.JSONObject;

/**
 * An account check that answers "merge with the sports account first" (P02040): its data (the
 * merge token and type, the account's phone and area) and what the user typed are kept as the
 * session's merge bean, which the merge login then sends.
 */
public class AccountUtils {

    public static void handleAccountMerge(JSONObject data, String account, String areaCode) {
        SportMergeBean bean = new SportMergeBean();
        if (data != null) {
            bean.mergeConfirmToken = data.optString("merge_confirm_token");
            bean.mergeConfirmType = data.optInt("merge_confirm_type");
            bean.cellPhoneNum = data.optString("cellphoneNumber");
            bean.areaCode = data.optString("area_code");
        }
        bean.userEnterPhoneNum = account;
        bean.userEnterAreaCode = areaCode;
        UserSession.getInstance().setMergeBean(bean);
    }
}
