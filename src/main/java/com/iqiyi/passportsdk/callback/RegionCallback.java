package com.iqiyi.passportsdk.callback;

import com.iqiyi.passportsdk.bean.Region;

import java.util.List;
import java.util.Map;

/** The area-code list: its sections ("local", "areas", "hotareas") or a failure. */
public interface RegionCallback {

    void onSuccess(Map<String, List<Region>> regions);

    void onFailed();
}
