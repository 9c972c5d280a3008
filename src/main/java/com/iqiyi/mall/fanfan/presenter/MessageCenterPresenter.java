/*
 * Loads a page of message-center data from either the mine or the notice endpoint and reports it
 * to a ResultView. The two public shortcuts only choose the isMine flag. getMessageInfo builds the
 * request, picks the call and maps the response or failure through ApiErrorUtil into onResult.
 * Both endpoints report with type 0, so the view cannot tell them apart by that argument.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.MsgCenterBean;
import com.iqiyi.mall.fanfan.beans.MsgCenterReq;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import retrofit2.Call;
import retrofit2.Response;

public class MessageCenterPresenter extends BasePresenter {

    protected ResultView iCallbackView;

    public MessageCenterPresenter(ResultView iCallbackView) {
        this.iCallbackView = iCallbackView;
    }

    public void getMsgCenterMineInfo(String pageNo) {
        getMessageInfo(pageNo,true);
    }

    public void getMsgCenterNoticeInfo(String pageNo) {
        getMessageInfo(pageNo,false);
    }


    /**
     * isMine true picks getMsgCenterMineInfo and false picks getMsgCenterNoticeInfo; both take the
     * same request object and return the same response type.
     */
    public void getMessageInfo(String pageNo,boolean isMine) {
        final MsgCenterReq msgCenterReq = new MsgCenterReq();
        msgCenterReq.pageNo = pageNo;
        Call<BaseResponse<MsgCenterBean>> call =
                isMine ? FFNetApiManager.getInstance().getApi(FFNetApi.class).getMsgCenterMineInfo(msgCenterReq) : FFNetApiManager.getInstance().getApi(FFNetApi.class).getMsgCenterNoticeInfo(msgCenterReq);
        call.enqueue(new RetrofitCallback<BaseResponse<MsgCenterBean>>() {
            @Override
            public void onResponse(Response<BaseResponse<MsgCenterBean>> response) {
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromResponse(response);
                // Data is passed only on success; on failure the view gets null plus
                // ApiErrorUtil's code and message.
                MsgCenterBean commonRsp = result.success ? response.body().getData() : null;
                iCallbackView.onResult(0,result.code,commonRsp,result.message);
            }
            @Override
            public void onFailure(Throwable t) {
                ApiErrorUtil.ApiResult result = ApiErrorUtil.fromThrowable(t);
                iCallbackView.onResult(0,result.code,null,result.message);
            }
        });
    }

}
