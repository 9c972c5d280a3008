/*
 * Receives result rows as a list of string-keyed value maps.
 */
package com.velreren.net.adapter;

import java.util.HashMap;
import java.util.List;

/**
 * 回传结果数据
 */
public interface ListListener {
    void onResult(List<HashMap<String, Object>> mResultList);
}
