/*
 * Keeps one shared set of fan-group application form values in memory: the applicant's contact
 * details, the auth rule's questions, the answers given, and the star and rule data for the group.
 * Every caller reaches the same fields through getInstance, fills them with setters and
 * addQuestion or addAnswer, and reads them back with getters. clear starts a new application.
 */
package com.iqiyi.mall.fanfan.auth;

import com.iqiyi.mall.fanfan.beans.fans.FansAuthReq;
import com.iqiyi.mall.fanfan.beans.fans.FansAuthRuleBean;

import java.util.ArrayList;
import java.util.List;

public class AuthFormData {
    /**
     * The holder class is loaded only when getInstance first touches it, so the JVM's class
     * initialisation creates the instance lazily and only once, without explicit locking.
     */
    private static final class InstanceHolder {
        private static final AuthFormData instance = new AuthFormData();
    }

    public static AuthFormData getInstance() {
        return InstanceHolder.instance;
    }




    protected String name;
    protected String idCard;
    protected String phone;
    protected String wechat;
    protected String qq;
    protected String weibo;
    protected String remark;
    /**
     * Both lists are created with the object and are never replaced, so their getters never return
     * null. getQuestionList and getAnswerList hand out the live lists, so a caller's changes show
     * up here.
     */
    protected List<FansAuthRuleBean.QuestionInfo> questionList = new ArrayList<>();
    protected List<FansAuthReq.Answer> answerList = new ArrayList<>();

    /**
     * The constructor is private, so getInstance is the only way to reach the object.
     */
    private AuthFormData() {
    }

    /** The star whose fans group is applied for, as the star info and auth rules give it. */
    protected String fansGroupId;
    /**
     * These star and rule fields, like fansGroupId, are not touched by clear. They keep their
     * values across applications until they are set again.
     */
    protected String fansGroupName;
    protected String starName;
    protected String starNickname;
    protected String ruleType;
    protected String chaohuaLevel;
    protected String screenName;

    public String getFansGroupId() {
        return fansGroupId;
    }

    public void setFansGroupId(String fansGroupId) {
        this.fansGroupId = fansGroupId;
    }

    public void setFansGroupName(String fansGroupName) {
        this.fansGroupName = fansGroupName;
    }

    public void setStarName(String starName) {
        this.starName = starName;
    }

    /** The star's super-topic is named after the star: the keyword a topic screenshot must show. */
    public String getStarName() {
        return starName;
    }

    public void setStarNickname(String starNickname) {
        this.starNickname = starNickname;
    }

    /** The Weibo account the fan must follow: the star's Weibo nickname. */
    public String getFollowTarget() {
        return starNickname;
    }

    public void setRuleType(String ruleType) {
        this.ruleType = ruleType;
    }

    public String getRuleType() {
        return ruleType;
    }

    public void setChaohuaLevel(String chaohuaLevel) {
        this.chaohuaLevel = chaohuaLevel;
    }

    /** The super-topic level the rule asks for. */
    public String getChaohuaLevel() {
        return chaohuaLevel;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /** The fan's own Weibo name, which a level screenshot must show. */
    public String getScreenName() {
        return screenName;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setWechat(String wechat) {
        this.wechat = wechat;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setWeibo(String weibo) {
        this.weibo = weibo;
    }

    public String getName() {
        return name;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPhone() {
        return phone;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public List<FansAuthRuleBean.QuestionInfo> getQuestionList() {
        return questionList;
    }

    /**
     * The question is appended with no duplicate check, so adding the same question twice gives
     * two entries.
     */
    public void addQuestion(FansAuthRuleBean.QuestionInfo question) {
        questionList.add(question);
    }

    public String getRemark() {
        return remark;
    }

    public String getWechat() {
        return wechat;
    }

    public List<FansAuthReq.Answer> getAnswerList() {
        return answerList;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getWeibo() {
        return weibo;
    }

    public String getQq() {
        return qq;
    }

    /**
     * The answer is appended with no duplicate check. Matching answers to questions is left to the
     * caller.
     */
    public void addAnswer(FansAuthReq.Answer answer) {
        answerList.add(answer);
    }

    /**
     * Contact fields are reset to empty strings, not null, so getters return "" after this call.
     * Both lists are emptied in place, so any reference taken earlier from getQuestionList or
     * getAnswerList now sees an empty list.
     */
    public void clear() {
        name = "";
        idCard = "";
        phone = "";
        remark = "";
        wechat = "";
        weibo = "";
        qq = "";
        questionList.clear();
        answerList.clear();
    }
}
