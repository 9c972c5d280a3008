/*
 * Maps a JSON result list whose entries each hold a rec_info list of text_char_info strings.
 * SerializedName binds those snake_case keys to the Java fields, so the sample value L25 sits two
 * levels deep.
 */
package com.iqiyi.mall.fanfan.beans.fans;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

public class AIPatternRecognitionBean implements Serializable {

    /**
     * result : [{"rec_info":[{"text_char_info":"L25"}]}]
     */

    public List<Result> result;

    public static class Result implements Serializable {

        @SerializedName("rec_info")
        public List<RecInfo> recInfo;
    }

    public static class RecInfo implements Serializable {

        /**
         * text_char_info : L25
         */

        @SerializedName("text_char_info")
        public String textCharInfo;
    }
}
