package org.velreren.video.router.utils;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.List;
import java.util.Map;

import org.velreren.video.router.dynamic.DynamicConfig;
import org.velreren.video.router.registry.RegistryBean;

/**
 * Fills the Intent of a resolved route: the values of the rule's ":" segments, the URL, the
 * QYIntent's extras and data, and a dynamic config's registry parameters.
 */
public class IntentUtils {

    public static final String KEY_URL = "key_router_url";

    /**
     * Puts each ":x{name}" segment of the rule as extra "name" with the URL's value there
     * (x: i int, l long, f float, d double, s or none String).
     */
    public static void applyRoute(String rule, String url, Intent intent) {
        List<String> keys = RuleParser.getPath(rule);
        List<String> values = RuleParser.getPath(url);
        for (int i = 0; i < keys.size() && i < values.size(); i++) {
            String key = keys.get(i);
            if (!key.startsWith(":")) {
                continue;
            }
            int open = key.indexOf('{');
            int close = key.lastIndexOf('}');
            if (open < 0 || close <= open) {
                continue;
            }
            String name = key.substring(open + 1, close);
            String type = key.substring(1, open);
            String value = values.get(i);
            try {
                switch (type) {
                    case "i":
                        intent.putExtra(name, Integer.parseInt(value));
                        break;
                    case "l":
                        intent.putExtra(name, Long.parseLong(value));
                        break;
                    case "f":
                        intent.putExtra(name, Float.parseFloat(value));
                        break;
                    case "d":
                        intent.putExtra(name, Double.parseDouble(value));
                        break;
                    default:
                        intent.putExtra(name, value);
                        break;
                }
            } catch (NumberFormatException e) {
                intent.putExtra(name, value);
            }
        }
    }

    public static void applyUrl(String url, Intent intent) {
        if (!TextUtils.isEmpty(url)) {
            intent.putExtra(KEY_URL, url);
        }
    }

    public static void applyExtras(Bundle extras, Intent intent) {
        if (extras != null && !extras.isEmpty()) {
            intent.putExtras(extras);
        }
    }

    public static void applyData(Uri data, Intent intent) {
        if (data != null) {
            intent.setData(data);
        }
    }

    /** Puts the registry's parameter maps and the config's scheme on the intent. */
    public static void applyConfig(RegistryBean bean, DynamicConfig config, Intent intent) {
        if (config != null && !TextUtils.isEmpty(config.scheme)) {
            intent.putExtra(KEY_URL, config.scheme);
        }
        if (bean == null) {
            return;
        }
        putAll(bean.bizParamsMap, intent);
        putAll(bean.bizDynamicParamsMap, intent);
        putAll(bean.bizExtendParamsMap, intent);
        putAll(bean.bizStatisticsMap, intent);
    }

    private static void putAll(Map<String, String> map, Intent intent) {
        if (map == null) {
            return;
        }
        for (Map.Entry<String, String> e : map.entrySet()) {
            intent.putExtra(e.getKey(), e.getValue());
        }
    }
}
