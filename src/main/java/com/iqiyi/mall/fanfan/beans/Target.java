/*
 * Holds a target made of a business id and a BizParams set of string fields. It is plain data with
 * getters and setters and has no validation or logic. BizParams is a non-static inner class, so
 * code that creates one directly needs an enclosing Target instance, as in target.new BizParams().
 * Every field starts null until it is set.
 */
package com.iqiyi.mall.fanfan.beans;

public class Target {

    private String bizId;
    /**
     * Null until setBizParams is called, so callers must check it before reading any parameter.
     */
    private BizParams bizParams;

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    public String getBizId() {
        return bizId;
    }

    public void setBizParams(BizParams bizParams) {
        this.bizParams = bizParams;
    }

    public BizParams getBizParams() {
        return bizParams;
    }

    /**
     * All fields are plain strings, including the ids and order. Any numeric parsing or comparison
     * is left to callers.
     */
    public class BizParams {
        private String packageName;
        private String contentId;
        private String order;
        private String url;
        private String title;
        private String description;
        private String image;
        private String refreshUrl;
        private String qrUrl;
        private String item;
        private String starId;
        private String commentId;
        private String scheduleId;
        /**
         * Exposed through getIpId and setIpId rather than getIp and setIp. Anything that maps by
         * accessor names sees ipId, while anything that maps by field names sees ip.
         */
        private String ip;
        private String cardId;
        private String imageType;
        private String imageUrl;

        /**
         * The setters for imageUrl, qrUrl and imageType are not next to their getters; they sit at
         * the end of the class.
         */
        public String getImageUrl() {
            return imageUrl;
        }

        public String getQrUrl() {
            return qrUrl;
        }

        public String getImageType() {
            return imageType;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getRefreshUrl() {
            return refreshUrl;
        }

        public void setRefreshUrl(String refreshUrl) {
            this.refreshUrl = refreshUrl;
        }

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        public String getIpId() {
            return ip;
        }

        public void setIpId(String ip) {
            this.ip = ip;
        }

        public String getCardId() {
            return cardId;
        }

        public void setCardId(String cardId) {
            this.cardId = cardId;
        }

        public String getStarId() {
            return starId;
        }

        public void setStarId(String starId) {
            this.starId = starId;
        }

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public void setQrUrl(String qrUrl) {
            this.qrUrl = qrUrl;
        }

        public void setImageType(String imageType) {
            this.imageType = imageType;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }
}
