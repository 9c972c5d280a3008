package com.iqiyi.passportsdk.bean;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A nickname the passport server recommends when the one typed is taken or refused (get_nick_rec
 * answer, data: [{nickname, pingbackTag}]); the nickname page lists them and sends the tag of the
 * one picked with its pingback.
 */
public class NickRecommend {
    public String nickname;
    public String pingbackTag;

    /** Reads the recommendations of the answer's data array (none for null); items without a nickname are skipped. */
    public static List<NickRecommend> parseList(JSONArray array) {
        List<NickRecommend> list = new ArrayList<>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null && item.optString("nickname").length() > 0) {
                NickRecommend nick = new NickRecommend();
                nick.nickname = item.optString("nickname");
                nick.pingbackTag = item.optString("pingbackTag");
                list.add(nick);
            }
        }
        return list;
    }
}
