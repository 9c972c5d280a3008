/*
 * Models one goods detail record: product text, prices, VIP pricing, shop info, SKU options,
 * pictures, sharing and shipping data, mostly kept as strings behind plain getters and setters.
 * Flags arrive as strings, and the is-methods turn them into booleans by comparing to "1", so null
 * or any other value reads false. Nested static classes carry the list items: SkuProps lists the
 * selectable properties, each with Values, while Skus lists the purchasable combinations, each
 * with Props. isSkuSingleSelection inspects the SkuProps lists. The public fields
 * mSelectedValuesMap and mSkuSelected hold the caller's current selection alongside the server
 * data.
 */
package com.iqiyi.iqmall.beans.fanfan;

import android.util.ArrayMap;

import com.iqiyi.mall.common.bean.Target;

import java.io.Serializable;
import java.util.List;

public class FanFanGoodsEntity implements Serializable {

  private String id;
  private String title;
  private String formatId;
  private String desc;

  private String shopId;
  private ShopCorpInfo shopCorpInfo;

  private List<PromotionTag> promotionTags;

  private String mainImage;
  private String originPrice;
  private String price;
  /**
   * Backing field for getPreSaleStatus and setPreSaleStatus; no accessor uses the plain name
   * status.
   */
  private String status;
  private String leftTime;
  private String limitNum;
  private String commonPriceType;
  private String commonPrice;
  private String vipPriceType;
  private String vipLimitLevel;
  private String vipPrice;
  private String vipLevel;

  private List<Related> related;

  private String defaultSkuId;
  /**
   * skus lists purchasable combinations, each with its own Props. skuProps lists the selectable
   * properties with their Values, and isSkuSingleSelection inspects those values.
   */
  private List<Skus> skus;
  private List<SkuProps> skuProps;
  private List<Pictures> pictures;

  private String postFeeType;
  private String postFee;
  private String postLocation;
  private String shield;

  private String shareTitle;
  private String shareDesc;
  private String shareImageUrl;
  private String shareUrl;

  private String commentUrl;
  /**
   * Kept as a string, and the isCrowdProduct() method of the same name turns it into a boolean.
   * Java allows the shared name because fields and methods live in separate namespaces.
   */
  private String isCrowdProduct;
  /**
   * isReturn has no getter or setter; isReturn() exposes it as a boolean, while isReturnDesc is
   * returned raw by getIsReturnDesc.
   */
  String isReturn;
  String isReturnDesc;

  private String isSelfService;

  private List<BarrageItems> barrageItems;

  /**
   * Selection state kept beside the server data. Being transient, it is skipped by Java
   * serialization. Field initializers do not run when a Serializable object is deserialized, so a
   * copy read back from a stream has this map set to null rather than empty.
   */
  public transient ArrayMap<String, String> mSelectedValuesMap = new ArrayMap<>();
  /**
   * This field is not transient, so unlike mSelectedValuesMap the selected Skus is written out and
   * restored with the record.
   */
  public Skus mSkuSelected;
  private String displaySales;
  private String isVirtualProduct;
  private String displayKefu;
  /**
   * Raw server flag returned unconverted by getIsSingleSaleProp. It is independent of
   * isSkuSingleSelection, which derives its answer from skuProps.
   */
  private String isSingleSaleProp;
  private String onLine;
  private String isToLevel;
  private String isMysteryBoxProduct;
  private String isGashaponProduct;//扭蛋类商品
  /**
   * isDepositGoods() is true only for the exact string "1"; the Deposit details below are held in
   * a separate field.
   */
  public String depositFlag;//订金商品
  public Deposit deposit;
  /**
   * Public Target that callers read and write directly; shoppingCartUrl below is a separate
   * string.
   */
  public Target shoppingCartTarget;
  private String supportPickup;//自提
  public String startTime;
  public String endTime;

  private String hasVipSeckill;
  private String hasVipPrice;
  private String hasLogin;
  private String shoppingCartUrl;
  private String quantity;
  private String saleQuantity;
  /**
   * This field is primitive, so it defaults to false when never set, unlike the string flags,
   * which default to null.
   */
  private boolean isInnerBuy;

