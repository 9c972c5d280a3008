/*
 * Holds the page names used to open React Native pages and a lookup that maps a requested name to
 * the page name to load. getPageName reads router, which falls back to basePagesRouter on first
 * use. That map is filled in a static block from the name fields above it, each mapped to itself,
 * so every lookup returns its input. MallPluginRnPageType separately groups string codes for page
 * kinds.
 */
package com.iqiyi.mall.common.rn;

import androidx.collection.ArrayMap;

public class RNConfig {
    /**
     * The name fields are public, static and not final, so any code can change them; the map keeps
     * the values read when the class was initialized.
     */
    public static String RNMALL_ID= "RN_imall";
    public static String HomePage ="NORHomePage";
    public static String VIPHomePage ="VIPHomePage";
    public static String FeaturePage ="FEAHomePage";
    public static String FanFanHomePage ="FFSHomePage";
    public static String InsHomePage ="INSHomePage";
    public static String VIPSeckillPage ="VIPSeckillPage";
    public static String VIPCouponCenter ="VIPCouponCenter";
    /**
     * Holds the same string as MyOrderListPage below, so both fields name one page and one map
     * key.
     */
    public static String NORMyOrderListPage ="NORMyOrderListPage";
    public static String NOROrderConfirmationPresellAgreementPage ="NOROrderConfirmationPresellAgreementPage";

    public static String SecKillPage ="NORSeckillPage";
    public static String VideoListPage = "NORVideoListView";
    public static String GoodsPoolPage = "NORGoodsPool";
    public static String CouponCenterPage = "NORCouponCenterPage";
    public static String SuperSeckillPage = "NORSuperSeckillPage";
    public static String HotVODPage ="NORHotVODPage";
    public static String SearchViewController ="NORSearchViewController";
    public static String SearchResultPage ="NORSearchResult";
    public static String VIPSearchResult ="VIPSearchResult";
    public static String ClassifyPage ="NORClassifyPage";
    public static String MyPage ="NORMyPage";
    public static String MyOrderListPage ="NORMyOrderListPage";
    public static String OrderDetailPage ="NOROrderDetailPage";
    public static String FeedbackListPage ="NORFeedbackListPage";
    public static String AddressList ="NORAddressList";
    public static String AddressDetail ="NORAddressDetail";
    public static String OrderConfirmationPage ="NOROrderConfirmationPage";
    public static String InvoicePage ="NORInvoicePage";
    public static String CouponSelectView ="NORCouponSelectView";
    public static String PayResultPage ="NORPayResultPage";
    public static String IQIYIOrderPage ="NORIqiyiOrderListPage";
    public static String INSEnterPage ="INSEnterPage";//ins短视频 模块

