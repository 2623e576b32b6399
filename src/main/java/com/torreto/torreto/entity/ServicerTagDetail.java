/*
 * Serializable holder for one servicer's figures on a tag: service count, response time, tag
 * slogan, comment count and score, all as Strings, plus a user reference and a list of
 * OtherServicer entries.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class ServicerTagDetail implements Serializable {
    private String serviceNum;//服务量
    private String responseTime;//平均响应时间
    private String tagSpeak;//标签宣言
    private String commentNum;//评论人数
    private PublishUser user;
    /**
     * Declared as a concrete ArrayList; the setter keeps the caller's own list, so later changes
     * to it show through here, and its elements, like user, must be serializable for Java
     * serialization of this object to succeed.
     */
    private ArrayList<OtherServicer> otherServicer;
    private String tagScore;

    public String getServiceNum() {
        return serviceNum;
    }

    public void setServiceNum(String serviceNum) {
        this.serviceNum = serviceNum;
    }

    public String getResponseTime() {
        return responseTime;
    }

    public void setResponseTime(String responseTime) {
        this.responseTime = responseTime;
    }

    public String getTagSpeak() {
        return tagSpeak;
    }

    public void setTagSpeak(String tagSpeak) {
        this.tagSpeak = tagSpeak;
    }

    public String getCommentNum() {
        return commentNum;
    }

    public void setCommentNum(String commentNum) {
        this.commentNum = commentNum;
    }

    public PublishUser getUser() {
        return user;
    }

    public void setUser(PublishUser user) {
        this.user = user;
    }

    public ArrayList<OtherServicer> getOtherServicer() {
        return otherServicer;
    }

    public void setOtherServicer(ArrayList<OtherServicer> otherServicer) {
        this.otherServicer = otherServicer;
    }

    public String getTagScore() {
        return tagScore;
    }

    public void setTagScore(String tagScore) {
        this.tagScore = tagScore;
    }
}
