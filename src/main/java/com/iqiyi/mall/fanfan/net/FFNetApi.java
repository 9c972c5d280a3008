/*
 * Declares the app's HTTP endpoints as a Retrofit interface: each method maps to one server path,
 * may take a request bean that becomes the POST body, and returns an unexecuted Call that the
 * caller runs with execute or enqueue. The POST endpoints answer with BaseResponse, bare when only
 * success or failure matters and parameterized when data comes back; the two GET methods at the
 * end parse their raw bean instead. FFNetApiManager supplies FFNetApiParamInterceptor, which
 * rewrites each POST body by flattening it, adding shared client fields and a sign, so request
 * beans carry only their own fields. Several endpoints share request and response types, and two
 * methods read the same browse-news path into different shapes.
 */
package com.iqiyi.mall.fanfan.net;

import com.iqiyi.mall.fanfan.beans.ADReq;
import com.iqiyi.mall.fanfan.beans.AdInfo;
import com.iqiyi.mall.fanfan.beans.AddContentReq;
import com.iqiyi.mall.fanfan.beans.AddContentRsp;
import com.iqiyi.mall.fanfan.beans.AddScheduleReq;
import com.iqiyi.mall.fanfan.beans.AddScheduleRsp;
import com.iqiyi.mall.fanfan.beans.Ads;
import com.iqiyi.mall.fanfan.beans.AuthDesignerReq;
import com.iqiyi.mall.fanfan.beans.AuthFansGroupReq;
import com.iqiyi.mall.fanfan.beans.AuthResponse;
import com.iqiyi.mall.fanfan.beans.AuthorizeInfo;
import com.iqiyi.mall.fanfan.beans.BarrageItem;
import com.iqiyi.mall.fanfan.beans.BarrageReq;
import com.iqiyi.mall.fanfan.beans.BindInfo;
import com.iqiyi.mall.fanfan.beans.BrowseConentReq;
import com.iqiyi.mall.fanfan.beans.BrowseConentRsp;
import com.iqiyi.mall.fanfan.beans.BrowseNewsRsp;
import com.iqiyi.mall.fanfan.beans.BrowsePrizeRsp;
import com.iqiyi.mall.fanfan.beans.CalendarDateReq;
import com.iqiyi.mall.fanfan.beans.CloudControlResp;
import com.iqiyi.mall.fanfan.beans.ContentLikeReq;
import com.iqiyi.mall.fanfan.beans.ContentReq;
import com.iqiyi.mall.fanfan.beans.DeleteScheduleReq;
import com.iqiyi.mall.fanfan.beans.GoodsListReq;
import com.iqiyi.mall.fanfan.beans.GoodsListResp;
import com.iqiyi.mall.fanfan.beans.GuardStarResponse;
import com.iqiyi.mall.fanfan.beans.HomePageReq;
import com.iqiyi.mall.fanfan.beans.HomePageRsp;
import com.iqiyi.mall.fanfan.beans.IPPool.IPPoolBean;
import com.iqiyi.mall.fanfan.beans.IPPool.IPPoolReq;
import com.iqiyi.mall.fanfan.beans.IpGoodsReq;
import com.iqiyi.mall.fanfan.beans.IpGoodsResp;
import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.MineReceiveReq;
import com.iqiyi.mall.fanfan.beans.MsgCenterBean;
import com.iqiyi.mall.fanfan.beans.MsgCenterReq;
import com.iqiyi.mall.fanfan.beans.ReportInfo;
import com.iqiyi.mall.fanfan.beans.ScheduleDetailReq;
import com.iqiyi.mall.fanfan.beans.ScheduleEntity;
import com.iqiyi.mall.fanfan.beans.ScheduleItem;
import com.iqiyi.mall.fanfan.beans.ScheduleListReq;
import com.iqiyi.mall.fanfan.beans.ShareReq;
import com.iqiyi.mall.fanfan.beans.StarGoodsBean;
import com.iqiyi.mall.fanfan.beans.StarInfoRsp;
import com.iqiyi.mall.fanfan.beans.StarListResp;
import com.iqiyi.mall.fanfan.beans.StarNewsBean;
import com.iqiyi.mall.fanfan.beans.StarReq;
import com.iqiyi.mall.fanfan.beans.StarSearchReq;
import com.iqiyi.mall.fanfan.beans.StarSearchResult;
import com.iqiyi.mall.fanfan.beans.ThirdPartyInfo;
import com.iqiyi.mall.fanfan.beans.UnfollowStarResp;
import com.iqiyi.mall.fanfan.beans.fans.AIPatternRecognitionBean;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthReq;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthRuleBean;
import com.iqiyi.mall.fanfan.beans.login.NewUserRsp;
import com.iqiyi.mall.fanfan.beans.login.ProfileEntity;
import com.iqiyi.mall.fanfan.beans.weibo.FriendShipsBean;
import com.iqiyi.mall.fanfan.beans.weibo.WeiBoAccountInfoBean;
import com.iqiyi.mall.net.reponse.BaseResponse;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.RequestBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.Multipart;
import retrofit2.http.POST;
import retrofit2.http.PartMap;
import retrofit2.http.QueryMap;

