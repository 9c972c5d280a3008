package com.iqiyi.hcim.entity;

/**
 * Stand-in for the IM SDK's signal entity (not in this project).
 */
public class SignalMessage {
    private long messageId;
    private String bid;
    private String content;
    private long createTime;
    private String domain;
    private long ttl;

    public long getMessageId() { return messageId; }
    public void setMessageId(long messageId) { this.messageId = messageId; }
    public String getBid() { return bid; }
    public void setBid(String bid) { this.bid = bid; }
    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
    public long getCreateTime() { return createTime; }
    public void setCreateTime(long createTime) { this.createTime = createTime; }
    public String getDomain() { return domain; }
    public void setDomain(String domain) { this.domain = domain; }
    public long getTtl() { return ttl; }
    public void setTtl(long ttl) { this.ttl = ttl; }
}
