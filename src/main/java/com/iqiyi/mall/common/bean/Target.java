/*
 * Holds a bizId string and a nested BizParams object with many optional parameters. The getters
 * and setters store and return values as given, with no validation, no copying and no defaults
 * beyond Java's own: null for every String and 0 for the int returnCode. The only logic beyond
 * storage is three checks that read the type field as a calendar-event code. Some BizParams fields
 * are public and have accessors too, so they can be changed either way.
 */
package com.iqiyi.mall.common.bean;

/**
 * Both fields start as null, and nothing here fills them, so callers must check for null before
 * reading bizParams.
 */
public class Target {

    private String bizId;
    /**
     * The setter keeps the passed reference, so later edits to that BizParams object show through
     * getBizParams.
     */
    private BizParams bizParams;

    public String getBizId() {
        return bizId;
    }

    public void setBizId(String bizId) {
        this.bizId = bizId;
    }

    /**
     * Returns the stored instance itself, not a copy, so changes made by the caller change this
     * Target's parameters.
     */
    public BizParams getBizParams() {
        return bizParams;
    }

    public void setBizParams(BizParams bizParams) {
        this.bizParams = bizParams;
    }

    /**
     * A non-static inner class, so each instance is tied to an enclosing Target. Code outside
     * Target must create it with an instance, for example target.new BizParams(), rather than new
     * BizParams().
     */
    public class BizParams {

        private String starId;

        private String title;

        private String description;

        private String contentId;

        private String commentId;

        private String image;

        /**
         * url	扫码页面h5地址
         * qrUrl	二维码展示地址
         * refreshUrl	二维码刷新地址
         */
        private String qrUrl;

        private String refreshUrl;

        private String scheduleId;

        private String url;

        /**
         * endTime, startTime and successTips are public fields with no accessors in this class, so
         * callers read and write them directly.
         */
        public String endTime;

        public String startTime;

        public String successTips;

        /**
         * 日历事件类型 1插入 0取消 2已插入
         */
        public String type;

        /**
         * 地址ID
         */
        public String addressId;
        /**
         * 地址信息
         */
        private String addressItem;

        //卡券ID
        private String cardId;

        //轨道返回的item
        private String item;

        //图片类型：imgUrl;base64
        private String imageType;

        //图片类型imgUrl时对应的图片地址
        private String imageUrl;

        //图片类型base64时对应的编码值
        private String base64Img;

        //发票是否新的item格式 0老item格式 1新item格式发票
        private String isNewInvoice;

        //卡券点选发票参数
        private String items;

        //四枚券id
        public String shopCouponIds;

        //平台券id
        public String platCouponId;
        // 下单时携带的用户备注信息
        public String notes;

        //渠道来源
        public String source;
        //ip
        private String ip;
        /**
         * 优惠券名称
         */
        public String sku;
        /**
         * 返回码  会场进入红包
         */
        private int returnCode;

        /**
         * items and item (getItem below) are separate fields, and setting one leaves the other
         * unchanged.
         */
        public String getItems() {
            return items;
        }

        public void setItems(String items) {
            this.items = items;
        }

        /**
         * Reads num, which is declared below these accessors. Java lets methods use a field
         * declared later in the class.
         */
        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        private String num;

        public String getCommentId() {
            return commentId;
        }

        public void setCommentId(String commentId) {
            this.commentId = commentId;
        }

        public String getImageType() {
            return imageType;
        }