/**
 * Retrofit generates the implementation at runtime; paths that start with a slash resolve against
 * the host root of the base URL rather than being appended to its path.
 */
public interface FFNetApi {

    /**
     *  app打开后获取配置
     * @return
     */
    @POST("/apis/fanfan/app/cloudcontrol/getSwitches.action")
    Call<BaseResponse<CloudControlResp>> getCloudSwitch();


    /**
     * 用户登录
     * @return
     */
    @POST("/apis/fanfan/app/user/login.action")
    Call<BaseResponse<NewUserRsp>> login();

    /**
     * 获取绑定信息
     * @return
     */
    @POST("/apis/fanfan/app/user/getThirdParty.action")
    Call<BaseResponse<BindInfo>> fetchBindInfo();

    /**
     * 获取启动页信息
     * @return
     */
    @POST("/apis/fanfan/app/user/getLaunchImage.action")
    Call<BaseResponse<AdInfo>> fetchAdInfo();

    /**
     * Posts ThirdPartyInfo to the updateThirdParty path, the write side of fetchBindInfo's
     * getThirdParty path; the bare BaseResponse reports only status.
     */
    @POST("/apis/fanfan/app/user/updateThirdParty.action")
    Call<BaseResponse> updateThirdParty(@Body ThirdPartyInfo param);

    /**
     *  获取我的页数据
     * @return
     */
    @POST("/apis/fanfan/app/myhome/content.action")
    Call<BaseResponse<MineBean>> getMyHomeContent();

    /**
     * 获取个人身份证信息
     * @return
     */
    @POST("/apis/fanfan/app/fansgroup/auth_rule/getIdCard.action")
    Call<BaseResponse<MineBean.IdCard>> getIdCard(@Body FansAuthReq param);

    /**
     * 获取用户信息
     * @return
     */
    @POST("/apis/fanfan/app/user/getProfile.action")
    Call<BaseResponse<ProfileEntity>> getProfile();

    /**
     * 更新用户信息
     * @return
     */
    @POST("/apis/fanfan/app/user/updateProfile.action")
    Call<BaseResponse> updateProfile(@Body ProfileEntity param);

    /**
     * Posts a MineReceiveReq to the myhome receive path; no payload type is declared, so the
     * caller learns only success or failure.
     */
    @POST("/apis/fanfan/app/myhome/receive.action")
    Call<BaseResponse> receiveFanPiao(@Body MineReceiveReq param);

    /**
     * 获取用户个人信息
     * @return
     */
    @POST("/apis/fanfan/app/myhome/mine.action")
    Call<BaseResponse<MsgCenterBean>> getMsgCenterMineInfo(@Body MsgCenterReq param);

    /**
     * 获取用户系统消息
     * @return
     */
    @POST("apis/fanfan/app/myhome/notice.action")
    Call<BaseResponse<MsgCenterBean>> getMsgCenterNoticeInfo(@Body MsgCenterReq param);

    /**
     * 获取 明星页数据
     */
    @POST("/apis/fanfan/app/star/getStarInfo.action")
    Call<BaseResponse<StarInfoRsp>> getStarInfo(@Body StarReq starReq);

    /**
     * 获取ip合作商
     */
    @POST("/apis/app/fanzhi/getIpPartners.action")
    Call<BaseResponse<IPPoolBean>> getIPPool(@Body IPPoolReq param);


    /**
     *  关注明星
     */
    @POST("/apis/fanfan/app/star/follow.action")
    Call<BaseResponse> followStar(@Body StarSearchReq.FollowReq param);