  private String proposerIcon;
  private String proposerName;



  /**
   * Returns the raw flag, and isPreSaleProduct() gives its boolean form. The field is declared
   * further down, which Java permits for instance fields used in methods.
   */
  public String getAdvanceSaleProductFlag() {
    return advanceSaleProductFlag;
  }

  public List<BarrageItems> getBarrageItems() {
    return barrageItems;
  }

  public String getBuyUrl() {
    return buyUrl;
  }

  public String getCommentUrl() {
    return commentUrl;
  }

  public String getCommonPrice() {
    return commonPrice;
  }

  public String getCommonPriceType() {
    return commonPriceType;
  }

  public String getDefaultSkuId() {
    return defaultSkuId;
  }

  public String getDesc() {
    return desc;
  }

  public String getDisplayKefu() {
    return displayKefu;
  }

  /**
   * Raw value of the stock display flag; isDisplayStock() gives the boolean view.
   */
  public String getDisplayStock() {
    return displayStock;
  }

  public String getFormatId() {
    return formatId;
  }

  public String getHasLogin() {
    return hasLogin;
  }

  public String getHasVipPrice() {
    return hasVipPrice;
  }

  public String getHasVipSeckill() {
    return hasVipSeckill;
  }

  public String getId() {
    return id;
  }

  public boolean getIsInnerBuy() {
    return isInnerBuy;
  }

  public String getIsReturnDesc() {
    return isReturnDesc;
  }

  public String getIsSelfService() {
    return isSelfService;
  }

  public String getIsSingleSaleProp() {
    return isSingleSaleProp;
  }

  public String getIsToLevel() {
    return isToLevel;
  }

  public String getIsVirtualProduct() {
    return isVirtualProduct;
  }

  public String getLimitNum() {
    return limitNum;
  }

  public String getMainImage() {
    return mainImage;
  }

  public String getMask() {
    return mask;
  }

  public String getMaxPrice() {
    return maxPrice;
  }

  public String getMinPrice() {
    return minPrice;
  }

  public String getOnLine() {
    return onLine;
  }

  public String getOriginPrice() {
    return originPrice;
  }

  /**
   * originalPrice is a field separate from originPrice. Each has its own getter and setter, and
   * neither is derived from the other.
   */
  public String getOriginalPrice() {
    return originalPrice;
  }

  public List<Pictures> getPictures() {
    return pictures;
  }

  public String getPostFee() {
    return postFee;
  }

  public String getPostFeeType() {
    return postFeeType;
  }

  public String getPostLocation() {
    return postLocation;
  }

  /**
   * Returns the field named status under the pre-sale name; setPreSaleStatus writes the same
   * field.
   */
  public String getPreSaleStatus() {
    return status;
  }

  public String getPrice() {
    return price;
  }

  public List<PromotionTag> getPromotionTags() {
    return promotionTags;
  }

  public String getProposerIcon() {
    return proposerIcon;
  }

  public String getProposerName() {
    return proposerName;
  }

  public String getQuantity() {
    return quantity;
  }

  public List<Related> getRelated() {
    return related;
  }

  public String getSaleQuantity() {
    return saleQuantity;
  }

  public String getShareDesc() {
    return shareDesc;
  }

  public String getShareImageUrl() {
    return shareImageUrl;
  }

  public String getShareTitle() {
    return shareTitle;
  }

  public String getShareUrl() {
    return shareUrl;
  }

  public String getShield() {
    return shield;
  }

  public ShopCorpInfo getShopCorpInfo() {
    return shopCorpInfo;
  }

  public String getShopId() {
    return shopId;
  }

  public String getShoppingCartUrl() {
    return shoppingCartUrl;
  }

  public List<SkuProps> getSkuProps() {
    return skuProps;
  }

  public List<Skus> getSkus() {
    return skus;
  }

  public String getTitle() {
    return title;
  }

