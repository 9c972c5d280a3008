/*
 * Shows a selectable list of phone area-code regions, filled from a cached server response, from a
 * fresh request or from a fixed fallback list. onCreate picks the layout and lite style from the
 * "KEY_STYLE" extra. Then initViews creates the views and empty lists, loadOverseasRegions fills
 * the fallback list, and requestRegions obtains the data. Every data path ends in onRegionsLoaded,
 * which assigns the located, hot and area lists and calls showRegionList to merge them into one
 * adapter list and feed the index bar. The no-network panel retries the load through onClick.
 */
package org.velreren.android.video.ui.account.areacode;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.iqiyi.passportsdk.bean.Region;
import com.iqiyi.passportsdk.callback.RegionCallback;
import com.iqiyi.passportsdk.iface.parser.RegionParser;
import com.iqiyi.passportsdk.config.LightColors;
import com.iqiyi.passportsdk.config.ThemeManager;
import com.iqiyi.passportsdk.utils.PassportUtils;
import com.iqiyi.psdk.base.AppContext;
import com.iqiyi.psdk.base.iface.PassportBusinessApi;
import com.iqiyi.psdk.base.prefs.PassportPrefs;
import com.iqiyi.psdk.base.prefs.StringUtils2;
import com.iqiyi.psdk.baseui.R;

import passport.ui.core.areacode.AreaCodeAdapter;
import passport.ui.core.areacode.AreaCodeDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeSet;

import org.json.JSONException;
import org.json.JSONObject;
import org.velreren.android.video.ui.account.base.PBActivity;

import psdk.view.IndexBar;
import psdk.view.PTB;

public class AreaCodeListActivity extends PBActivity implements View.OnClickListener {

    /**
     * 默认地区的区号及对应的拼音
     */
    public static final String[] AREA_CODES = {"86", "886", "852", "853"};
    /**
     * Parallel to AREA_CODES by index: loadOverseasRegions pairs entry i of both arrays with the
     * i-th region name resource and upper-cases the pinyin.
     */
    public static final String[] REGION_PINYIN = {"zhongguodalu", "taiwan", "xianggang", "aomen"};

    private TextView sideBarHintView;
    private RecyclerView recyclerView; //区号列表展示的recycleview

    private LinearLayoutManager layoutManager;
    private AreaCodeAdapter adapter; //RecyclerView的Adapter
    /**
     * Rows in display order: located regions first, then hot regions, then the area regions sorted
     * by pinyin.
     */
    private List<Region> allRegions; //Recycleview的数据
    private List<Region> hotRegions; //热门地区
    private List<Region> localRegions; //当前地区
    /**
     * The fallback list built from resources; onRegionsLoaded also uses it as the hot list when no
     * server data arrives.
     */
    private List<Region> overseasRegions; //默认地区

    private List<Region> areaRegions;
    /**
     * A TreeSet keeps the section keys unique and sorted, so the index bar gets each pinyin once,
     * in ascending order.
     */
    private TreeSet<String> sectionLetters; //区号列表的首字母索引
    private IndexBar indexBar; //A~Z OverlayView

    private RelativeLayout errorLayout;
    private RelativeLayout notNetworkLayout;
    private AreaCodeDecoration itemDecoration;
    private int areaType;
    private boolean fullScreen;
    private boolean liteStyle;

    /**
     * 判断本地缓存的区号数据是否在十五天有效期内
     *
     * @return false：1.没有缓存的区号数据；2.缓存已经过期
     */
    private boolean hasValidCachedRegions() {
        long time = PassportPrefs.getAreaCodeMsgRecordTime();
        long sendMsgTime = System.currentTimeMillis() - time;

        // 1,296,000,000 ms is fifteen days, so a response recorded sixteen days ago is refused
        // even if the stored message is present.
        if (sendMsgTime > 1296000000L) {
            return false;
        }
        return !StringUtils2.isEmpty(PassportPrefs.getAreaCodeMsg());
    }

    private void loadOverseasRegions() {
        // The name array must have no more entries than AREA_CODES and REGION_PINYIN, because
        // index i reads from all three arrays.
        String[] regionNames = getResources().getStringArray(R.array.psdk_phone_register_region_name);
        int size = regionNames.length;
        for (int i = 0; i < size; i++) {
            Region region = new Region(regionNames[i], AREA_CODES[i],
                    REGION_PINYIN[i].toUpperCase(Locale.getDefault()));
            overseasRegions.add(region);
        }
    }