    /**
     *  取消关注明星
     */
    @POST("/apis/fanfan/app/star/cancelFollow.action")
    Call<BaseResponse<UnfollowStarResp>> unfollowStar(@Body StarReq param);

    /**
     *  设为守护明星
     */
    @POST("/apis/fanfan/app/star/secure.action")
    Call<BaseResponse<GuardStarResponse>> guardStar(@Body StarReq param);

    /**
     *  获取首页数据
     */
    @POST("/apis/app/fanzhi/index.action")
    Call<BaseResponse<HomePageRsp>> getHomePageIndex(@Body HomePageReq param);

    /*
    * 内容上报
    * */
    @POST("/apis/fanfan/app/schedule/contentStats.action")
    Call<BaseResponse<List<String>>> getContentStats(@Body BrowseConentReq reqBody);

    /**
     * 查看搜索结果
     */

    @POST("/apis/fanfan/app/star/search.action")
    Call<BaseResponse<StarSearchResult>> searchStar(@Body StarSearchReq param);

    /**
     * 获得默认的明星
     */
    @POST("/apis/fanfan/app/star/getFollowInfo.action")
    Call<BaseResponse<StarSearchResult.FollowInfo>> getFirstFollowStar();


    /**
     * 添加明星行程
     */
    @POST("/apis/fanfan/app/schedule/add.action")
    Call<BaseResponse<AddScheduleRsp>> addSchedule(@Body AddScheduleReq param);

    /**
     * 删除明星计划
     */
    @POST("/apis/fanfan/app/schedule/delete.action")
    Call<BaseResponse> deleteSchedule(@Body DeleteScheduleReq param);

    /**
     * Takes the same AddScheduleReq and returns the same AddScheduleRsp as addSchedule; only the
     * path decides whether the server creates or edits.
     */
    @POST("/apis/fanfan/app/schedule/edit.action")
    Call<BaseResponse<AddScheduleRsp>> editSchedule(@Body AddScheduleReq param);

    /**
     * Returns a single ScheduleEntity wrapper for the list request, not a List directly.
     */
    @POST("/apis/fanfan/app/schedule/list.action")
    Call<BaseResponse<ScheduleEntity>> getScheduleList(@Body ScheduleListReq param);

    /**
     * Shares StarNewsBean.NewsReq with getStarNews; the answer is the nested NewsUpdateTimeBeans
     * type.
     */
    @POST("/apis/fanfan/app/schedule/getUpdateTime.action")
    Call<BaseResponse<StarNewsBean.NewsUpdateTimeBeans>>getNewsUpdateTime(@Body StarNewsBean.NewsReq param);

    /**
     * Same request type as getNewsUpdateTime, answered with a whole StarNewsBean.
     */
    @POST("/apis/fanfan/app/schedule/news.action")
    Call<BaseResponse<StarNewsBean>>getStarNews(@Body StarNewsBean.NewsReq param);

    /**
     * Returns one ScheduleItem, the type that getCalendarSummary returns in a list.
     */
    @POST("/apis/fanfan/app/schedule/getScheduleDetail.action")
    Call<BaseResponse<ScheduleItem>>getScheduleDetail(@Body ScheduleDetailReq param);

    /**
     * Answers with plain strings for a CalendarDateReq; getCalendarSummary takes the same request
     * but returns ScheduleItem objects.
     */
    @POST("/apis/fanfan/app/schedule/getCalendar.action")
    Call<BaseResponse<ArrayList<String>>> getCalendarDates(@Body CalendarDateReq param);

    /**
     * Same CalendarDateReq as getCalendarDates, returning ScheduleItem entries in an ArrayList
     * instead of strings.
     */
    @POST("/apis/fanfan/app/schedule/getCalendarDigest.action")
    Call<BaseResponse<ArrayList<ScheduleItem>>> getCalendarSummary(@Body CalendarDateReq param);

    /**
     * Fetches an Ads payload for an ADReq, separate from fetchAdInfo, which posts no body and
     * returns AdInfo.
     */
    @POST("/apis/fanfan/app/ads/getAds.action")
    Call<BaseResponse<Ads>> getAds(@Body ADReq param);

