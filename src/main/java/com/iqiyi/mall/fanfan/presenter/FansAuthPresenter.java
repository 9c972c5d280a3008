/*
 * Runs the fan-group admission flow against the server. It reads the group's auth rule, remaining
 * member count and questions, switches the rule, checks single answers, submits wrong answers,
 * joins with answers, submits a question and fetches an ID card. Each public request method builds
 * a fresh FansAuthReq with starId plus its own fields, enqueues one call, and reports to the
 * single ResultView given to the constructor as onResult(type, code, data, message). The TYPE_
 * constant in the first argument is the only thing that tells the view which request answered,
 * since callbacks from concurrent calls may arrive in any order.
 */
package com.iqiyi.mall.fanfan.presenter;

import com.iqiyi.mall.fanfan.beans.MineBean;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthReq;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthRuleBean;
import com.iqiyi.mall.fanfan.listener.ResultView;
import com.iqiyi.mall.fanfan.util.ApiErrorUtil;
import com.iqiyi.mall.fanfan.net.FFNetApi;
import com.iqiyi.mall.fanfan.net.FFNetApiManager;
import com.iqiyi.mall.net.BasePresenter;
import com.iqiyi.mall.net.RetrofitCallback;
import com.iqiyi.mall.net.reponse.BaseResponse;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class FansAuthPresenter extends BasePresenter {
    /**
     * Request tags passed as the first onResult argument. The values 0 to 8 are distinct so a view
     * can switch on them, and a new request needs its own unused value.
     */
    public static final int TYPE_GET_AUTH_RULE = 0;//获取粉丝群认证方式
    public static final int TYPE_UPDATE_RULE_STATUS = 1;//更新群认证开关
    public static final int TYPE_GET_REMAIN_NUM = 2;//获取粉丝群剩余人数
    public static final int TYPE_GET_QUESTIONS = 3;//获取粉丝群认证问题
    public static final int TYPE_CHECK_QUESTION = 4;//校验粉丝群答题结果
    public static final int TYPE_SUBMIT_WRONG_QUESTIONS = 5;//提交错误的题目
    public static final int TYPE_JOIN_FANS_GRUOPS = 6;//参加粉丝群
    public static final int TYPE_QUESTION_SUBMIT = 7;//认证问题提交
    public static final int TYPE_GET_ID_CARD = 8;//获取身份证
    /**
     * The one view every callback reports to. No callback checks it for null, so the constructor
     * must receive a non-null view.
     */
    protected ResultView iCallbackView;

    public FansAuthPresenter(ResultView iCallbackView) {
        this.iCallbackView = iCallbackView;
    }

    /**
     * Generic over the envelope type, so typed and raw BaseResponse calls share one
     * ApiErrorUtil.fromResponse check. Because the method is public and not final, a subclass
     * overriding it changes how every callback here classifies replies.
     */
    public <T extends BaseResponse> ApiErrorUtil.ApiResult checkResult(Response<T> response) {
        return ApiErrorUtil.fromResponse(response);
    }

    public void getFansGroupAuthRule(String starId) {
        FansAuthReq fansAuthReq = new FansAuthReq();
        fansAuthReq.starId = starId;
        Call<BaseResponse<FansAuthRuleBean>> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).getFansGroupAuthRule(fansAuthReq);
        // mParam comes from BasePresenter and is passed to every callback in this class, unlike
        // the listener-based presenters that use the no-argument RetrofitCallback.
        call.enqueue(new RetrofitCallback<BaseResponse<FansAuthRuleBean>>(mParam) {

            @Override
            public void onFailure(Throwable t) {
                // Transport failures in the read requests report an empty code and an empty string
                // as data. The answer check and the submit requests further down use an error code
                // instead, so a view telling failures apart must handle both forms.
                iCallbackView.onResult(TYPE_GET_AUTH_RULE, "", "", t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse<FansAuthRuleBean>> response) {
                ApiErrorUtil.ApiResult apiResult = checkResult(response);
                // data stays null unless the check succeeds, so on a server-side failure the view
                // gets the code and message with null data, and body() is read only on success.
                FansAuthRuleBean data = null;
                if (apiResult.success) {
                    data = response.body().getData();
                }
                iCallbackView.onResult(TYPE_GET_AUTH_RULE, apiResult.code, data, apiResult.message);
            }
        });

    }

    /**
     * type is forwarded as a String; which values the server accepts is not checked here.
     */
    public void updateFansGroupAuthRuleState(String starId, String type) {
        FansAuthReq fansAuthReq = new FansAuthReq();
        fansAuthReq.starId = starId;
        fansAuthReq.type = type;
        Call<BaseResponse> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).updateFansGroupAuthRuleState(fansAuthReq);
        call.enqueue(new RetrofitCallback<BaseResponse>(mParam) {
            @Override
            public void onFailure(Throwable t) {
                iCallbackView.onResult(TYPE_UPDATE_RULE_STATUS, "", "", t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse> response) {
                ApiErrorUtil.ApiResult apiResult = checkResult(response);
                // This request has no payload, so the view reads the outcome from the code alone.
                iCallbackView.onResult(TYPE_UPDATE_RULE_STATUS, apiResult.code, null, apiResult.message);
            }
        });
    }

    public void getRemainNum(String starId) {
        FansAuthReq fansAuthReq = new FansAuthReq();
        fansAuthReq.starId = starId;
        // The remaining count arrives in the same FansAuthRuleBean type as the auth rule, so the
        // view must read it from that bean when the tag is TYPE_GET_REMAIN_NUM.
        Call<BaseResponse<FansAuthRuleBean>> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).getRemainNum(fansAuthReq);
        call.enqueue(new RetrofitCallback<BaseResponse<FansAuthRuleBean>>(mParam) {

            @Override
            public void onFailure(Throwable t) {
                iCallbackView.onResult(TYPE_GET_REMAIN_NUM, "", "", t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse<FansAuthRuleBean>> response) {
                ApiErrorUtil.ApiResult apiResult = checkResult(response);
                FansAuthRuleBean data = null;
                if (apiResult.success) {
                    data = response.body().getData();
                }
                iCallbackView.onResult(TYPE_GET_REMAIN_NUM, apiResult.code, data, apiResult.message);
            }
        });
    }

    public void getQuestions(String starId) {
        FansAuthReq fansAuthReq = new FansAuthReq();
        fansAuthReq.starId = starId;
        // Questions also come back as a FansAuthRuleBean, with the same rule as the other reads:
        // data only on success.
        Call<BaseResponse<FansAuthRuleBean>> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).getQuestions(fansAuthReq);
        call.enqueue(new RetrofitCallback<BaseResponse<FansAuthRuleBean>>(mParam) {
            @Override
            public void onFailure(Throwable t) {
                iCallbackView.onResult(TYPE_GET_QUESTIONS, "", "", t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse<FansAuthRuleBean>> response) {
                ApiErrorUtil.ApiResult apiResult = checkResult(response);
                FansAuthRuleBean data = null;
                if (apiResult.success) {
                    data = response.body().getData();
                }
                iCallbackView.onResult(TYPE_GET_QUESTIONS, apiResult.code, data, apiResult.message);
            }
        });

    }

    /**
     * Checks one answer to one question; answerKey is sent in the request's answer field.
     */
    public void checkQuestion(String starId, String questionId, String answerKey) {
        FansAuthReq fansAuthReq = new FansAuthReq();
        fansAuthReq.starId = starId;
        fansAuthReq.questionId = questionId;
        fansAuthReq.answer = answerKey;
        Call<BaseResponse> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).checkQuestion(fansAuthReq);
        call.enqueue(new RetrofitCallback<BaseResponse>(mParam) {
            @Override
            public void onFailure(Throwable t) {
                // The code comes from ApiErrorUtil.fromThrowable(t) while the message is still
                // t.getMessage(), so both are derived from the same Throwable.
                iCallbackView.onResult(TYPE_CHECK_QUESTION, ApiErrorUtil.fromThrowable(t).code, "", t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse> response) {
                ApiErrorUtil.ApiResult apiResult = checkResult(response);
                // A reply carries null data while a transport failure carries "", so the view
                // cannot use data to tell these two cases apart.
                iCallbackView.onResult(TYPE_CHECK_QUESTION, apiResult.code, null, apiResult.message);
            }
        });
    }

    // questionIds: 错题id
    public void submitWrongQuestions(String starId, String questionIds) {
        // questionIds is a single String, so several ids must already be joined by the caller
        // before this call.
        FansAuthReq fansAuthReq = new FansAuthReq();
        fansAuthReq.starId = starId;
        fansAuthReq.questionIds = questionIds;
        Call<BaseResponse> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).submitWrongQuestions(fansAuthReq);
        call.enqueue(new RetrofitCallback<BaseResponse>(mParam) {
            @Override
            public void onFailure(Throwable t) {
                // Here data is null, not the empty string the read requests send on failure.
                iCallbackView.onResult(TYPE_SUBMIT_WRONG_QUESTIONS, "error", null, t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse> response) {
                ApiErrorUtil.ApiResult apiResult = checkResult(response);
                iCallbackView.onResult(TYPE_SUBMIT_WRONG_QUESTIONS, apiResult.code, null, apiResult.message);
            }
        });
    }

    /**
     * Joining sends the id string and the answer list together in one request, with the list
     * stored in the request as passed.
     */
    public void joinFansGroup(String starId, String questionIds, List<FansAuthReq.Answer> answers) {
        FansAuthReq fansAuthReq = new FansAuthReq();
        fansAuthReq.starId = starId;
        fansAuthReq.questionIds = questionIds;
        fansAuthReq.answers = answers;
        Call<BaseResponse> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).joinFansGroup(fansAuthReq);
        call.enqueue(new RetrofitCallback<BaseResponse>(mParam) {
            @Override
            public void onFailure(Throwable t) {
                iCallbackView.onResult(TYPE_JOIN_FANS_GRUOPS, "error", null, t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse> response) {
                ApiErrorUtil.ApiResult apiResult = checkResult(response);
                iCallbackView.onResult(TYPE_JOIN_FANS_GRUOPS, apiResult.code, null, apiResult.message);
            }
        });
    }


    /**
     * questionInfo is sent as given alongside starId, and nothing is read from the reply body.
     */
    public void questionSubmit(String starId, FansAuthReq.QuestionInfo questionInfo) {
        FansAuthReq fansAuthReq = new FansAuthReq();
        fansAuthReq.starId = starId;
        fansAuthReq.questionInfo = questionInfo;
        Call<BaseResponse> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).questionSubmit(fansAuthReq);
        call.enqueue(new RetrofitCallback<BaseResponse>(mParam) {
            @Override
            public void onFailure(Throwable t) {
                iCallbackView.onResult(TYPE_QUESTION_SUBMIT, "error", null, t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse> response) {
                ApiErrorUtil.ApiResult apiResult = checkResult(response);
                iCallbackView.onResult(TYPE_QUESTION_SUBMIT, apiResult.code, null, apiResult.message);
            }
        });
    }

    /**
     * Although this is a read, transport failures here report code "error" and null data, like the
     * submit requests above.
     */
    public void getIdCard(String starId) {
        FansAuthReq fansAuthReq = new FansAuthReq();
        fansAuthReq.starId = starId;
        Call<BaseResponse<MineBean.IdCard>> call = FFNetApiManager.getInstance().getApi(FFNetApi.class).getIdCard(fansAuthReq);
        call.enqueue(new RetrofitCallback<BaseResponse<MineBean.IdCard>>(mParam) {
            @Override
            public void onFailure(Throwable t) {
                iCallbackView.onResult(TYPE_GET_ID_CARD, "error", null, t.getMessage());
            }

            @Override
            public void onResponse(Response<BaseResponse<MineBean.IdCard>> response) {
                ApiErrorUtil.ApiResult apiResult = checkResult(response);
                MineBean.IdCard data = null;
                // The IdCard is forwarded only on success; otherwise the view receives null data
                // with the failure code and message.
                if (apiResult.success) {
                    data = response.body().getData();
                }
                iCallbackView.onResult(TYPE_GET_ID_CARD, apiResult.code, data, apiResult.message);
            }
        });
    }
}
