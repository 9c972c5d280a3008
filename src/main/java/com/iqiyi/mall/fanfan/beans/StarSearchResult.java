/*
 * Wraps a nested StarInfo that holds only name, starId and avatar behind getters and setters. This
 * nested type is distinct from the top-level StarInfo bean. A separate FollowInfo holds one star
 * id.
 */
package com.iqiyi.mall.fanfan.beans;

public class StarSearchResult {

    private StarInfo starInfo;

    public StarInfo getStarInfo() {
        return starInfo;
    }

    public void setStarInfo(StarInfo starInfo) {
        this.starInfo = starInfo;
    }


    /**
     * Shadows the package's StarInfo inside this class, so references to StarInfo here mean this
     * nested type.
     */
    public static class StarInfo {
        /**
         * name : 明星名称
         * starId : 明星id
         * avatar : 头像地址
         */

        private String name;
        private String starId;
        private String avatar;

        public String getAvatar() {
            return avatar;
        }

        public String getName() {
            return name;
        }

        /**
         * Getter and setter spell it Starid, but both read and write the starId field.
         */
        public String getStarid() {
            return starId;
        }

        public void setAvatar(String avatar) {
            this.avatar = avatar;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setStarid(String starId) {
            this.starId = starId;
        }
    }

    public static class FollowInfo {

        private String starId;

        public String getStarId() {
            return starId;
        }

        public void setStarId(String starId) {
            this.starId = starId;
        }
    }
}
