package com.velreren.financesdk.forpay.bankcard.models;

import java.io.Serializable;

/**
 * The card-offer banner that the card list answer carries (title, link, text, icon, button, background).
 */
public class CardSpreadInfo implements Serializable {
    private String title;
    private String linkUrl;
    private String desc;
    private String iconUrl;
    private String buttonDesc;
    private String bgUrl;

    public void setTitle(String title) { this.title = title; }
    public void setLinkUrl(String linkUrl) { this.linkUrl = linkUrl; }
    public void setDesc(String desc) { this.desc = desc; }
    public void setIconUrl(String iconUrl) { this.iconUrl = iconUrl; }
    public void setButtonDesc(String buttonDesc) { this.buttonDesc = buttonDesc; }
    public void setBgUrl(String bgUrl) { this.bgUrl = bgUrl; }
}
