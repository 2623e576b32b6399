package com.torreto.torreto.entity;

/**
 * A comment on a user's tag with its star level.
 */
public class TagCommentList {

	private String comment;
	private String commentTime;
	private String commentLevel;

	public String getComment() {
		return comment;
	}

	public void setComment(String comment) {
		this.comment = comment;
	}

	public String getCommentTime() {
		return commentTime;
	}

	public void setCommentTime(String commentTime) {
		this.commentTime = commentTime;
	}

	public String getCommentLevel() {
		return commentLevel;
	}

	public void setCommentLevel(String commentLevel) {
		this.commentLevel = commentLevel;
	}
}
