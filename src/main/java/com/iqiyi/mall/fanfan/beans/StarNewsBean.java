package com.iqiyi.mall.fanfan.beans;

import java.io.Serializable;

/**
 * A star's news digest: its cover, the update count shown on it and the content category it opens.
 */
public class StarNewsBean implements Serializable {

    public String cover;
    public String updates;
    public String category;

    public String getCover() {
        return cover;
    }

    public String getUpdates() {
        return updates;
    }

    public String getCategory() {
        return category;
    }

    /**
     * Request of getStarNews and getNewsUpdateTime.
     */
    public static class NewsReq implements Serializable {
        public String starId;

        public NewsReq(String starId) {
            this.starId = starId;
        }
    }

    /**
     * The time of the star's latest news, as a string of milliseconds.
     */
    public static class NewsUpdateTimeBeans implements Serializable {
        public String update;

        public String getUpdate() {
            return update;
        }
    }
}