    /**
     * Multipart upload: each map entry becomes one part named by its key, and /job sits at the
     * host root like the other slash paths.
     */
    @Multipart
    @POST("/job")
    Call<BaseResponse<AIPatternRecognitionBean>> useAIJob(@PartMap() Map<String, RequestBody> params);

    /**
     * 获取图片上传标示
     * @return
     */

    @POST("/apis/fanfan/app/upload/authorizePic.action")
    Call<BaseResponse<AuthorizeInfo>> getUploadPicAuthorize();
    /**
     * Like getUploadPicAuthorize, this posts no body and returns AuthorizeInfo, but from the
     * general authorize path.
     */
    @POST("/apis/fanfan/app/upload/authorize.action")
    Call<BaseResponse<AuthorizeInfo>> getUploadVideoAuthorize();
    /**
     * 获取偶像页商品数据
     * @return
     */

    @POST("/apis/fanfan/app/star/goods/index.action")
    Call<BaseResponse<StarGoodsBean>>getStarGoodsPageIndex(@Body StarReq param);

    /**
     * Shares GoodsListReq and GoodsListResp with getStarGoodsPageMissedGoods; the two lists differ
     * only by path.
     */
    @POST("/apis/fanfan/app/star/goods/otherGoods.action")
    Call<BaseResponse<GoodsListResp>>getStarGoodsPageOtherGoods(@Body GoodsListReq reqBody);

    /**
     * IpGoodsReq and IpGoodsResp are separate from the star goods types around it.
     */
    @POST("/apis/fanfan/app/ip/goods/getIpGoods.action")
    Call<BaseResponse<IpGoodsResp>>getIpGoods(@Body IpGoodsReq param);

    /**
     * Same request and response types as getStarGoodsPageOtherGoods, on the missed-goods path.
     */
    @POST("/apis/fanfan/app/star/goods/missedGoods.action")
    Call<BaseResponse<GoodsListResp>>getStarGoodsPageMissedGoods(@Body GoodsListReq reqBody);

    /**
     * Takes no body; through FFNetApiParamInterceptor the POST still carries its shared fields,
     * including the auth cookie.
     */
    @POST("/apis/fanfan/app/star/getFollowStarList.action")
    Call<BaseResponse<StarListResp>>getFollowStarList();

    /**
     * Status-only: no updated like count or other data is parsed from the reply.
     */
    @POST("/apis/fanfan/app/content/like.action")
    Call<BaseResponse> contentLike(@Body ContentLikeReq param);

    /**
     * contentShare and scheduleShare post the same ShareReq to different paths.
     */
    @POST("/apis/fanfan/app/content/share.action")
    Call<BaseResponse> contentShare(@Body ShareReq param);

    /**
     * ContentReq names the content to delete; only status comes back.
     */
    @POST("/apis/fanfan/app/content/delete.action")
    Call<BaseResponse> deleteContent(@Body ContentReq param);

    /**
     * Barrage items arrive as a List in the BaseResponse data.
     */
    @POST("/apis/fanfan/app/comment/barrage.action")
    Call<BaseResponse<List<BarrageItem>>> getBarrageList(@Body BarrageReq param);

    /**
     * Adding content returns an AddContentRsp, unlike the like, share and delete calls, which
     * return only status.
     */
    @POST("/apis/fanfan/app/content/add.action")
    Call<BaseResponse<AddContentRsp>> addContent(@Body AddContentReq param);

    /**
     * Schedule counterpart of contentShare, using the same ShareReq.
     */
    @POST("/apis/fanfan/app/schedule/share.action")
    Call<BaseResponse> scheduleShare(@Body ShareReq param);

    /**
     * BrowseConentReq is the request for the browse, prize and stats endpoints; this one returns
     * BrowsePrizeRsp.
     */
    @POST("/apis/fanfan/app/schedule/browseAward.action")
    Call<BaseResponse<BrowsePrizeRsp>> browsePrize(@Body BrowseConentReq param);

    /**
     * Reads the browse-news path into BrowseConentRsp; browseNewsItems posts the same body to the
     * same path but parses BrowseNewsRsp, so both types must keep matching the one server
     * response.
     */
    @POST("/apis/fanfan/app/schedule/browseNews.action")
    Call<BaseResponse<BrowseConentRsp>> browseNews(@Body BrowseConentReq param);