  public String getVipLevel() {
    return vipLevel;
  }

  public String getVipLimitLevel() {
    return vipLimitLevel;
  }

  public String getVipPrice() {
    return vipPrice;
  }

  public String getVipPriceType() {
    return vipPriceType;
  }

  /**
   * Putting the "1" literal first makes a null field yield false instead of throwing. For example,
   * null, "0" or "true" all give false, and only "1" gives true. The other string-flag is-methods
   * below follow the same rule.
   */
  public boolean isCrowdProduct() {
    return "1".equals(isCrowdProduct);
  }

  public boolean isDepositGoods() {
    return "1".equals(depositFlag);
  }

  public boolean isDisplaySales() {
    return "1".equals(displaySales);
  }

  /**
   * equalsIgnoreCase accepts exactly the same strings as equals for the digit "1", so this behaves
   * like the other flags.
   */
  public boolean isDisplayStock() {
    return "1".equalsIgnoreCase(displayStock);
  }

  public boolean isGashaponProduct() {
    return "1".equals(isGashaponProduct);
  }

  public boolean isMysteryBoxProduct() {
    return "1".equals(isMysteryBoxProduct);
  }

  /**
   * Reads advanceSaleProductFlag, not status; the two fields are never checked together here.
   */
  public boolean isPreSaleProduct() {
    return "1".equals(advanceSaleProductFlag);
  }

  public boolean isReturn() {
    return "1".equals(isReturn);
  }

  public boolean isSelfService() {
    return "1".equals(isSelfService);
  }

