package com.iqiyi.passportsdk.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * The binding of one social account type (29 WeChat, 4 QQ) to the signed-in account, as the
 * bind-info answer lists it; items is the last list read, which the account settings show. A bind
 * or unbind the server wants verified first leaves its token in snsBindToken / snsUnBindToken.
 */
public class SnsBindInfo {
    public static List<SnsBindInfo> items = new ArrayList<>();
    public static String snsBindToken;
    public static String snsUnBindToken;

    public int type;
    public boolean bound;
    public String nickname;

    /** Marks the listed item of that type as bound or not after a verified bind or unbind. */
    public static void updateVerifyState(int type, boolean bound) {
        for (SnsBindInfo item : items) {
            if (item.type == type) {
                item.bound = bound;
            }
        }
    }
}
