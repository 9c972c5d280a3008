/*
 * Uploads a local picture or video through the upload SDK, submits content records to the backend,
 * and reports every stage to an UploadView. uploadMatter(String,int) takes the cached picture or
 * video access token from AppConfig. When that token is empty, it fetches one from the backend and
 * caches it, then hands the file to UploadHelper with the local path as observer key. addContent
 * removes local paths from the request, posts it, and on success maps the returned image URLs back
 * onto those paths in the Fresco cache. observerKey holds the path of the upload in flight so
 * onDestory can cancel it.
 */
package com.iqiyi.mall.fanfan.presenter;

import android.content.Context;
import android.text.TextUtils;

import app.upload.UploadHelper;
import app.upload.callback.UploadListener;

import com.iqiyi.mall.common.config.AppConfig;
import com.iqiyi.mall.common.util.FileUtils;
import com.iqiyi.mall.common.util.FrescoUtil;
import com.iqiyi.mall.common.util.ResourceUtil;
import com.iqiyi.mall.fanfan.R;
import com.iqiyi.mall.fanfan.beans.AddContentReq;
import com.iqiyi.mall.fanfan.beans.AddContentRsp;
import com.iqiyi.mall.fanfan.beans.AuthorizeInfo;
import com.iqiyi.mall.fanfan.listener.UploadView;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadData;
import com.iqiyi.sdk.cloud.upload.api.entity.UploadResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class UploadMatterPresenter extends BasePresenter {

    /**
     * Receives every callback; the constructor rejects null, so the callbacks below use it without
     * checks.
     */
    protected UploadView iProgressUpdateView;
    protected Context context;
    /**
     * Path of the upload currently registered with UploadHelper. It is set when a task is added,
     * cleared on success or failure, and read by onDestory to cancel the task.
     */
    protected String observerKey;

    public UploadMatterPresenter(UploadView iProgressUpdateView, Context context) {
        this.iProgressUpdateView = iProgressUpdateView;
        if(iProgressUpdateView == null) {
            throw new RuntimeException("null == iProgressUpdateView");
        }
        this.context = context;
    }

    /**
     * Each outcome ends in one onUploadFinished call, carrying either the throwable's message or
     * the success flag and message from ApiErrorUtil.
     */
    public void addContent(String starId, String scheduleId,
                           String category, String desc, List<AddContentReq.ResourceBean> res, List<AddContentReq.CoverBean> cover) {

        AddContentReq req = new AddContentReq();
        req.starId = starId;
        req.scheduleId = scheduleId;
        req.category = category;
        req.desc = desc;
        req.res = res;
        req.cover = cover;

        // Local paths are collected in the order of res, skipping null beans and empty paths. Each
        // collected bean's localPath is nulled so the path stays on the device. Example: res with
        // paths a, empty and b gives imageList [a, b].
        final List<String> imageList = new ArrayList<>();
        int size = res == null ? 0 : res.size();
        for (int i = 0; i < size; i++) {
            AddContentReq.ResourceBean bean = res.get(i);
            if (bean != null && !TextUtils.isEmpty(bean.localPath)) {
                imageList.add(bean.localPath);
                bean.localPath = null;
            }
        }


        FFNetApiManager.getInstance().getApi(FFNetApi.class)
                .addContent(req)
                .enqueue(new RetrofitCallback<BaseResponse<AddContentRsp>>() {
                    @Override
                    public void onFailure(Throwable t) {
                        iProgressUpdateView.onUploadFinished(false,t.getMessage());
                    }

                    @Override
                    public void onResponse(Response<BaseResponse<AddContentRsp>> response) {

                        ApiErrorUtil.ApiResult res = ApiErrorUtil.fromResponse(response);
                        if (res.success) {
                            //将图片保存到缓存里面
                            AddContentRsp addContentRsp = response.body().getData();
                            if (addContentRsp != null) {
                                List<String> imgList = addContentRsp.img;
                                mapImageCache(imgList, imageList);
                            }
                        }
                        iProgressUpdateView.onUploadFinished(res.success, res.message);

                    }
                });
    }


    /**
     * Pairs URLs with local paths by index, so it does nothing unless both lists are non-empty and
     * of equal length; 2 URLs and 3 paths cache nothing. Within a matching pair of lists, a pair
     * with an empty path or URL is skipped while the others are still cached.
     */
    protected void mapImageCache(List<String> urlList, List<String> pathList) {
        if (urlList == null || urlList.isEmpty() || pathList == null || pathList.isEmpty()) {
            return;
        }
        int size = urlList.size();
        if (size != pathList.size()) {
            return;
        }

        for (int i = 0; i < size; i++) {
            String path = pathList.get(i);
            String url = urlList.get(i);
            if (null != path && !TextUtils.isEmpty(path)
                    && !TextUtils.isEmpty(url)) {
                FrescoUtil.setCache(url, path);
            }
        }

    }

    /**
     * observerKey is non-empty only while a task is in flight, so nothing is cancelled before any
     * upload or after one has succeeded or failed.
     */
    @Override
    public void onDestory() {

        if (TextUtils.isEmpty(observerKey)) {
            return;
        }
        UploadHelper.getInstance().cancelTask(observerKey);


    }


    /**
     * type 1 selects picture handling and any other value is treated as video. An empty path
     * returns without any view callback.
     */
    public void uploadMatter(String path, int type) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        /**
         * type 1 pic  2  video
         */
        boolean isPic = type == 1;
        //先获取上传token
        String accessToken = null;
        if (isPic) {
            accessToken = AppConfig.getInstance().getPicAccessToken();
        } else {
            accessToken = AppConfig.getInstance().getVideoAccessToken();
        }


        iProgressUpdateView.onUploadFailed(path);

        // With no cached token, request one from the matching authorize endpoint and store it in
        // AppConfig for later uploads, then continue with the private uploadMatter. Errors go to
        // onUploadUrlReady, with "error" or the API code.
        if (TextUtils.isEmpty(accessToken)) {
            //获取上传token

            Call<BaseResponse<AuthorizeInfo>> pic = null;
            if (isPic) {
                pic = FFNetApiManager.getInstance().getApi(FFNetApi.class).getUploadPicAuthorize();
            } else {
                pic = FFNetApiManager.getInstance().getApi(FFNetApi.class).getUploadVideoAuthorize();
            }
            pic.enqueue(new RetrofitCallback<BaseResponse<AuthorizeInfo>>() {
                @Override
                public void onFailure(Throwable t) {

                    iProgressUpdateView.onUploadUrlReady(path, "error", t.getMessage());

                }

                @Override
                public void onResponse(Response<BaseResponse<AuthorizeInfo>> response) {
                    ApiErrorUtil.ApiResult res = ApiErrorUtil.fromResponse(response);
                    if (!res.success) {
                        iProgressUpdateView.onUploadUrlReady(path, res.code, res.message);
                        return;
                    }
                    AuthorizeInfo authorizeInfo = response.body().getData();
                    // Starts as an empty string so that a null AuthorizeInfo falls into the
                    // empty-token branch below.
                    String token = "";
                    if (authorizeInfo != null) {
                        token = authorizeInfo.accessToken;
                    }
                    if (TextUtils.isEmpty(token)) {
                        iProgressUpdateView.onUploadUrlReady(path, "error", res.message);
                        return;
                    }
                    if (isPic) {
                        AppConfig.getInstance().setPicAccessToken(token);
                    } else {
                        AppConfig.getInstance().setVideoAccessToken(token);
                    }
                    uploadMatter(path, isPic, token);


                }
            });


        } else {
            uploadMatter(path, isPic, accessToken);
        }


    }

    /**
     * Builds the UploadData for the SDK. The local path doubles as observer key, tying progress
     * callbacks, the observerKey field and cancelTask to this file.
     */
    private void uploadMatter(String path, boolean isPic, String accessToken) {
        /**
         * 若为图片则填 image，若为视频则填 video
         */
        String busiType = isPic ? "image" : "video";
        UploadData uploadData = new UploadData();
        uploadData.setLocalfilePath(path);
        uploadData.setBusiType(busiType);
        /**
         *  image value为1
         *  video value 2
         */
        if (isPic) {
            uploadData.setUploadStrategy(1);
        } else {
            uploadData.setUploadStrategy(2);
        }


        uploadData.setFromType("4");
        uploadData.setShareType("public");
        //设置上传文件类型
        String fileType = FileUtils.getFileExtension(path);
        if (TextUtils.isEmpty(fileType)) {
            if ("video" == busiType) {
                fileType = "mp4";
            } else {
                fileType = "jpg";
            }
        }
        uploadData.setObserverKey(path);
        uploadData.setFileType(fileType);

        uploadData.setAccessToken(accessToken);

        observerKey = path;
        // Progress and success are forwarded with the path so the view can match them to the file.
        // A failure reports the SDK code as a string together with a fixed localized message.
        UploadHelper.getInstance().addTask(context, uploadData, new UploadListener() {
            @Override
            public void onProgress(int progress) {

                iProgressUpdateView.onUploadProgress(path, progress);
            }

            @Override
            public void onSuccess(UploadData uploadData, UploadResult uploadResult) {
                observerKey = null;
                iProgressUpdateView.onUploadSuccess(path, uploadResult);
            }

            @Override
            public void onFail(int code, String message) {
                observerKey = null;
                iProgressUpdateView.onUploadUrlReady(path, code + "",
                        ResourceUtil.getString(R.string.upload_fail_tip));
            }
        });

    }


}
