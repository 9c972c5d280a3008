/*
 * Shows the countries and areas fetched from the passport service and returns the one the user
 * taps to the caller. fetchPageData shows loading and starts the request. A non-empty response
 * clears and refills the shared areas list on the UI thread, with hot areas first and the rest
 * grouped by key. AreaAdapter holds that same list instance, so it is only changed in place and
 * followed by notifyDataSetChanged.
 */
package com.iqiyi.mall.fanfan.ui.activity.login;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.iqiyi.mall.common.base.FFBaseActivity;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.ui.adapter.AreaAdapter;
import com.iqiyi.passportsdk.api.PManagerSms;
import com.iqiyi.passportsdk.api.Passport;
import com.iqiyi.passportsdk.config.PAreas;
import com.iqiyi.passportsdk.config.PCountry;
import com.iqiyi.passportsdk.request.requestbody.PPostAreaCode;
import com.iqiyi.passportsdk.request.responsebody.PResponse;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

@Route(path = "/app/ACTIVITY_AREA_SELECT")
public class FFAreaSelectActivity extends FFBaseActivity {

    private static final String TAG = FFLoginActivity.class.getSimpleName();
    private RecyclerView recyclerView;
    private AreaAdapter areaAdapter;
    private List<PAreas> areas;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_area_select);
        setTitle(R.string.country_or_area);
    }

    private void requestAreaCode() {
        PPostAreaCode.PReqBody body = new PPostAreaCode.PReqBody();
        body.enable_oversea = "1";
        body.local = "0";
        // The list change and adapter refresh are posted with runOnUiThread so they run on the
        // thread that owns the RecyclerView, whatever thread delivers this callback; hideLoading
        // runs whether or not data came back.
        Passport.INSTANCE.getAreaCode(body, new PManagerSms.IAreaCode() {
            @Override
            public void onResult(PResponse<PPostAreaCode.PRespBody> pRespBodyPResponse) {
                if (pRespBodyPResponse != null) {
                    final PPostAreaCode.PRespBody respBody = pRespBodyPResponse.data;
                    // A null response, null data or an empty areas list leaves the current list as
                    // it is.
                    if (respBody != null && respBody.areas != null && respBody.areas.size() > 0) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                areas.clear();
                                // Hot areas, when present, become one extra group placed ahead of
                                // the sorted groups, keyed by the normal_areas string.
                                if (respBody.hotareas != null && respBody.hotareas.size() > 0) {
                                    String hotareasKey = getString(R.string.normal_areas);
                                    List<PCountry> hotareasValue = respBody.hotareas;
                                    PAreas areasItem = new PAreas();
                                    areasItem.key = hotareasKey;
                                    areasItem.value = hotareasValue;
                                    areas.add(areasItem);
                                }
                                areas.addAll(groupByKey(respBody.areas));
                                areaAdapter.notifyDataSetChanged();
                            }
                        });
                    }
                }
                hideLoading();
            }

            @Override
            public void onFailed(Throwable e) {
                hideLoading();
                Log.e(TAG, "requestAreaCode:" + e.getMessage());
            }
        });
    }

    @Override
    public void initParams() {
        areas = new ArrayList<>();
    }

    @Override
    public void findViewByIds(View parent) {
        recyclerView = parent.findViewById(R.id.rv_areas);
        // The adapter keeps this list object, so areas must already have been created by
        // initParams when this runs.
        areaAdapter = new AreaAdapter(this, areas);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(areaAdapter);
    }

    @Override
    public void addListener() {
        areaAdapter.setOnAreaClickListener(new AreaAdapter.OnAreaClickListener() {
            @Override
            public void onAreaClick(String area, String areaCode) {
                Intent intent = new Intent();
                intent.putExtra("areaName", area);
                intent.putExtra("areaCode", areaCode);
                // RESULT_FIRST_USER and the "areaName" and "areaCode" extras are what FFLoginActivity
                // checks for in onActivityResult.
                setResult(RESULT_FIRST_USER, intent);
                finish();
            }
        });
    }

    @Override
    public void fetchPageData() {
        showLoading();
        requestAreaCode();
    }

    /**
     * Sorts the list in place by key so equal keys sit next to each other, then walks it once.
     * Each entry's countries are appended to the last kept group when the keys match; otherwise
     * the entry starts a new group. For keys B, A, B the sorted order is A, B, B, and the result
     * is groups A and B, with B's value list holding both B entries' countries. The first entry of
     * each key is reused, so its value list is modified. Empty input gives an empty result.
     */
    private List<PAreas> groupByKey(List<PAreas> areas) {
        Collections.sort(areas, new AreaKeyComparator());
        List<PAreas> pAreas = new ArrayList<>();

        for (PAreas pArea : areas) {
            // True once at least one group exists, so the first entry always starts a group.
            if (pAreas.size() - 1 >= 0) {
                PAreas item = pAreas.get(pAreas.size() - 1);
                String key = item.key;
                if (key.equals(pArea.key)) {
                    item.value.addAll(pArea.value);
                } else {
                    pAreas.add(pArea);
                }
            } else {
                pAreas.add(pArea);
            }
        }
        return pAreas;
    }

    /**
     * Orders entries by key with String.compareTo and reduces its result to -1, 0 or 1. Keys must
     * be non-null, since compareTo and equals are called on them.
     */
    private class AreaKeyComparator implements Comparator {

        @Override
        public int compare(Object o1, Object o2) {
            return compareAreas((PAreas) o1, (PAreas) o2);
        }

        public int compareAreas(PAreas areas1, PAreas areas2) {
            if (areas1.key.compareTo(areas2.key) > 0) {
                return 1;
            }
            if (areas1.key.compareTo(areas2.key) == 0) {
                return 0;
            }
            return -1;
        }
    }
}
