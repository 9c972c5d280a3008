/*
 * String-valued visit record that adds per-parameter overrides on top of the base value and
 * default. addExtra appends a one-entry map, getExtraValue scans these in insertion order, and the
 * first map holding the parameter wins. Strategy 2 makes getValue and getExtraValue return the
 * default. isParamAllowed is the inverse of having an override: after addExtra("u", "x"), "u" is
 * refused while "v" is allowed when hasInputParams is set.
 */
package com.velreren.baselib.privacy.visit;

import android.text.TextUtils;

import com.velreren.baselib.privacy.IndicatorView;

import org.velreren.android.corejar.debug.DebugLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 隐私权限访问记录的字符串类型实现类
 */
public final class StringVisitRecord extends BaseVisitRecord implements VisitRecord {
    /**
     * Each entry is a one-key map added by addExtra, kept in insertion order.
     */
    private volatile List<Map<String, String>> extras = new ArrayList<>();//[Map]需要定制对多个字符串的输入参数的判断时使用
    private volatile String value;//[String]字符串类型返回值
    private volatile String defaultValue;//[String]字符串类型返回值为默认值时的值

    /**
     * 构造函数
     * @param visit 访问点标识
     * @param permission 权限标识
     * @param hasInputParams 是否需要检测方法的输入参数
     * @param intervalLevel 间隔时间等级
     * @param defaultValue 默认值
     */
    public StringVisitRecord(String visit, String permission,
                      boolean hasInputParams, int intervalLevel, String defaultValue){
        this.intervalLevel = intervalLevel;
        this.defaultValue = defaultValue;
        this.visit = visit;
        this.permission = permission;
        this.hasInputParams = hasInputParams;
    }

    /**
     * 获取访问的值，值为 null 时返回 ""
     * @return 访问的值，值的策略为2时返回默认值
     */
    public String getValue() {
        if (DebugLog.isDebug()){
            DebugLog.logInfo("PrivacyApi", this);
        }
        // With strategy 2 the default is returned as is, even when it is null.
        if (valueStrategy == 2)
            return defaultValue;

        // A null value is replaced by "" and stored, so later reads and toString also show "".
        if (value == null)
            value = "";
        return value;
    }

    @Override
    public String toString(){
        return new StringBuilder()
                .append("[visit: ")
                .append(visit)
                .append("], ")
                .append("valueStrategy=")
                .append(IndicatorView.getValueStrategyName(valueStrategy))
                .append(", hasInputParams=")
                .append(hasInputParams)
                .append(", value=")
                .append(value)
                .append(", extrasValue=")
                .append(extras)
                .append(", defaultValue=")
                .append(defaultValue)
                .append(", intervalLevel=")
                .append(intervalLevel)
                .append(", timeStamp=")
                .append(timeStamp)
                .append(", callNumber=")
                .append(callNumber)
                .append(", readWithPermission=")
                .append(readWithPermission)
                .append(", permission=")
                .append(permission)
                .toString();
    }

    /**
     * 获取指定输入参数时的值
     * @param user 输入参数
     * @return 该参数对应的值，未配置时返回默认值
     */
    public String getExtraValue(String user){
        if (DebugLog.isDebug()){
            DebugLog.logInfo("PrivacyApi", this);
        }
        if (valueStrategy == 2)
            return defaultValue;

        // Scans in insertion order, so if addExtra was called twice for one parameter, the earlier
        // value shadows the later one.
        for (Map<String, String> it : extras){
            if (it != null && it.containsKey(user))
                return it.get(user);
        }
        // A parameter with no entry, including null or "", which addExtra never stores, falls back
        // to the default.
        return defaultValue;
    }

    /**
     * 设置基础类型值
     * @param value 值
     */
    public void setValue(String value){
        this.value = value;
    }

    /**
     * 添加一个输入参数以及对应的值
     * @param user 输入参数
     * @param value 指定的值
     */
    public void addExtra(String user, String value){
        // Empty or null parameters are ignored, since no lookup could usefully hit them.
        if (!TextUtils.isEmpty(user)) {
            Map<String, String> map = new HashMap<>();
            // A null value is stored as is, so getExtraValue then returns null for that parameter
            // instead of the default.
            map.put(user, value);
            extras.add(map);
        }
    }

    @Override
    public boolean isParamAllowed(String param) {
        // False when checks are off or the parameter is empty, and also for any parameter that has
        // an override in extras.
        if (!hasInputParams || TextUtils.isEmpty(param))
            return false;

        for (Map<String, String> it : extras){
            if (it != null && it.containsKey(param))
                return false;
        }
        return true;
    }
}