    /**
     * Stays null until getPageName first runs; code in this package or a subclass can assign its
     * own map before then to change the lookup.
     */
    protected static ArrayMap<String, String> router;
    public  static  class  MallPluginRnPageType {
        /**
         * TYPE_H5 and VideoGo both hold "0", so a value alone does not say which constant produced
         * it.
         */
        public static final String TYPE_H5 = "0";
        public static final String TYPE_NATIVE = "1";
        public static final String VideoGo = "0"; //首页 频道的视频播放器
        public static final String PaperDetailActivity = "5"; //首页  图文流详情页
        public static final String LivingDetailActivity = "2"; //首页  直播详情页
        public static final String HomeFragment = "6"; //内容流
        public static final String GoodsDetailActivity = "7"; //看时有商品跳转的商详页
        public static final String GoodsPoolActivity = "9";  //内容流商品弹框点击元素查看更多跳转这个关联商品列表页面
        public static final String SuperSeckillActivity = "10"; //特价页面
        public static final String CouponCenter = "11"; //优惠券券中心
        public static final String HomePage ="12"; // Mall首页
        public static final String SeckKill = "13"; // 秒杀页面
        public static final String iPSameStyle = "14"; // ip同款专区页面
        public static final String SearchResult = "15"; // 搜索结果页面
        public static final String SearchViewController = "17"; // 搜索首页
        public static final String PayResultPage = "18"; // 支付结果页
        public static final String OrderDetailPage = "19"; // 订单详情页
        public static final String MyPage = "20"; // 我的
        public static final String FeedbackListPage = "21"; // 意见反馈列表
        public static final String OrderListPage = "23"; // 订单列表
        public static final String OtherPage = "24"; // 其他页面
        public static final String OrderConfirmPage = "26"; // 订单确认页
        public static final String InvoicePage = "27"; // 发票填写页
        public static final String CouponSelectView = "28"; // 底部弹层优惠券选择页容器
        public static final String AddressManagerPage = "29"; // 地址管理页面
        public static final String AddAddressPage = "30"; //添加地址
        public static final String EditAddressPage = "31"; //编辑地址
        public static final String VipCouponCenter = "32";  //vip优惠券中心
        public static final String INSEnterPage = "33";  //ins短视频模块
    }
    /**
     * Known names return the mapped value and unknown ones come back unchanged; for example,
     * "NORHomePage" gives "NORHomePage" and "SomePage" gives "SomePage". VIPCouponCenter,
     * VIPSearchResult and RNMALL_ID are not in the base map, so they take the fallback branch with
     * the same result.
     */
    public static String getPageName(String name){
      String pageName ="";
      // basePagesRouter is already filled here because static initialization completes before any
      // static method runs.
      if (router== null) {
            router = basePagesRouter;
        }
       if (router.containsKey(name)) {
           pageName = router.get(name);
       }else{
           pageName =name;
       }
        return  pageName;
    }
    /**
     * The body is empty: calling it changes nothing, and router is still set lazily by
     * getPageName.
     */
    public static void initRNRouter() {
    }
    /**
     * Static initializers run top to bottom, so the name fields read in the block below are
     * already set. Moving those fields below this block would insert null keys.
     */
    private static ArrayMap<String,String> basePagesRouter = new ArrayMap<>();
    static {
        basePagesRouter.put(HomePage,HomePage);
        basePagesRouter.put(VIPHomePage,VIPHomePage);
        basePagesRouter.put(FeaturePage,FeaturePage);
        basePagesRouter.put(FanFanHomePage,FanFanHomePage);
        basePagesRouter.put(InsHomePage,InsHomePage);
        basePagesRouter.put(SecKillPage,SecKillPage);
        basePagesRouter.put(VideoListPage,VideoListPage);
        basePagesRouter.put(GoodsPoolPage,GoodsPoolPage);
        basePagesRouter.put(CouponCenterPage,CouponCenterPage);
        basePagesRouter.put( SuperSeckillPage,SuperSeckillPage);
        basePagesRouter.put( HotVODPage,HotVODPage);
        basePagesRouter.put(SearchViewController,SearchViewController);
        basePagesRouter.put(SearchResultPage,SearchResultPage);
        basePagesRouter.put( ClassifyPage,ClassifyPage);
        basePagesRouter.put( MyPage,MyPage);
        basePagesRouter.put( MyOrderListPage,MyOrderListPage);
        basePagesRouter.put( OrderDetailPage,OrderDetailPage);
        basePagesRouter.put( FeedbackListPage,FeedbackListPage);
        basePagesRouter.put( AddressList,AddressList);
        basePagesRouter.put( AddressDetail,AddressDetail);
        basePagesRouter.put( OrderConfirmationPage,OrderConfirmationPage);
        basePagesRouter.put(InvoicePage,InvoicePage);
        basePagesRouter.put( CouponSelectView,CouponSelectView);
        basePagesRouter.put( PayResultPage,PayResultPage);
        basePagesRouter.put( IQIYIOrderPage,IQIYIOrderPage);
        basePagesRouter.put( VIPSeckillPage,VIPSeckillPage);
        basePagesRouter.put( INSEnterPage,INSEnterPage);
        // This duplicates the key of the MyOrderListPage entry, so of the 29 puts the map ends
        // with 28 entries.
        basePagesRouter.put( NORMyOrderListPage,NORMyOrderListPage);
        basePagesRouter.put( NOROrderConfirmationPresellAgreementPage,NOROrderConfirmationPresellAgreementPage);
    }

}
