/*
 * Describes a star's fan authentication: a remaining count, star and group names, a list of
 * questions, and authRules whose type codes are listed on that field.
 */
package com.iqiyi.mall.fanfan.beans.fans;

import java.io.Serializable;
import java.util.List;

public class FansAuthRuleBean implements Serializable {


    /**
     * remianNum : 0
     */

    public String remianNum;
    public String starName;

    public String fansGroupName;

    public String starId;
    public List<QuestionInfo> questions;
    public List<AuthRule> authRules;

    public static class AuthRule implements Serializable {
        public String type; //  1：超话L1、2：超话L2、3：超话L3、4：次数
        public String desc;
        public String status;
        public String chaohuaLevel;
    }


    /**
     * Extends the request's QuestionInfo with a questionId, so each question keeps its text,
     * options and answer fields.
     */
    public static class QuestionInfo extends FansAuthReq.QuestionInfo {
        public String questionId;
    }

    /**
     * Pairs an answer with one option string, both set only through the constructor.
     */
    public static class OptionWraper implements Serializable {
        public String answer;
        public String option;

        public OptionWraper(String answer, String option) {
            this.answer = answer;
            this.option = option;
        }
    }
}