    /**
     * 展示区号列表
     */
    private void showRegionList() {
        // Guards against calls made before initViews has assigned the list view.
        if (recyclerView == null) {
            return;
        }
        //展示区域
        recyclerView.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
        notNetworkLayout.setVisibility(View.GONE);
        //section数据
        if (areaRegions != null) {
            // Each area region's pinyin becomes a section key, and duplicates collapse in the
            // TreeSet.
            for (Region region : areaRegions) {
                String tag = region.pinyin;
                sectionLetters.add(tag);
            }
        }

        // Closes the progress dialog that requestRegions opened before the network request.
        dismissLoading();

        //Recycleview的数据
        allRegions.addAll(localRegions);
        // With fallback data and four region names, this gives one located row plus four hot rows,
        // five in all, and no area rows.
        allRegions.addAll(hotRegions);

        if (null != areaRegions) {
            // Sorting by pinyin with String.compareTo puts the area rows in the same ascending
            // order as the section keys. Every area region needs a non-null pinyin.
            Collections.sort(areaRegions,new Comparator<Region>(){
                @Override
                public int compare(Region r1, Region r2) {
                    String rString1 = r1.pinyin;
                    String rString2 = r2.pinyin;
                    return rString1.compareTo(rString2);
                }
            });
            allRegions.addAll(areaRegions);
        }
        // The decoration gets the merged list and the hot list, so it is built only after
        // allRegions is complete.
        itemDecoration = new AreaCodeDecoration(AreaCodeListActivity.this, allRegions, hotRegions, liteStyle);

        recyclerView.addItemDecoration(itemDecoration);
        recyclerView.setAdapter(adapter);

        //给Adapter赋值
        adapter.setData(allRegions);

        //A~Z触摸条OverlayView
        // The located and hot regions come before the sorted ones, so both are the index bar's custom entries.
        List<Region> customRegions = new ArrayList<>(localRegions);
        customRegions.addAll(hotRegions);
        // The bar gets the merged rows, the custom located and hot entries, and the sorted section
        // keys as a list. invalidate then redraws it with this data.
        indexBar.setmSourceDatas(allRegions, customRegions, new ArrayList<>(sectionLetters));
        indexBar.invalidate();
    }

    /**
     * 初始化View
     */
    private void initViews() {
        recyclerView = findViewById(R.id.rv);
        layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);

        sideBarHintView = findViewById(R.id.tvSideBarHint);
        indexBar = findViewById(R.id.indexBar);
        LightColors colors = ThemeManager.getInstance().getColors();
        // liteStyle must already be set by onCreate, because it picks between the status-bar color
        // and the window-background color here and again below.
        String color = liteStyle ? colors.statusBarColor : colors.windowBackground;
        indexBar.setBackgroundColor(StringUtils2.parseColorOrZero(color));
        // The index bar shows the pressed letter in sideBarHintView and scrolls the list through
        // the same layoutManager.
        indexBar.setIsLite(liteStyle).setmPressedShowTextView(sideBarHintView)//设置HintTextView
                .setmLayoutManager(layoutManager);//设置RecyclerView的LayoutManager

