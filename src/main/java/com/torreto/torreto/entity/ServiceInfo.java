/*
 * Holds one service record as plain mutable state: ids, payment, status codes, tag display data,
 * timing text, cancel and complaint details, and two user references, one for the publishing side
 * and one for the serving side. Each getter returns the field as stored and each setter replaces
 * it, with no checks or conversion, so callers fill fields one by one and read them back. Values
 * that look numeric, such as payment and times, are kept as Strings, while status codes are ints
 * that read 0 until set. The class does not implement Serializable, unlike the tag entities beside
 * it.
 */
package com.torreto.torreto.entity;

public class ServiceInfo {

    private String serviceId;//服务ID
    /**
     * Stored as text; nothing here parses it into a number, so any arithmetic must convert it
     * first.
     */
    private String planPayment;//预计酬金
    /**
     * An int code that reads 0 until setStatus is called; this class gives no meaning to any
     * value.
     */
    private int status;//服务状态
    private String serviceContent;//服务内容
    private int tagId;//标签ID
    private String tagName;//标签名字
    private String tagColor;//标签颜色
    private String tagIconUrl;//标签封面
    /**
     * The time fields from here down are stored as ready strings; this class neither computes nor
     * formats them.
     */
    private String publishTime;//发布时间
    private String limited;//时限信息
    private String limitedTime;//倒计时
    private String serviceApplyId;//服务申请ID
    /**
     * Like complainStatus, an int that reads 0 when never set, so here 0 cannot be told apart from
     * an unset value.
     */
    private int cancelStatus; //取消理由状态
    private String cancelReason;//取消原因
    private String complainReason;
    private int complainStatus;
    private String timeAgo;
    /**
     * A String here, unlike the two int read flags in TagServiceList.
     */
    private String readFlag;//发布者未读已读标志
    private String orderNo;//订单号
    /**
     * Primitive boolean, so it reads false until set; isComment follows bean naming for a property
     * called comment.
     */
    private boolean comment;//是否评论过
    private PublishUser publishUser;
    /**
     * Uses the same PublishUser type as publishUser; both are null until set.
     */
    private PublishUser serviceUser;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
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

    public String getServiceContent() {
        return serviceContent;
    }

    public void setServiceContent(String serviceContent) {
        this.serviceContent = serviceContent;
    }

    public int getTagId() {
        return tagId;
    }

    public void setTagId(int tagId) {
        this.tagId = tagId;
    }

    public String getTagName() {
        return tagName;
    }

    public void setTagName(String tagName) {
        this.tagName = tagName;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public String getTagIconUrl() {
        return tagIconUrl;
    }

    public void setTagIconUrl(String tagIconUrl) {
        this.tagIconUrl = tagIconUrl;
    }

    public String getPublishTime() {
        return publishTime;
    }

    public void setPublishTime(String publishTime) {
        this.publishTime = publishTime;
    }

    public String getLimited() {
        return limited;
    }

    public void setLimited(String limited) {
        this.limited = limited;
    }

    public String getLimitedTime() {
        return limitedTime;
    }

    public void setLimitedTime(String limitedTime) {
        this.limitedTime = limitedTime;
    }

    public String getServiceApplyId() {
        return serviceApplyId;
    }

    public void setServiceApplyId(String serviceApplyId) {
        this.serviceApplyId = serviceApplyId;
    }

    public int getCancelStatus() {
        return cancelStatus;
    }

    public void setCancelStatus(int cancelStatus) {
        this.cancelStatus = cancelStatus;
    }

    public String getCancelReason() {
        return cancelReason;
    }

    public void setCancelReason(String cancelReason) {
        this.cancelReason = cancelReason;
    }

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

    public PublishUser getPublishUser() {
        return publishUser;
    }

    public void setPublishUser(PublishUser publishUser) {
        this.publishUser = publishUser;
    }

    public PublishUser getServiceUser() {
        return serviceUser;
    }

    public void setServiceUser(PublishUser serviceUser) {
        this.serviceUser = serviceUser;
    }

    public String getTimeAgo() {
        return timeAgo;
    }

    public void setTimeAgo(String timeAgo) {
        this.timeAgo = timeAgo;
    }

    public String getReadFlag() {
        return readFlag;
    }

    public void setReadFlag(String readFlag) {
        this.readFlag = readFlag;
    }

    public String getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(String orderNo) {
        this.orderNo = orderNo;
    }

    public boolean isComment() {
        return comment;
    }

    public void setComment(boolean comment) {
        this.comment = comment;
    }
}
