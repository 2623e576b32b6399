/*
 * Pairs a PublishUser with a tag score kept as a string, and is Serializable.
 */
package com.torreto.torreto.entity;

import java.io.Serializable;

public class OtherServicer implements Serializable{

	private PublishUser user;
	/**
	 * Text, so numeric use needs parsing.
	 */
	private String tagScore;
	
	
	public PublishUser getUser() {
		return user;
	}
	public void setUser(PublishUser user) {
		this.user = user;
	}
	public String getTagScore() {
		return tagScore;
	}
	public void setTagScore(String tagScore) {
		this.tagScore = tagScore;
	}
}