        errorLayout = findViewById(R.id.phone_overseas_register_error_layout);
        errorLayout.setOnClickListener(this);
        PTB phoneTitleLayout = findViewById(R.id.phoneTitleLayout);
        phoneTitleLayout.getLeftBackImgView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Goes through the overridden finish, so the screen closes without animation.
                AreaCodeListActivity.this.finish();
            }
        });

        notNetworkLayout = findViewById(R.id.phone_overseas_register_not_network_layout);
        notNetworkLayout.setOnClickListener(this);

        // These lists are created before loadOverseasRegions and requestRegions add to them or
        // replace them. allRegions and sectionLetters are filled only in showRegionList.
        overseasRegions = new ArrayList<Region>();
        allRegions = new ArrayList<Region>();
        hotRegions = new ArrayList<Region>();
        sectionLetters = new TreeSet<String>();
        TreeSet<String> areaLetters = new TreeSet<String>();
        adapter = new AreaCodeAdapter(this);
        String bgColorValue = liteStyle ? colors.statusBarColor : colors.windowBackground;
        int bgColor = StringUtils2.parseColorOrZero(bgColorValue);
        recyclerView.setBackgroundColor(bgColor);
        indexBar.setBackgroundColor(bgColor);
    }


    /**
     * 请求获取区号列表，缓存有效时直接使用缓存
     */
    private void requestRegions() {
        // A cached response that fails JSON parsing falls through to the network path instead of
        // returning.
        if (hasValidCachedRegions()) {
            String response = PassportPrefs.getAreaCodeMsg();
            try {
                JSONObject jsonObject = new JSONObject(response);
                RegionParser regionsParser = new RegionParser(true);
                Map<String, List<Region>> regions = regionsParser.parse(jsonObject);
                // Returning here skips the network request when the cache parses.
                onRegionsLoaded(regions);
                return;
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // A null active network is treated as offline: the list is hidden and the no-network panel
        // is shown, and tapping the panel calls requestRegions again through onClick.
        if (StringUtils2.getActiveNetworkInfo(this) == null) {
            recyclerView.setVisibility(View.GONE);
            errorLayout.setVisibility(View.GONE);
            notNetworkLayout.setVisibility(View.VISIBLE);
        } else {
            // showRegionList closes this dialog once either callback delivers.
            showProgressMessage(getString(R.string.psdk_loading_wait));
            RegionCallback regionCallback = new RegionCallback() {
                @Override
                public void onSuccess(final Map<String, List<Region>> regions) {
                    onRegionsLoaded(regions);
                }

                @Override
                public void onFailed() {
                    // On failure, null is passed so that onRegionsLoaded falls back to the
                    // overseas list instead of leaving the screen empty.
                    onRegionsLoaded(null);
                }
            };
            // areaType comes from the "KEY_AREA_TYPE" extra, with a default of 1.
            PassportBusinessApi.requestAreaCode(areaType, regionCallback);
        }
    }

    private void notifyPassportCreate() {
        // Called only for style 1. onDestroy pairs it with notifyPassportDestroy under the same
        // condition.
        PassportUtils.addActivity(this);
        AppContext.getRouter().getLifecycle().onActivityCreate(this);
    }

    private void notifyPassportDestroy() {
        PassportUtils.removeActivity(this);
        AppContext.getRouter().getLifecycle().onActivityDestroy(this);
    }

    public boolean isFullScreen() {
        return fullScreen;
    }

    public void setFullScreen(boolean fullScreen) {
        this.fullScreen = fullScreen;
    }

    @Override
    public void finish() {
        // Both animation ids are 0, and finishWithTransition skips the slide animation that
        // PBActivity.finish applies.
        super.finishWithTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // Both the error panel and the no-network panel retry the load.
        if (i == R.id.phone_overseas_register_error_layout || i == R.id.phone_overseas_register_not_network_layout) {
            requestRegions();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // A missing extra gives style 0, the regular layout. Style 1 is the lite layout with
        // passport registration. Style 2 is the landscape lite layout with the fullscreen theme.
        int style = StringUtils2.getIntExtraOr(intent, "KEY_STYLE", 0);
        if (style == 2) {
            setFullScreen(true);
        }
        if (isFullScreen()) {
            // setTheme comes before setContentView so that the theme applies to the inflated
            // views.
            setTheme(R.style.psdk_lite_fullscreen);
            StringUtils2.showPrimaryDialog(this);
        } else {
            StringUtils2.showSecondaryDialog(this);
        }
        if (style == 1) {
            notifyPassportCreate();
            setContentView(R.layout.psdk_lite_areacode);
            liteStyle = true;
        } else if (style == 2) {
            setContentView(R.layout.psdk_lite_areacode_landscape);
            liteStyle = true;
        } else {
            setContentView(R.layout.psdk_overseas_register);
            liteStyle = false;
        }
        areaType = StringUtils2.getIntExtraOr(intent, "KEY_AREA_TYPE", 1);
        // The order matters: liteStyle is set before initViews reads it, and the fallback list is
        // filled before requestRegions, which may call onRegionsLoaded at once from the cache.
        initViews();
        loadOverseasRegions();
        requestRegions();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Intent intent = getIntent();
        // Re-reads the style from the same intent, so the destroy notification happens only when
        // onCreate sent the create notification.
        int style = StringUtils2.getIntExtraOr(intent, "KEY_STYLE", 0);
        if (style != 1) {
            return;
        }
        notifyPassportDestroy();
    }

    /**
     * 区号数据返回后回调，失败时regions为null，使用默认地区
     */
    private void onRegionsLoaded(Map<String, List<Region>> regions) {
        // A null or empty map triggers the fallback. localRegions then holds only the first
        // overseas region, or nothing, hotRegions becomes the same list object as overseasRegions,
        // and areaRegions keeps its previous value.
        if (regions == null || regions.size() < 1) {
            localRegions = new ArrayList<Region>();
            if (overseasRegions == null) {
                overseasRegions = new ArrayList<Region>();
            }
            if (overseasRegions.size() > 0) {
                localRegions.add(overseasRegions.get(0));
            }
            hotRegions = overseasRegions;
        } else {
            // The keys "local", "areas" and "hotareas" are read from the parsed map, and a missing
            // key yields null for that list.
            localRegions = regions.get("local");
            areaRegions = regions.get("areas");
            hotRegions = regions.get("hotareas");
        }

        showRegionList();
    }
}
