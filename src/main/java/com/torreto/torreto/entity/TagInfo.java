/*
 * Serializable tag summary holding id, name, icon, colour, description, service count and two
 * per-user flags.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

/**
 * No equals or hashCode override, so two TagInfo objects with the same tagId stay distinct in
 * collections.
 */
public class TagInfo implements Serializable {
    /**
     * An int here, while Tag keeps tagId as a String, so moving between the two needs a
     * conversion.
     */
    private int tagId;//标签ID
    private String tagName;//标签名字
    private String tagIconUrl;//标签封面
    private String tagColor;//标签颜色
    private String tagDescribe;//标签简介
    private String servicerNum;//服务量
    /**
     * Both flags read false until set.
     */
    private boolean have;
    private boolean attention;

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

    public String getTagIconUrl() {
        return tagIconUrl;
    }

    public void setTagIconUrl(String tagIconUrl) {
        this.tagIconUrl = tagIconUrl;
    }

    public String getTagColor() {
        return tagColor;
    }

    public void setTagColor(String tagColor) {
        this.tagColor = tagColor;
    }

    public String getTagDescribe() {
        return tagDescribe;
    }

    public void setTagDescribe(String tagDescribe) {
        this.tagDescribe = tagDescribe;
    }

    public String getServicerNum() {
        return servicerNum;
    }

    public void setServicerNum(String servicerNum) {
        this.servicerNum = servicerNum;
    }

    public boolean isHave() {
        return have;
    }

    public void setHave(boolean have) {
        this.have = have;
    }

    public boolean isAttention() {
        return attention;
    }

    public void setAttention(boolean attention) {
        this.attention = attention;
    }
}
