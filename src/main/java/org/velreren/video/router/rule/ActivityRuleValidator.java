/*
 * Checks a route rule string: every extracted key that starts with a colon must consist of the
 * colon, an optional type letter i, f, l, d or s, and an alphanumeric name in braces, and no name
 * may appear twice. Keys without a colon are not checked; an empty url or any failed check is
 * logged and returns false.
 */
package org.velreren.video.router.rule;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.velreren.video.router.utils.LogUtils3;
import org.velreren.video.router.utils.RuleParser;

public class ActivityRuleValidator extends RouteRuleBuilder {

    public static boolean isValidRule(String url) {
        if (TextUtils.isEmpty(url)) {
            LogUtils3.warn("ActivityRouteRuleBuilder is ActivityRuleValide: url is empty!");
            return false;
        }
        // E.g. ":i{id}" and ":{name}" match, while ":x{id}", ":i{}" and ":i{a_b}" do not.
        Pattern pattern = Pattern.compile(":[iflds]?\\{[a-zA-Z0-9]+\\}");
        List<String> keys = RuleParser.extractKeys(url);
        List<String> processedKeys = new ArrayList<>();
        for (String key : keys) {
            if (key.startsWith(":")) {
                Matcher matcher = pattern.matcher(key);
                if (!matcher.matches()) {
                    LogUtils3.warn("the key format not match :%s", key);
                    return false;
                }
                // Only the name in braces is compared, so ":i{id}" and ":s{id}" are duplicates.
                String name = key.substring(key.indexOf('{') + 1, key.length() - 1);
                if (processedKeys.contains(name)) {
                    LogUtils3.warn("the key is duplicated:%s", key);
                    return false;
                } else {
                    processedKeys.add(name);
                }
            }
        }
        return true;
    }
}
