package com.velreren.baselib.privacy;

/**
 * Names the value strategies of a privacy visit record (2: the default value is answered).
 */
public class IndicatorView {

    public static String getValueStrategyName(int valueStrategy) {
        switch (valueStrategy) {
            case 2:
                return "DEFAULT_VALUE";
            default:
                return "REAL_VALUE(" + valueStrategy + ")";
        }
    }
}
