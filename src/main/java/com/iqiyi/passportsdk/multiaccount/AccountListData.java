package com.iqiyi.passportsdk.multiaccount;

import java.util.ArrayList;
import java.util.List;

/**
 * The other accounts of a multi-account answer that the switch dialog lists: a tip over the list
 * and, for each account, its uid, shown name and bound phone.
 */
public class AccountListData {
    public String tip;
    public List<AccountItem> accounts = new ArrayList<>();

    public static class AccountItem {
        public String uid;
        public String name;
        public String phone;
        public String areaCode;
    }
}
