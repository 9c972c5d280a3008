/*
 * Static, stateless string helpers: null-or-empty checks, millisecond-to-clock formatting,
 * width-limited truncation with an ellipsis, cent-to-yuan conversion, regex match collection and
 * nickname masking. The Formatter in stringForTime is created and closed within one call.
 */
package com.iqiyi.mall.common.util;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Formatter;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 对String进行操作的工具类
 */
public class StringUtils {

    public static boolean isEmpty(String str) {
        return str == null || str.isEmpty();
    }

    /**
     * Prints the time in [HH:]MM:SS format.
     *
     * @param time The time duration to print, in milliseconds.
     * @return The formatted output string.
     */
    public static String stringForTime(int time) {
        StringBuilder formatBuilder = new StringBuilder();
        Formatter formatter = new Formatter(formatBuilder, Locale.getDefault());
        // Milliseconds below a whole second are dropped. For example, 3723000 ms is 3723 s, which
        // is 1 h, 2 min and 3 s, giving "01:02:03"; 65000 ms has no hours and gives "01:05".
        int totalSeconds = time / 1000;

        int seconds = totalSeconds % 60;
        int minutes = (totalSeconds / 60) % 60;
        int hours = totalSeconds / 3600;

        String timestr = hours > 0 ? formatter.format("%02d:%02d:%02d", hours, minutes, seconds).toString()
                : formatter.format("%02d:%02d", minutes, seconds).toString();
        formatter.close();
        return timestr;
    }

    /**
     * @param str 源字符串
     * @return 显示和字数 当2个英文或者1个汉字 都为一个长度 如果超过的部分使用"..."做为代替
     */
    public static String getString(String str, int charNums) {
        if (TextUtils.isEmpty(str))
            return "";
        int result = 0;
        int wordCount = 0;

        for (int i = 0; i < str.length(); i++) {
            // Characters above 255 count as two width units and others as one; the limit is
            // charNums * 2 units.
            if (str.charAt(i) > 255)
                result += 2;
            else
                result++;
            if (result > charNums * 2) {
                wordCount = i;
                break;
            }
        }

        if (wordCount > 0) {
            // Keeps wordCount - 1 characters before the ellipsis. For example, "abcdefg" with
            // charNums 3 passes the limit of 6 at index 6, so "abcde..." is returned. A string
            // within the limit, or one that passes it at index 0, comes back unchanged.
            str = str.substring(0, wordCount - 1) + "...";
        }

        return str;
    }

    public static String coverFenToYuan(int fen) {
        StringBuilder result = new StringBuilder();
        // The remainder becomes two decimal digits: 1234 gives "12.34", 1205 gives "12.05", 1230
        // gives "12.30", and 1200 gives just "12".
        int yu = fen % 100;
        result.append(String.valueOf(fen / 100));
        if (yu != 0) {
            result.append(yu >= 10 ? "." : ".0");
            result.append(yu);
        }
        return result.toString();
    }

    /**
     * @param input      源字符串
     * @param patternStr 匹配规则
     */
    public static List<String> getMatchedString(String input, String patternStr) {
        List<String> list = new ArrayList<>();
        if (!TextUtils.isEmpty(input)) {
            // The pattern is compiled on each call and each match's full text is added in order;
            // empty input gives an empty list without compiling.
            Pattern pattern = Pattern.compile(patternStr);
            Matcher matcher = pattern.matcher(input);

            while (matcher.find()) {
                String result = matcher.group();
                list.add(result);
            }
        }
        return list;
    }

    /**
     * 获取带星号样式的昵称 长度<=2则直接返回 长度>2则变为 首字+***+尾字 的样式
     */
    public static String getNickNameWithStar(String nickName) {
        if (TextUtils.isEmpty(nickName))
            return nickName;
        // For example, "abc" gives "a***c"; names of two characters or fewer stay as they are.
        if (nickName.length() > 2) {
            StringBuilder nick = new StringBuilder();
            nick.append(nickName.charAt(0));
            nick.append("***");
            nick.append(nickName.charAt(nickName.length() - 1));
            nickName = nick.toString();
        }
        return nickName;
    }
}
