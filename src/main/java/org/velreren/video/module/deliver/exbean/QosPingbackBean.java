/*
 * Carries one download's QoS report as plain string fields that callers fill through setters
 * before handing the bean on to delivery; the annotation names the endpoint and pingback name.
 * Each field left unset stays null.
 */
package org.velreren.video.module.deliver.exbean;

import org.velreren.android.corejar.delivery.annotation.DeliveryMeta;

/**
 * The QoS record of a file download (type "11", content "univdl"): its fields are the URL
 * parameters MessageDelivery sends.
 */
@DeliveryMeta(requestUrl = "http://msg.qy.net/qos", name = "pingback_qos")
public class QosPingbackBean {
    /**
     * Fixed at "11" with no setter; getPingbackType is the only read access the bean gives to any
     * field.
     */
    private String t = "11";
    /**
     * Fixed at "univdl" for every instance, since nothing sets it.
     */
    private String ct = "univdl";
    /**
     * Every field from here is a String, so numeric measures such as sizes, speeds and redirect
     * counts must be turned into text by the caller, e.g. a file size of 1024 bytes set as "1024".
     */
    private String status;
    private String downWay;
    private String bizType;
    private String originalUrl;
    private String fileName;
    private String fileSize;
    private String manual;
    private String httpDns;
    private String recomType;
    private String redirectTime;
    private String redirectNum;
    private String avgSpeed;
    private String patch;
    private String logInfo;
    private String errorCode;
    private String errorInfo;
    private String redirectIp;

    public String getPingbackType() { return t; }
    public void setStatus(String status) { this.status = status; }
    public void setDownWay(String downWay) { this.downWay = downWay; }
    public void setBizType(String bizType) { this.bizType = bizType; }
    public void setOriginalUrl(String originalUrl) { this.originalUrl = originalUrl; }
    public void setFileName(String fileName) { this.fileName = fileName; }
    public void setFileSize(String fileSize) { this.fileSize = fileSize; }
    public void setManual(String manual) { this.manual = manual; }
    public void setHttpDns(String httpDns) { this.httpDns = httpDns; }
    public void setRecomType(String recomType) { this.recomType = recomType; }
    public void setRedirectTime(String redirectTime) { this.redirectTime = redirectTime; }
    public void setRedirectNum(String redirectNum) { this.redirectNum = redirectNum; }
    public void setAvgSpeed(String avgSpeed) { this.avgSpeed = avgSpeed; }
    public void setPatch(String patch) { this.patch = patch; }
    public void setLogInfo(String logInfo) { this.logInfo = logInfo; }
    public void setErrorCode(String errorCode) { this.errorCode = errorCode; }
    public void setErrorInfo(String errorInfo) { this.errorInfo = errorInfo; }
    public void setRedirectIp(String redirectIp) { this.redirectIp = redirectIp; }

    /**
     * Lists only five fields, so a logged bean shows neither its URL, its sizes nor its error
     * text.
     */
    @Override
    public String toString() {
        return "QosPingbackBean{t=" + t + ", status=" + status + ", bizType=" + bizType + ", file=" + fileName
                + ", errorCode=" + errorCode + "}";
    }
}
