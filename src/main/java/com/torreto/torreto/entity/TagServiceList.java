/*
 * Serializable row for one service under a tag: content, timing text, planned payment, status,
 * complaint details, comment flag, a publisher reference, device ids for both sides and a read
 * flag for each side. Accessors store and return values unchanged, and every int or boolean reads
 * 0 or false until set.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

public class TagServiceList implements Serializable {
    private String serviceId;
    private String serviceContent;
    private String publishTime;
    private String timeAgo;
    private String planPayment;//预计酬金
    /**
     * 0 until setStatus is called; this class does not interpret the codes.
     */
    private int status;//服务状态
    /**
     * Only the publisher has a user object here; the serving side is held only as serverDeviceID.
     */
    private PublishUser publishUser;
    /**
     * isComment follows bean naming for a property called comment; reads false until set.
     */
    private boolean comment;
    private String complainReason;
    private int complainStatus;
    /**
     * Device ids are kept per side, one for the publisher and one for the server, as plain
     * Strings.
     */
    private String publishDeviceID;
    private String serverDeviceID;
    /**
     * Read state is kept separately for each party, so setting one flag leaves the other
     * untouched; both are ints here, unlike the String readFlag in ServiceInfo.
     */
    private int servicerReadFlag;
    private int publisherReadFlag;

    public String getComplainReason() {
        return complainReason;
    }

    public void setComplainReason(String complainReason) {
        this.complainReason = complainReason;
    }

    public int getComplainStatus() {
        return complainStatus;
    }

    public void setComplainStatus(int complainStatus) {
        this.complainStatus = complainStatus;
    }

    public String getPublishDeviceID() {
        return publishDeviceID;
    }

    public void setPublishDeviceID(String publishDeviceID) {
        this.publishDeviceID = publishDeviceID;
    }

    public String getServerDeviceID() {
        return serverDeviceID;
    }

    public void setServerDeviceID(String serverDeviceID) {
        this.serverDeviceID = serverDeviceID;
    }

    public int getServicerReadFlag() {
        return servicerReadFlag;
    }

    public void setServicerReadFlag(int servicerReadFlag) {
        this.servicerReadFlag = servicerReadFlag;
    }

    public int getPublisherReadFlag() {
        return publisherReadFlag;
    }

    public void setPublisherReadFlag(int publisherReadFlag) {
        this.publisherReadFlag = publisherReadFlag;
    }

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceContent() {
        return serviceContent;
    }

    public void setServiceContent(String serviceContent) {
        this.serviceContent = serviceContent;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getPlanPayment() {
        return planPayment;
    }

    public void setPlanPayment(String planPayment) {
        this.planPayment = planPayment;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public PublishUser getPublishUser() {
        return publishUser;
    }

    public void setPublishUser(PublishUser publishUser) {
        this.publishUser = publishUser;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }
}