        public void setImageType(String imageType) {
            this.imageType = imageType;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public String getBase64Img() {
            return base64Img;
        }

        /**
         * returnCode is a primitive int, so an unset value reads as 0 and cannot be told apart
         * from an explicit 0.
         */
        public int getReturnCode() {
            return returnCode;
        }

        public void setReturnCode(int returnCode) {
            this.returnCode = returnCode;
        }

        /**
         * shopCouponIds is one String, not a list. It is public, so direct field writes bypass
         * this setter.
         */
        public String getShopCouponIds() {
            return shopCouponIds;
        }

        public void setShopCouponIds(String shopCouponIds) {
            this.shopCouponIds = shopCouponIds;
        }

        public String getPlatCouponId() {
            return platCouponId;
        }

        public void setPlatCouponId(String platCouponId) {
            this.platCouponId = platCouponId;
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

        public String getContentId() {
            return contentId;
        }

        public void setContentId(String contentId) {
            this.contentId = contentId;
        }

        public String getImage() {
            return image;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getQrUrl() {
            return qrUrl;
        }

        public void setQrUrl(String qrUrl) {
            this.qrUrl = qrUrl;
        }

        public String getRefreshUrl() {
            return refreshUrl;
        }

        public void setRefreshUrl(String refreshUrl) {
            this.refreshUrl = refreshUrl;
        }

        public String getScheduleId() {
            return scheduleId;
        }

        public void setScheduleId(String scheduleId) {
            this.scheduleId = scheduleId;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        /**
         * selectedId is declared just below, and it stays null until setSelectedId is called.
         */
        public String getSelectedId() {
            return selectedId;
        }

        public void setSelectedId(String selectedId) {
            this.selectedId = selectedId;
        }

        private String selectedId;

        public String getPayResult() {
            return payResult;
        }

        public void setPayResult(String payResult) {
            this.payResult = payResult;
        }

        private String payResult;
        /**
         * 订单ID  卡券添加发票
         */
        private String orderId;
        /**
         * 卡券打包发票用
         */
        private String packageId;


        /**
         * orderId is separate from the order field further down, and neither is derived from the
         * other.
         */
        public String getOrderId() {
            return orderId;
        }

        public void setOrderId(String orderId) {
            this.orderId = orderId;
        }

        public String getPackageId() {
            return packageId;
        }

        public void setPackageId(String packageId) {
            this.packageId = packageId;
        }


        /**
         * addressId is public, so the value here may also have been set by direct field access.
         */
        public String getAddressId() {
            return addressId;
        }

        public void setAddressId(String addressId) {
            this.addressId = addressId;
        }

        public String getAddressItem() {
            return addressItem;
        }

        public void setAddressItem(String addressItem) {
            this.addressItem = addressItem;
        }

        /**
         * Each of the three type checks calls equals on the string literal, so a null type returns
         * false rather than throwing. For example, type "2" makes only this check true, type null
         * makes all three false, and values such as "02" or " 2" match none of them.
         */
        public boolean isCalendarEventAdded() {
            return "2".equals(type);
        }

        /**
         * True only when type is exactly "1", the insert code listed in the comment on type.
         */
        public boolean isAddCalendarEvent() {
            return "1".equals(type);
        }

        /**
         * True only when type is exactly "0". An empty string or any other code leaves all three
         * checks false, so callers need their own fallback for unknown types.
         */
        public boolean isCancelCalendarEvent() {
            return "0".equals(type);

        }

        /**
         * The 0/1 invoice-format flag is kept as a raw String and is not checked here, so any
         * value, null included, is stored as given.
         */
        public String getIsNewInvoice() {
            return isNewInvoice;
        }

        public void setIsNewInvoice(String isNewInvoice) {
            this.isNewInvoice = isNewInvoice;
        }

        public String getItem() {
            return item;
        }

        public void setItem(String item) {
            this.item = item;
        }

        //页面来源
        private String pageKey;
        //商品id
        private String pkgId;

        private String order;

        private String pids;

        public String getPids() {
            return pids;
        }

        public void setPids(String pids) {
            this.pids = pids;
        }

        /**
         * order and orderId are different fields, and this accessor reads only order.
         */
        public String getOrder() {
            return order;
        }

        public void setOrder(String order) {
            this.order = order;
        }

        public String getPkgId() {
            return pkgId;
        }

        public void setPkgId(String pkgId) {
            this.pkgId = pkgId;
        }

        public String getPageKey() {
            return pageKey;
        }

        public void setPageKey(String pageKey) {
            this.pageKey = pageKey;
        }

        /**
         * Returns partner, which is declared below these accessors together with packageName.
         */
        public String getPartner() {
            return partner;
        }

        public void setPartner(String partner) {
            this.partner = partner;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        //运营商
        private String partner;
        //包名
        private String packageName;

        /**
         * source is public, so this getter returns whatever was last written either through
         * setSource or directly to the field.
         */
        public String getSource() {
            return source;
        }

        public void setSource(String source) {
            this.source = source;
        }

        /**
         * The accessor is named getIpId/setIpId but reads and writes the field ip, so
         * JavaBeans-style introspection sees a property called ipId, not ip.
         */
        public String getIpId() {
            return ip;
        }

        public void setIpId(String ip) {
            this.ip = ip;
        }

        /**
         * sku is public as well as having accessors, and this getter returns the field unchanged.
         */
        public String getSku() {
            return sku;
        }

        public void setSku(String sku) {
            this.sku = sku;
        }
    }
}