  /**
   * Returns true when no SKU property offers a real choice: skuProps is null or empty, or every
   * property lists at most one value. For example, color [red] with size [S] gives true. Adding M
   * to size gives that property two values, and the loop returns false there.
   */
  public boolean isSkuSingleSelection() {
    try {
      if (null != skuProps && skuProps.size() != 0) {
        for (SkuProps skuProp : skuProps) {
          // Reads the private values field directly, which is allowed because SkuProps is nested
          // in this class. A null values list or a null element throws NullPointerException, and
          // the catch below turns that into a true result.
          if (skuProp.values.size() > 1) {
            return false;
          }
        }
      }
      return true;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return true;
  }

  public boolean isSupportPickup() {
    return "1".equals(supportPickup);
  }

  public void setAdvanceSaleProductFlag(String advanceSaleProductFlag) {
    this.advanceSaleProductFlag = advanceSaleProductFlag;
  }

  public void setBarrageItems(List<BarrageItems> barrageItems) {
    this.barrageItems = barrageItems;
  }

  public void setBuyUrl(String buyUrl) {
    this.buyUrl = buyUrl;
  }

  public void setCommentUrl(String commentUrl) {
    this.commentUrl = commentUrl;
  }

  public void setCommonPrice(String commonPrice) {
    this.commonPrice = commonPrice;
  }

  public void setCommonPriceType(String commonPriceType) {
    this.commonPriceType = commonPriceType;
  }

  public void setDefaultSkuId(String defaultSkuId) {
    this.defaultSkuId = defaultSkuId;
  }

  public void setDesc(String desc) {
    this.desc = desc;
  }

  public void setDisplayKefu(String displayKefu) {
    this.displayKefu = displayKefu;
  }

  public void setDisplaySales(String displaySales) {
    this.displaySales = displaySales;
  }

  public void setDisplayStock(String displayStock) {
    this.displayStock = displayStock;
  }

  public void setFormatId(String formatId) {
    this.formatId = formatId;
  }

  public void setHasLogin(String hasLogin) {
    this.hasLogin = hasLogin;
  }

  public void setHasVipPrice(String hasVipPrice) {
    this.hasVipPrice = hasVipPrice;
  }

  public void setHasVipSeckill(String hasVipSeckill) {
    this.hasVipSeckill = hasVipSeckill;
  }

  public void setId(String id) {
    this.id = id;
  }

  public void setIsGashaponProduct(String isGashaponProduct) {
    this.isGashaponProduct = isGashaponProduct;
  }

  public void setIsInnerBuy(boolean isInnerBuy) {
    this.isInnerBuy = isInnerBuy;
  }

  public void setIsSelfService(String isSelfService) {
    this.isSelfService = isSelfService;
  }

  public void setIsSingleSaleProp(String isSingleSaleProp) {
    this.isSingleSaleProp = isSingleSaleProp;
  }

  public void setIsToLevel(String isToLevel) {
    this.isToLevel = isToLevel;
  }

  public void setIsVirtualProduct(String isVirtualProduct) {
    this.isVirtualProduct = isVirtualProduct;
  }

  public void setLimitNum(String limitNum) {
    this.limitNum = limitNum;
  }

  public void setMainImage(String mainImage) {
    this.mainImage = mainImage;
  }

  public void setMask(String mask) {
    this.mask = mask;
  }

  public void setMaxPrice(String maxPrice) {
    this.maxPrice = maxPrice;
  }

  public void setMinPrice(String minPrice) {
    this.minPrice = minPrice;
  }

  public void setOnLine(String onLine) {
    this.onLine = onLine;
  }

  public void setOriginPrice(String originPrice) {
    this.originPrice = originPrice;
  }

  public void setOriginalPrice(String originalPrice) {
    this.originalPrice = originalPrice;
  }

  public void setPictures(List<Pictures> pictures) {
    this.pictures = pictures;
  }

  public void setPostFee(String postFee) {
    this.postFee = postFee;
  }

  public void setPostFeeType(String postFeeType) {
    this.postFeeType = postFeeType;
  }

  public void setPostLocation(String postLocation) {
    this.postLocation = postLocation;
  }

  /**
   * Writes the status field, the same one getPreSaleStatus returns.
   */
  public void setPreSaleStatus(String status) {
    this.status = status;
  }

  public void setPrice(String price) {
    this.price = price;
  }

  public void setPromotionTags(List<PromotionTag> promotionTags) {
    this.promotionTags = promotionTags;
  }

  public void setProposerIcon(String proposerIcon) {
    this.proposerIcon = proposerIcon;
  }

  public void setProposerName(String proposerName) {
    this.proposerName = proposerName;
  }

  public void setQuantity(String quantity) {
    this.quantity = quantity;
  }

  public void setRelated(List<Related> related) {
    this.related = related;
  }

  public void setSaleQuantity(String saleQuantity) {
    this.saleQuantity = saleQuantity;
  }

  public void setShareDesc(String shareDesc) {
    this.shareDesc = shareDesc;
  }

  public void setShareImageUrl(String shareImageUrl) {
    this.shareImageUrl = shareImageUrl;
  }

  public void setShareTitle(String shareTitle) {
    this.shareTitle = shareTitle;
  }

  public void setShareUrl(String shareUrl) {
    this.shareUrl = shareUrl;
  }

  public void setShield(String shield) {
    this.shield = shield;
  }

  public void setShopCorpInfo(ShopCorpInfo shopCorpInfo) {
    this.shopCorpInfo = shopCorpInfo;
  }

  public void setShopId(String shopId) {
    this.shopId = shopId;
  }

  public void setShoppingCartUrl(String shoppingCartUrl) {
    this.shoppingCartUrl = shoppingCartUrl;
  }

  public void setSkuProps(List<SkuProps> skuProps) {
    this.skuProps = skuProps;
  }

  public void setSkus(List<Skus> skus) {
    this.skus = skus;
  }

  public void setSupportPickup(String supportPickup) {
    this.supportPickup = supportPickup;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setVipLevel(String vipLevel) {
    this.vipLevel = vipLevel;
  }

  public void setVipLimitLevel(String vipLimitLevel) {
    this.vipLimitLevel = vipLimitLevel;
  }

  public void setVipPrice(String vipPrice) {
    this.vipPrice = vipPrice;
  }

  public void setVipPriceType(String vipPriceType) {
    this.vipPriceType = vipPriceType;
  }

  /**
   * Fields declared after the accessors; placement does not matter for instance fields. They back
   * the pre-sale flag, buy URL, stock flag, price range, mask and original price accessors above.
   */
  private String advanceSaleProductFlag;
  private String buyUrl;
  private String displayStock, maxPrice, minPrice, mask, originalPrice;

  /**
   * Deposit-sale details kept as public strings, with depositPeoples as a list. The outer
   * depositFlag, not whether this object is present, decides isDepositGoods().
   */
  public static class Deposit implements Serializable {
    public String balanceEndTime;
    public String balanceStartTime;
    public String deliveryTime;
    public String deposit;
    public String depositEndTime;
    public String depositNum;
    public String depositStartTime;
    public String depositStatus;
    public String processStatus;
    public List<String> depositPeoples;
  }

  /**
   * One barrage entry pairing an icon with its text content.
   */
  public static class BarrageItems implements Serializable {
    private String icon;
    private String content;

    public String getContent() {
      return content;
    }

    public String getIcon() {
      return icon;
    }

    public void setContent(String content) {
      this.content = content;
    }

    public void setIcon(String icon) {
      this.icon = icon;
    }
  }

  /**
   * A related entry with an icon, a name and a navigation Target.
   */
  public static class Related implements Serializable {
    private String icon;
    private String name;
    private Target target;

    public String getIcon() {
      return icon;
    }

    public String getName() {
      return name;
    }

    public Target getTarget() {
      return target;
    }

    public void setIcon(String icon) {
      this.icon = icon;
    }

    public void setName(String name) {
      this.name = name;
    }

    public void setTarget(Target target) {
      this.target = target;
    }
  }

  /**
   * One product picture: its image URL and picture id.
   */
  public static class Pictures implements Serializable {
    private String imageUrl;
    private String pictureId;

    public String getImageUrl() {
      return imageUrl;
    }

    public String getPictureId() {
      return pictureId;
    }

    public void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
    }

    public void setPictureId(String pictureId) {
      this.pictureId = pictureId;
    }
  }

  /**
   * Public fields; isVipTag stays a raw string with no boolean helper.
   */
  public static class PromotionTag implements Serializable {
    public String isVipTag;
    public String promotionUrl;
    public String title;
  }

  /**
   * Shop details held as strings; isFlagShip and isSelfSale are returned raw, without the "1"
   * conversion the outer flags get. Also holds a Target and a LicenseTarget.
   */
  public static class ShopCorpInfo implements Serializable {
    private String address;
    private String hasIndustryLicenseTarget;
    private String icon;
    private String name;
    private String phone, productNum;
    private String isFlagShip, isSelfSale;
    private Target target;
    private LicenseTarget licenseTarget;

    public String getAddress() { return address; }
    public String getHasIndustryLicenseTarget() { return hasIndustryLicenseTarget; }
    public String getIcon() { return icon; }
    public String getIsFlagShip() { return isFlagShip; }
    public String getIsSelfSale() { return isSelfSale; }
    public LicenseTarget getLicenseTarget() { return licenseTarget; }
    public String getName() { return name; }
    public String getPhone() { return phone; }
    public String getProductNum() { return productNum; }
    public Target getTarget() { return target; }

    public void setAddress(String address) { this.address = address; }
    public void setHasIndustryLicenseTarget(String value) { this.hasIndustryLicenseTarget = value; }
    public void setIcon(String icon) { this.icon = icon; }
    public void setIsFlagShip(String value) { this.isFlagShip = value; }
    public void setIsSelfSale(String value) { this.isSelfSale= value; }
    public void setLicenseTarget(LicenseTarget value) { this.licenseTarget = value; }
    public void setName(String name) { this.name = name; }
    public void setPhone(String phone) { this.phone = phone; }
    public void setProductNum(String value) { this.productNum = value; }
    public void setTarget(Target target) { this.target = target; }

  }

  /**
   * Link data held by ShopCorpInfo.licenseTarget: page type, URL, type, a needLogin string and
   * Params carrying a page data id.
   */
  public static class LicenseTarget implements Serializable {

    private String needLogin;
    private String pageTypeId;
    private Params params;
    private String type;
    private String url;

    public String getNeedLogin() {
      return needLogin;
    }

    public String getPageTypeId() {
      return pageTypeId;
    }

    public Params getParams() {
      return params;
    }

    public String getType() {
      return type;
    }

    public String getUrl() {
      return url;
    }

    public void setNeedLogin(String needLogin) {
      this.needLogin = needLogin;
    }

    public void setPageTypeId(String pageTypeId) {
      this.pageTypeId = pageTypeId;
    }

    public void setParams(Params params) {
      this.params = params;
    }

    public void setType(String type) {
      this.type = type;
    }

    public void setUrl(String url) {
      this.url = url;
    }
  }

  /**
   * Carries only pageDataId and serves as LicenseTarget's params.
   */
  public static class Params implements Serializable {
    private String pageDataId;

    public String getPageDataId() {
      return pageDataId;
    }

    public void setPageDataId(String pageDataId) {
      this.pageDataId = pageDataId;
    }
  }

  /**
   * One selectable SKU property: pid, pname and the list of Values offered. isSkuSingleSelection
   * counts those values.
   */
  public static class SkuProps implements Serializable {
    private String pid;
    private String pname;
    private List<Values> values;

    public String getPid() {
      return pid;
    }

    public String getPname() {
      return pname;
    }

    public List<Values> getValues() {
      return values;
    }

    public void setPid(String pid) {
      this.pid = pid;
    }

    public void setPname(String pname) {
      this.pname = pname;
    }

    public void setValues(List<Values> values) {
      this.values = values;
    }
  }
  /**
   * One choice inside a SkuProps list, with an image URL, display value, vid and parentId.
   */
  public static class Values implements Serializable {
    private String imageUrl;
    private String parentId;
    private String value;
    private String vid;

    public String getImageUrl() {
      return imageUrl;
    }

    public String getParentId() {
      return parentId;
    }

    public String getValue() {
      return value;
    }

    public String getVid() {
      return vid;
    }

    public void setImageUrl(String imageUrl) {
      this.imageUrl = imageUrl;
    }

    public void setParentId(String parentId) {
      this.parentId = parentId;
    }

    public void setValue(String value) {
      this.value = value;
    }

    public void setVid(String vid) {
      this.vid = vid;
    }
  }


  /**
   * One purchasable SKU with its own prices and quantity, kept apart from the goods-level price
   * and quantity fields, plus the Props that describe it.
   */
  public static class Skus implements Serializable {
    private String id;
    private String originalPrice;
    private String price;
    private List<Props> props;
    private String quantity;

    public String getId() {
      return id;
    }

    public String getOriginalPrice() {
      return originalPrice;
    }

    public String getPrice() {
      return price;
    }

    public List<Props> getProps() {
      return props;
    }

    public String getQuantity() {
      return quantity;
    }

    public void setId(String id) {
      this.id = id;
    }

    public void setOriginalPrice(String originalPrice) {
      this.originalPrice = originalPrice;
    }

    public void setPrice(String price) {
      this.price = price;
    }

    public void setProps(List<Props> props) {
      this.props = props;
    }

    public void setQuantity(String quantity) {
      this.quantity = quantity;
    }
  }

  /**
   * One property of a Skus entry. It names both the property (pid, pname) and the chosen value
   * (value, vid) in a single object, whereas SkuProps and Values split them.
   */
  public static class Props implements Serializable {
    private String pid;
    private String pname;
    private String value;
    private String vid;

    public String getPid() {
      return pid;
    }

    public String getPname() {
      return pname;
    }

    public String getValue() {
      return value;
    }

    public String getVid() {
      return vid;
    }

    public void setPid(String pid) {
      this.pid = pid;
    }

    public void setPname(String pname) {
      this.pname = pname;
    }

    public void setValue(String value) {
      this.value = value;
    }

    public void setVid(String vid) {
      this.vid = vid;
    }
  }

}
