/*
 * Serializable pair of a user reference and that user's tag score, held as a double reading 0.0
 * until set.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

public class TagServicerList implements Serializable {
    private PublishUser user;
    private double tagScore;

    public PublishUser getUser() {
        return user;
    }

    public void setUser(PublishUser user) {
        this.user = user;
    }

    public double getTagScore() {
        return tagScore;
    }

    public void setTagScore(double tagScore) {
        this.tagScore = tagScore;
    }
}
