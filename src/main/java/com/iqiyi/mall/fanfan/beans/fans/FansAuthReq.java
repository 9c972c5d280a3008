/*
 * Request for fan authentication: starId with a type code, then either a single questionId and
 * answer, or questionIds plus an answers list, or a questionInfo that a fan proposes.
 */
package com.iqiyi.mall.fanfan.beans.fans;

import java.io.Serializable;
import java.util.List;

public class FansAuthReq implements Serializable {


    public String starId;

    public String type;   // 1.获取题目; 2.验证答案
    public String questionId;   // 问题id
    public String answer;   // 答案
    public String questionIds;   // 答题多个时，问题id
    public List<Answer> answers;   // 答题多个时，答案列表
    public QuestionInfo questionInfo;   // questionSubmit: the question a fan proposes

    public static class Answer implements Serializable {
        public String questionId;
        public String answer;
    }

    /**
     * Carries options both as four flat strings and as a nested Option with the same four names;
     * nothing in this class keeps the two forms in sync.
     */
    public static class QuestionInfo implements Serializable {
        public String question;
        public String optionA;
        public String optionB;
        public String optionC;
        public String optionD;
        public String answer;   // 非服务端下发
        public Option options;
    }

    public static class Option implements Serializable {
        public String optionA;
        public String optionB;
        public String optionC;
        public String optionD;
    }

}