    /** The same news list read as BrowseNewsItem, with each item's resources (BrowseNewsPresenter). */
    @POST("/apis/fanfan/app/schedule/browseNews.action")
    Call<BaseResponse<BrowseNewsRsp>> browseNewsItems(@Body BrowseConentReq param);

    /**
     * Same request and response types as browseNews, on the browse-content path.
     */
    @POST("/apis/fanfan/app/schedule/browseContent.action")
    Call<BaseResponse<BrowseConentRsp>> browseContent(@Body BrowseConentReq param);

    /**
     * Submits a ReportInfo; only status comes back.
     */
    @POST("/apis/fanfan/app/report/submit.action")
    Call<BaseResponse> reportSubmit(@Body ReportInfo param);

    /**
     * The fansgroup auth_rule calls here take FansAuthReq; this one, getRemainNum and getQuestions
     * all parse FansAuthRuleBean.
     */
    @POST("/apis/fanfan/app/fansgroup/auth_rule/get.action")
    Call<BaseResponse<FansAuthRuleBean>> getFansGroupAuthRule(@Body FansAuthReq param);

    /**
     * Status-only update of the auth rule's state for the given FansAuthReq.
     */
    @POST("/apis/fanfan/app/fansgroup/auth_rule/updateRuleStatus.action")
    Call<BaseResponse> updateFansGroupAuthRuleState(@Body FansAuthReq param);

    /**
     * Posts AuthDesignerReq to the designer auth path; the reply is status only, unlike
     * authFansGroup.
     */
    @POST("/apis/fanfan/app/designer/auth.action")
    Call<BaseResponse> authDesigner(@Body AuthDesignerReq param);

    /**
     * Unlike authDesigner, returns an AuthResponse payload.
     */
    @POST("/apis/fanfan/app/fansgroup/auth.action")
    Call<BaseResponse<AuthResponse>> authFansGroup(@Body AuthFansGroupReq param);

    /**
     * Status-only check of a FansAuthReq on the checkQuestion path; success or failure is the
     * whole answer.
     */
    @POST("/apis/fanfan/app/fansgroup/auth_rule/checkQuestion.action")
    Call<BaseResponse> checkQuestion(@Body FansAuthReq param);

    /**
     * Reuses FansAuthRuleBean as the response type for the remaining count.
     */
    @POST("/apis/fanfan/app/fansgroup/auth_rule/getRemainNum.action")
    Call<BaseResponse<FansAuthRuleBean>> getRemainNum(@Body FansAuthReq param);

    /**
     * Questions come back inside FansAuthRuleBean, the same type getFansGroupAuthRule returns.
     */
    @POST("/apis/fanfan/app/fansgroup/auth_rule/getQuestions.action")
    Call<BaseResponse<FansAuthRuleBean>> getQuestions(@Body FansAuthReq param);

    /**
     * Status-only submission of a FansAuthReq on the questionSubmit path.
     */
    @POST("/apis/fanfan/app/fansgroup/auth_rule/questionSubmit.action")
    Call<BaseResponse> questionSubmit(@Body FansAuthReq param);

    /** Joins the star's fan group with the answers of the quiz (question ids and answers). */
    @POST("/apis/fanfan/app/fansgroup/join.action")
    Call<BaseResponse> joinFansGroup(@Body FansAuthReq param);

    /**
     * Same request and List<String> reply shape as getContentStats, on the news-stats path.
     */
    @POST("/apis/fanfan/app/schedule/newsStats.action")
    Call<BaseResponse<List<String>>> getNewsStats(@Body BrowseConentReq param);

    /**
     * Status-only call posting a FansAuthReq to the wrong-questions path.
     */
    @POST("/apis/fanfan/app/fansgroup/auth_rule/submitWrongQuestions.action")
    Call<BaseResponse> submitWrongQuestions(@Body FansAuthReq param);

    /**
     * GET with query parameters; the reply is the raw WeiBoAccountInfoBean rather than a
     * BaseResponse, and FFNetApiParamInterceptor passes GET requests through unchanged.
     */
    @GET("/2/users/show.json")
    Call<WeiBoAccountInfoBean> getUserWeiBoInfo(@QueryMap Map<String, String> params);

    /**
     * Same GET shape as getUserWeiBoInfo, returning FriendShipsBean directly.
     */
    @GET("/2/friendships/show.json")
    Call<FriendShipsBean> checkFollowStatus(@QueryMap Map<String, String> params);
}
