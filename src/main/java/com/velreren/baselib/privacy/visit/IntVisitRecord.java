/*
 * Int-valued visit record that stores a real value and a default; getValue returns the default
 * whenever the inherited value strategy is 2. isParamAllowed checks input parameters against the
 * extras list, so a parameter that appears as a key in any map there is refused.
 */
package com.velreren.baselib.privacy.visit;

import android.text.TextUtils;

import com.velreren.baselib.privacy.IndicatorView;

import org.velreren.android.corejar.debug.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 隐私权限访问记录的数字类型实现类
 */
public final class IntVisitRecord extends BaseVisitRecord {
    /**
     * Any map that contains a parameter as a key makes isParamAllowed reject that parameter; the
     * list starts empty.
     */
    private volatile List<Map<String, Integer>> extras = new ArrayList<>();//[Map]需要定制对数字类型字段的输入参数的判断时使用
    private volatile int value;//[int]数字类型返回值
    private volatile int defaultValue;//[int]数字类型返回值为默认值时的值

    /**
     * 构造函数
     * @param visit 访问点标识
     * @param permission 权限标识
     * @param hasInputParams 是否需要检测方法的输入参数
     * @param intervalLevel 间隔时间等级
     * @param defaultValue 默认值
     */
    public IntVisitRecord(String visit, String permission,
             boolean hasInputParams, int intervalLevel, int defaultValue){
        // valueStrategy and value keep their defaults of 0 until the setters are called, so
        // getValue first returns 0, not defaultValue.
        this.intervalLevel = intervalLevel;
        this.defaultValue = defaultValue;
        this.visit = visit;
        this.permission = permission;
        this.hasInputParams = hasInputParams;
    }

    /**
     * 获取访问的值
     * @return 访问的值，值的策略为2时返回默认值
     */
    public int getValue() {
        // In debug builds each read logs the whole record through toString.
        if (DebugLog.isDebug()){
            DebugLog.logInfo("PrivacyApi", this);
        }
        // Strategy 2 overrides any value set through setValue.
        if (valueStrategy == 2)
            return defaultValue;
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
     * 设置基础类型值
     * @param value 值
     */
    public void setValue(int value){
        this.value = value;
    }

    @Override
    public boolean isParamAllowed(String param) {
        // False when parameter checking is off or the parameter is empty; with checking on, an
        // empty extras list and param "a", the loop finds nothing and returns true.
        if (!hasInputParams || TextUtils.isEmpty(param))
            return false;

        for (Map<String, Integer> it : extras){
            if (it != null && it.containsKey(param))
                return false;
        }
        return true;
    }
}
